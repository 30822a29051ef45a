/*
 * Robolectric tests that drive AddRecordActivity through its form and check the toasts, dialogs
 * and oil_record rows that result. The screen is opened with an "id" extra: 0 for a new record, or
 * a row id to edit an existing one. The base class gives each test an empty database, so every row
 * count covers only what that test inserted or saved.
 */
package com.garvelin.mytodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;

import com.garvelin.mytodo.db.DatabaseHelper;
import com.garvelin.mytodo.models.OilRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AddRecordActivityTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, so the form is already filled
     * in when this returns.
     */
    private static AddRecordActivity open(int id) {
        return Robolectric.buildActivity(AddRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddRecordActivity.class).putExtra("id", id)).setup().get();
    }

    private static void type(AddRecordActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static List<OilRecord> records() {
        return OilRecord.findAll(RuntimeEnvironment.getApplication(), "");
    }

    @Test
    public void addsARecordFromTheForm() throws Exception {
        // The permission and the location.* system properties are set before the screen opens. The
        // province, city and district asserted at the end are checked against these values.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("location.province", "广东省");
        System.setProperty("location.city", "广州市");
        System.setProperty("location.district", "天河区");
        AddRecordActivity activity;
        // The finally block clears the properties even if opening fails, so they cannot affect
        // later tests.
        try {
            activity = open(0);
            ShadowLooper.idleMainLooper();
        } finally {
            System.clearProperty("location.province");
            System.clearProperty("location.city");
            System.clearProperty("location.district");
        }

        GridView grid = (GridView) activity.findViewById(R.id.add_record_money_gv);
        // Clicks the fourth preset amount. The test expects it to put 200 in the money field and
        // to give that cell the accent background.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        assertEquals("200", MainActivityTest.text(activity, R.id.add_record_custom_money));
        assertEquals(activity.getResources().getColor(R.color.colorAccent), ((ColorDrawable) grid.getChildAt(3).getBackground()).getColor());
        type(activity, R.id.add_record_price_et, "7.50");
        // 200 / 7.50 = 26.666…, shown rounded to 26.67.
        assertEquals("本次加油量：26.67升", MainActivityTest.text(activity, R.id.add_record_capacity));
        activity.findViewById(R.id.add_record_full_et).performClick();
        assertEquals("已加满", MainActivityTest.text(activity, R.id.add_record_full_et));
        type(activity, R.id.add_record_mileage_et, "1000");
        type(activity, R.id.add_record_remark, "高速");
        activity.findViewById(R.id.add_record_save).performClick();

        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        OilRecord record = records().get(0);
        assertEquals(200f, record.money, 0.001);
        assertEquals(7.5f, record.price, 0.001);
        assertEquals(26.67f, record.capacity, 0.001);
        assertEquals(1, record.is_full);
        assertEquals(1000, record.mileage);
        assertEquals("高速", record.remark);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // oil_at must be midnight today in the local time zone, in seconds; the expected value is
        // found by formatting today's date and parsing it back.
        assertEquals(day.parse(day.format(new Date())).getTime() / 1000, record.oil_at);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - record.create_at) < 60);
        assertTrue(record.uuid.matches("[0-9a-f]{32}"));
        // The province is expected without its trailing 省, while the city and district keep their
        // full names.
        assertEquals("广东", record.province);
        assertEquals("广州市", record.city);
        assertEquals("天河区", record.district);

        // the newest row's price is offered next time
        activity = open(0);
        // The price shows as 7.5, the float's shortest form, not the 7.50 that was typed.
        assertEquals("最近一次保存 7.5 元/升，若油价无变动", MainActivityTest.text(activity, R.id.add_record_last_price_notice));
        activity.findViewById(R.id.add_record_last_price_btn).performClick();
        assertEquals("7.5", MainActivityTest.text(activity, R.id.add_record_price_et));
    }

    @Test
    public void editsTheRecordItWasOpenedWith() {
        // The row id returned by insert is passed as the id extra, which opens the screen on that
        // row.
        long id = insertRecord(100, 8f, 900, 0, 1780000000L, 1780003600L);
        // Marks the row as uploaded so the test can check that saving an edit sets uploaded back
        // to 0.
        DatabaseHelper.getDB(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("update oil_record set uploaded = 1");
        AddRecordActivity activity = open((int) id);
        // Money and price come back as float text (100.0, 8.0), while mileage shows as a whole
        // number.
        assertEquals("100.0", MainActivityTest.text(activity, R.id.add_record_custom_money));
        assertEquals("8.0", MainActivityTest.text(activity, R.id.add_record_price_et));
        assertEquals("900", MainActivityTest.text(activity, R.id.add_record_mileage_et));
        assertEquals("未加满", MainActivityTest.text(activity, R.id.add_record_full_et));

        type(activity, R.id.add_record_custom_money, "160");
        activity.findViewById(R.id.add_record_save).performClick();

        List<OilRecord> records = records();
        assertEquals(1, records.size());
        assertEquals(160f, records.get(0).money, 0.001);
        // Capacity is worked out again from the new money and the price: 160 / 8 = 20.
        assertEquals(20f, records.get(0).capacity, 0.001);
        assertEquals(0, records.get(0).uploaded);
        // With still only one row, the edit changed the row in place and kept the original
        // create_at.
        assertEquals(1780003600L, records.get(0).create_at);
    }

    @Test
    public void refusesIncompleteOrWrongInput() {
        AddRecordActivity activity = open(0);
        // Columns are: money, price, date text or null to leave the date as it is, non-null to
        // toggle the full-tank control, and the expected toast. Fields a case leaves alone keep
        // the value set by an earlier case, so the last case only breaks the mileage rule.
        String[][] cases = {
                // money, price, date, full tank, toast
                {"", "7.5", null, null, "加油金额必填"},
                {"abc", "", null, null, "加油金额不是数字"},
                {"0", "7.5", null, null, "加油金额必须大于0"},
                {"100", "", null, null, "请填写油价"},
                {"100", ".", null, null, "油价不是数字"},
                {"100", "0", null, null, "油价必须大于0"},
                {"100", "7.5", "2999-01-01", null, "加油日期不能大于今天"},
                {"100", "7.5", "昨天", null, "日期异常"},
                {"100", "7.5", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "full", "已加满必须填写里程数"},
        };
        for (String[] c : cases) {
            // the capacity preview parses both fields, so money is cleared before the price changes
            type(activity, R.id.add_record_custom_money, "");
            type(activity, R.id.add_record_price_et, c[1]);
            type(activity, R.id.add_record_custom_money, c[0]);
            if (c[2] != null) {
                type(activity, R.id.add_record_oli_at_et, c[2]);
            }
            if (c[3] != null) {
                // Clicked only in the last case, because the control toggles and a second click
                // would turn it off again.
                activity.findViewById(R.id.add_record_full_et).performClick();
            }
            activity.findViewById(R.id.add_record_save).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, records().size());
    }

    @Test
    public void warnsOfAMileageLowerThanBefore() {
        // An older row with mileage 2000, filled two days ago and created one day ago, so the 1500
        // entered below is lower than before.
        insertRecord(100, 8f, 2000, 0, System.currentTimeMillis() / 1000 - 2 * 86400, System.currentTimeMillis() / 1000 - 86400);
        AddRecordActivity activity = open(0);
        type(activity, R.id.add_record_custom_money, "100");
        type(activity, R.id.add_record_price_et, "8");
        type(activity, R.id.add_record_mileage_et, "1500");

        activity.findViewById(R.id.add_record_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button does not save, so the count stays at the one inserted row.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, records().size());

        activity.findViewById(R.id.add_record_save).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button saves despite the warning, which adds a second row with mileage
        // 1500.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<OilRecord> records = records();
        assertEquals(2, records.size());
        assertEquals(1500, records.get(1).mileage);
    }
}
