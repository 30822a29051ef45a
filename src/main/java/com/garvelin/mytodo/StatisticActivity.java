/*
 * Builds a monthly fuel summary. It reads every OilRecord newest first, groups the records by the
 * calendar month of oil_at, and sums the number of fills, the litres and the money for each month.
 * It then shows one text line per month in a list, and shows a notice view only when there are no
 * records at all.
 */
package com.garvelin.mytodo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvelin.mytodo.models.OilRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import utils.DateUtil;

/**
 * One line per month of the fill date, newest month first: fills, litres and money.
 */
public class StatisticActivity extends AppActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.activity_statistic;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } // 显示左侧返回箭头

        // month -> {fills, litres, money}; rows come newest first, so months keep that order.
        Map<String, float[]> months = new LinkedHashMap<String, float[]>();
        for (OilRecord oil : OilRecord.findAll(this, " order by oil_at desc")) {
            // oil_at is in Unix seconds, and the key holds both year and month, so the same month
            // in two different years stays separate.
            String month = DateUtil.timeFormatStr(oil.oil_at, "yyyy年MM月");
            float[] total = months.get(month);
            if (total == null) {
                total = new float[3];
                months.put(month, total);
            }
            // The fill count is kept in the float array with the sums and is cast back to int when
            // the line is built.
            total[0]++;
            total[1] += oil.capacity;
            total[2] += oil.money;
        }
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, float[]> entry : months.entrySet()) {
            float[] total = entry.getValue();
            // Example: fills of 26.67 and 20 litres costing 200 and 160 yuan give a count of 2,
            // 46.67 litres and 360.00 yuan, each sum printed with two decimals.
            lines.add(entry.getKey() + "：加油" + (int) total[0] + "次，共" + String.format("%.2f", total[1])
                    + "升，支出" + String.format("%.2f", total[2]) + "元");
        }
        ((ListView) findViewById(R.id.statistic_lv)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
        findViewById(R.id.statistic_notice).setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void mOnClick(View v) {
    }
}
