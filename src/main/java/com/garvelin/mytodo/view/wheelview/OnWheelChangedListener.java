/*
 * Callback receiving a wheel plus its previous and new values.
 */
package com.garvelin.mytodo.view.wheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
