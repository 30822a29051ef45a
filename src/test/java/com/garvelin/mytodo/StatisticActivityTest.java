/*
 * Inserts three records across two months, opens StatisticActivity from the main menu and checks
 * one summary line per month, newest month first.
 */
package com.garvelin.mytodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;

public class StatisticActivityTest extends AppTestBase {

    @Test
    public void sumsEachMonthNewestFirst() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Months come from oil_at, the day parsed here in seconds; the create_at values lie only
        // 100 seconds apart.
        insertRecord(300, 7.5f, 1000, 1, day.parse("2026-11-05").getTime() / 1000, 1780000000L);
        insertRecord(150, 7.5f, 1200, 0, day.parse("2026-12-02").getTime() / 1000, 1780000100L);
        insertRecord(200, 8f, 1500, 1, day.parse("2026-11-30").getTime() / 1000, 1780000200L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_statistic);
        Intent intent = shadowOf(main).getNextStartedActivity();
        StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class, intent).setup().get();

        ListView lv = (ListView) activity.findViewById(R.id.statistic_lv);
        assertEquals(2, lv.getCount());
        // December: 150 yuan at 7.5 per litre is 20.00 litres.
        assertEquals("2026年12月：加油1次，共20.00升，支出150.00元", lv.getItemAtPosition(0));
        // November: 300 / 7.5 = 40 and 200 / 8 = 25 give 65.00 litres, and 300 + 200 = 500.00
        // yuan.
        assertEquals("2026年11月：加油2次，共65.00升，支出500.00元", lv.getItemAtPosition(1));
        // With data present the notice stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.statistic_notice).getVisibility());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
