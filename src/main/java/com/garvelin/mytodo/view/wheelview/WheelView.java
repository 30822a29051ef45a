/*
 * Vertical picker that rebuilds its five child rows around the current item whenever the item, the
 * adapter or the cyclic flag changes, dimming every row except the middle one. A drag is turned
 * into a whole number of item heights measured from where the finger went down. That number is
 * clamped or wrapped through itemIndex, and the rows are rebuilt only when the index actually
 * changes. The scrolling flag makes listeners hear one start on the first move of a gesture and
 * one finish on up or cancel.
 */
package com.garvelin.mytodo.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garvelin.mytodo.view.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

import utils.DensityUtil;

/**
 * 滚动轮：显示当前项及其上下各两项，上下拖动改变当前项（可循环时首尾相接），
 * 拖动开始和结束时通知滚动监听
 */
public class WheelView extends LinearLayout {
    /**
     * An odd count, so the offsets -2 to 2 around currentItem put the current item in the middle
     * row.
     */
    private static final int VISIBLE_ITEMS = 5;
    private WheelViewAdapter viewAdapter;
    private boolean cyclic = false;
    private int currentItem = 0;
    private int itemHeight;
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private boolean scrolling = false;
    private float downY;
    private int downItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemHeight = DensityUtil.dip2px(context, 36);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Keeps the current index in range for the new adapter; with an empty adapter, min gives
        // -1 and max then gives 0.
        currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Index of the item, wrapped when cyclic; -1 when there is no such item.
     */
    private int itemIndex(int index) {
        int count = viewAdapter.getItemsCount();
        if (cyclic && count > 0) {
            // The double modulo wraps negative indices too: with 12 items, -1 becomes (-1 + 12) %
            // 12 = 11, and 13 becomes 1.
            return (index % count + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = itemIndex(currentItem + i);
            // When the wheel is not cyclic, rows beyond either end are filled with empty items, so
            // the current item stays in the middle row.
            View item = index < 0 ? viewAdapter.getEmptyItem(null, this) : viewAdapter.getItem(index, null, this);
            item.setAlpha(i == 0 ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                // Stops parent views from intercepting the rest of this vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Dragging up by one item height brings the next item to the middle.
                int item = downItem + Math.round((downY - event.getY()) / itemHeight);
                // Example: from item 3, a drag of 1.6 item heights rounds to 2 and gives item 5.
                // When the wheel is not cyclic, the value is clamped before itemIndex, so dragging
                // past an end stops on the first or last item instead of giving -1.
                if (!cyclic) {
                    item = Math.max(0, Math.min(item, viewAdapter.getItemsCount() - 1));
                }
                item = itemIndex(item);
                if (item != currentItem) {
                    currentItem = item;
                    rebuild();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }
}
