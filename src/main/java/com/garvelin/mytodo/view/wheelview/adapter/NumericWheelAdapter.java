/*
 * Wheel adapter for a continuous integer range. Item index i shows minValue + i, formatted with
 * the optional String.format pattern and followed by the label. getItem builds on getEmptyItem, so
 * real rows and empty rows share the same centring and text colour.
 */
package com.garvelin.mytodo.view.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚动轮的适配器：从 minValue 到 maxValue，可带格式和标签
 */
public class NumericWheelAdapter implements WheelViewAdapter {
    private Context context;
    private int minValue;
    private int maxValue;
    private String format;
    private String label = "";
    private int textColor = 0xFF000000;
    private DataSetObservable observable = new DataSetObservable();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView view = (TextView) getEmptyItem(cachedView, parent);
        int value = minValue + index;
        // Example: with format "%02d", label "月" and minValue 1, index 1 shows "02月"; without a
        // format the plain decimal is used.
        view.setText((format != null ? String.format(format, value) : Integer.toString(value)) + label);
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        // A cached view is reused only when it is a TextView; anything else is replaced by a new
        // one.
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        // Clearing the text keeps a reused view from showing a stale value when it is used as an
        // empty row.
        view.setText("");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(textColor);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
