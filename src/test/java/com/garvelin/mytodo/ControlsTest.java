/*
 * Robolectric tests for custom widgets, each placed in a bare Activity. They cover the date
 * picker's three wheels moved by simulated drags, the load-more footer of a ListView, and the
 * progress dialog being shown again after it is cancelled or finished.
 */
package com.garvelin.mytodo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelin.mytodo.view.HookPoressDialog;
import com.garvelin.mytodo.view.ListViewAddMore;
import com.garvelin.mytodo.view.MyDatePick;
import com.garvelin.mytodo.view.wheelview.OnWheelScrollListener;
import com.garvelin.mytodo.view.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ControlsTest extends AppTestBase {

    /** Drags the wheel up by the given number of items (down when negative). */
    private static void drag(View wheel, int items) {
        // Five rows fill the wheel, so a fifth of its height is one row. Moving the finger up by
        // items × step is expected to move the wheel by exactly that many items.
        int step = wheel.getHeight() / 5;
        long now = SystemClock.uptimeMillis();
        // Down at y 400, one move, then up: each call is one full gesture, so it should give one
        // started and one finished callback.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400 - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400 - items * step, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void datePickDaysFollowTheMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyDatePick pick = new MyDatePick(activity);
        activity.setContentView(pick);
        ShadowLooper.idleMainLooper();
        final StringBuilder told = new StringBuilder();
        pick.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                told.append("started ");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                told.append("finished ");
            }
        });
        View year = pick.findViewById(R.id.year);
        View month = pick.findViewById(R.id.month);
        View day = pick.findViewById(R.id.day);

        drag(year, 2);
        drag(month, 1);
        assertEquals("started finished started finished ", told.toString());
        // The test expects the year and month drags to land on February 2019, a 28-day month. One
        // step down on the day wheel wraps to 28, and five steps up from 28 wrap on to 05, since
        // index 27 + 5 = 32 and 32 mod 28 = 4.
        drag(day, -1);
        assertEquals("28", pick.getDayItemValue());
        drag(day, 5);
        assertEquals("2019", pick.getYearItemValue());
        assertEquals("02", pick.getMonthItemValue());
        assertEquals("05", pick.getDayItemValue());

        // Moving to 2020 and out of February and back gives a 29-day February. Five steps down
        // from 05 then wrap to index 4 - 5 = -1, and -1 mod 29 = 28, which shows 29.
        drag(year, 1);
        drag(month, -1);
        drag(month, 1);
        drag(day, -5);
        assertEquals("2020", pick.getYearItemValue());
        assertEquals("29", pick.getDayItemValue());
    }

    @Test
    public void loadMoreFiresOnceUntilFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ListView lv = new ListView(activity);
        String[] items = new String[40];
        for (int i = 0; i < items.length; i++) {
            items[i] = "第" + i + "条";
        }
        lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        activity.setContentView(lv);
        // An array, so the anonymous listener can change the count.
        final int[] loads = {0};
        ListViewAddMore more = new ListViewAddMore(activity);
        more.setLinstener(new ListViewAddMore.OnMoreLinstener() {
            @Override
            public void onStartLoad() {
                loads[0]++;
            }
        });
        more.setListView(lv);
        ShadowLooper.idleMainLooper();
        // Attaching to the list does not start a load by itself.
        assertEquals(0, loads[0]);

        Runnable toTheEndAndBack = new Runnable() {
            @Override
            public void run() {
                lv.setSelection(lv.getCount() - 1);
                ShadowLooper.idleMainLooper();
                lv.setSelection(0);
                ShadowLooper.idleMainLooper();
            }
        };
        // Two trips to the bottom give only one load, because no new load starts until finishLoad
        // is called.
        toTheEndAndBack.run();
        toTheEndAndBack.run();
        assertEquals(1, loads[0]);
        more.finishLoad();
        toTheEndAndBack.run();
        assertEquals(2, loads[0]);

        more.finishLoadNoMore();
        // The footer text is found inside the list by its id.
        assertEquals("没有更多了", ((TextView) lv.findViewById(R.id.layout_loadmore_txt)).getText().toString());
    }

    @Test
    public void hookDialogShowsAgainAfterCancelOrFinish() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HookPoressDialog dialog = new HookPoressDialog(activity);
        dialog.show("正在删除");
        // Cancelling must leave the dialog able to show again.
        dialog.cancel();
        dialog.show("再次删除");
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());

        dialog.finish("已删除");
        // Called here by hand; after it the dialog must be hidden, and a later show must open it
        // again.
        dialog.onFinish(); // the check mark has been drawn
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        dialog.show("第三次");
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
    }
}
