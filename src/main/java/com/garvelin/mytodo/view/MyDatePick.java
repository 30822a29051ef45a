/*
 * Date picker built from three cyclic wheels for year, month and day, inflated from a layout and
 * added as this view's child. Item indexes map to values by offset: year = MINYEAR + index, and
 * month or day = index + 1, printed with two digits. When the month wheel stops, the internal
 * listener rebuilds the day adapter from 1 to DateUtil.getDay for that year and month. Listeners
 * passed to addScrollingListener go on all three wheels.
 */
package com.garvelin.mytodo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garvelin.mytodo.R;
import com.garvelin.mytodo.view.wheelview.OnWheelScrollListener;
import com.garvelin.mytodo.view.wheelview.WheelView;
import com.garvelin.mytodo.view.wheelview.adapter.NumericWheelAdapter;

import utils.DateUtil;

public class MyDatePick extends FrameLayout {
    private View view;
    private Context mContext;
    private WheelView yearView,monthView,dayView;
    /**
     * The year wheel covers 2017 to 2099 inclusive; index 0 is 2017.
     */
    private int MAXYEAR = 2099,MINYEAR = 2017;

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }
        @Override
        public void onScrollingFinished(WheelView wheel) {
            int n_year = yearView.getCurrentItem() + MINYEAR;// 年
            // A zero-based index (0 for January) that is handed as-is to DateUtil.getDay.
            int n_month = monthView.getCurrentItem();// 月
            // Only the month wheel rebuilds the days; stopping the year wheel leaves the day count
            // as it was.
            if (wheel.getId() == R.id.month) {
                // 月结束滚动时，更新天数
                NumericWheelAdapter adapter = new NumericWheelAdapter(mContext, 1, DateUtil.getDay(n_year, n_month, 1), "%02d");
                adapter.setLabel("");
                adapter.setTextColor(getResources().getColor(R.color._AppTextMain));
                dayView.setViewAdapter(adapter);
                dayView.setCyclic(true);
            }
        }
    };

    public void addScrollingListener(OnWheelScrollListener onWheelScrollListener) {
        yearView.addScrollingListener(onWheelScrollListener);
        monthView.addScrollingListener(onWheelScrollListener);
        dayView.addScrollingListener(onWheelScrollListener);
    }



    public MyDatePick(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyDatePick(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MyDatePick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public int getYearItem(){
        return yearView.getCurrentItem();
    }
    /**
     * Example: index 3 gives "2020".
     */
    public CharSequence getYearItemValue(){
        int currentItem = getYearItem();
        return  String.valueOf(MINYEAR + currentItem);
    }
    public int getMonthItem(){
        return  monthView.getCurrentItem();
    }
    public CharSequence getMonthItemValue(){
        int currentItem = getMonthItem();
        // Example: index 0 gives "01".
        return String.format("%02d", currentItem + 1);
    }

    public int getDayItem(){
        return dayView.getCurrentItem();
    }
    public CharSequence getDayItemValue(){
        int currentItem = getDayItem();
        return String.format("%02d", currentItem + 1);
    }


    /**
     * The year adapter has no format string, so years show as plain numbers. scrollListener is
     * attached to the year and month wheels only.
     */
    private void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.view_wheel_date_picker, null);
        yearView = (WheelView) view.findViewById(R.id.year);
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(mContext, MINYEAR, MAXYEAR);
        yearAdapter.setLabel("");
        yearAdapter.setTextColor(getResources().getColor(R.color._AppTextMain));
        yearView.setViewAdapter(yearAdapter);
        yearView.setCyclic(true);//可循环
        yearView.addScrollingListener(scrollListener);

        monthView = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(mContext, 1, 12, "%02d");
        monthAdapter.setLabel("");
        monthAdapter.setTextColor(getResources().getColor(R.color._AppTextMain));

        monthView.setViewAdapter(monthAdapter);
        monthView.setCyclic(true);//可循环
        monthView.addScrollingListener(scrollListener);

        dayView = (WheelView) view.findViewById(R.id.day);
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(mContext, 1, 31, "%02d");
        dayAdapter.setLabel("");
        dayAdapter.setTextColor(getResources().getColor(R.color._AppTextMain));
        dayView.setViewAdapter(dayAdapter);
        dayView.setCyclic(true);//可循环

        addView(view);
    }
}
