/*
 * Callback receiving a wheel and the index of its clicked item.
 */
package com.garvelin.mytodo.view.wheelview;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
