/*
 * Adapter that turns an array of strings into centred TextView cells. The cell whose position
 * equals the stored light position gets the accent background with white text, and every other
 * cell gets the plain cell background with the main text colour.
 */
package com.garvelin.mytodo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvelin.mytodo.R;

import utils.DensityUtil;

/**
 * Grid of amounts; the cell at the light position is shown highlighted.
 */
public class TextViewAdapter extends BaseAdapter {
    private Context mContext;
    private String[] texts;
    /**
     * -1 matches no position, so no cell is highlighted until a position is set.
     */
    private int lightPostion = -1;

    public TextViewAdapter(Context context, String[] texts) {
        mContext = context;
        this.texts = texts;
    }

    /**
     * This only stores the position; a cell changes colour the next time getView runs for it.
     */
    public void setLightPostion(int position) {
        lightPostion = position;
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gravity and padding are set only when a new TextView is created. Text and colours are
        // set on every call, because a recycled cell may have shown another position.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            int padding = DensityUtil.dip2px(mContext, 10);
            textView.setPadding(0, padding, 0, padding);
        }
        textView.setText(texts[position]);
        boolean light = position == lightPostion;
        textView.setBackgroundColor(mContext.getResources().getColor(light ? R.color.colorAccent : R.color._AppCellBg));
        textView.setTextColor(light ? 0xFFFFFFFF : mContext.getResources().getColor(R.color._AppTextMain));
        return textView;
    }
}
