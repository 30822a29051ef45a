/*
 * Stand-in for the Baidu location SDK's client options: only whether the fix carries an address
 * is used by the LocationClient stand-in; mode and coordinate type are accepted.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress = false;

    public enum LocationMode {
        Battery_Saving
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /**
     * Ignored here, unlike Baidu's SDK.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }
}
