/*
 * Stand-in for the Baidu location SDK's fix: only its address parts, null when unknown.
 */
package com.baidu.location;

public class BDLocation {
    String province;
    String city;
    String district;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
