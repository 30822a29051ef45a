/*
 * Paired callbacks for a wheel's scrolling start and finish, each given the wheel.
 */
package com.garvelin.mytodo.view.wheelview;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
