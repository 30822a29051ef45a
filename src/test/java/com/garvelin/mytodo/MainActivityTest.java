/*
 * Exercises MainActivity against a mock server: the record list with its totals and consumption
 * lines, the version check and ad, the oil price for the located region, record sync on resume,
 * and the rows that open other screens. LocationClient builds its location from system properties
 * when start() runs and posts it to the main looper, so tests set the properties before the
 * activity starts and clear them after idling. DAY and FIRST_DAY are in seconds, the unit oil_at
 * and create_at use.
 */
package com.garvelin.mytodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelin.mytodo.models.OilRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.RecordedRequest;
import utils.SpUtil;

public class MainActivityTest extends AppTestBase {
    static final long DAY = 86400;
    static final long FIRST_DAY = 1780000000L;

    @Test
    public void listsRecordsNewestFirstWithTotalsAndConsumption() {
        // At 7.5 per litre, 300, 150 and 150 yuan give 40, 20 and 20 litres, 80 in all.
        insertRecord(300, 7.5f, 1000, 1, FIRST_DAY, FIRST_DAY + 3600);
        insertRecord(150, 7.5f, 1250, 0, FIRST_DAY + DAY, FIRST_DAY + DAY + 3600);
        insertRecord(150, 7.5f, 1500, 1, FIRST_DAY + 2 * DAY, FIRST_DAY + 2 * DAY + 3600);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView lv = (ListView) activity.findViewById(R.id.main_lv);
        // Three records plus two rows above them that are not records.
        assertEquals(5, lv.getCount());
        // Newest oil_at first, so mileage runs 1500, 1250, 1000.
        assertEquals(1500, ((OilRecord) lv.getItemAtPosition(2)).mileage);
        assertEquals(1250, ((OilRecord) lv.getItemAtPosition(3)).mileage);
        assertEquals(1000, ((OilRecord) lv.getItemAtPosition(4)).mileage);
        assertEquals("加油3次，总容量80.00升，共支出600.0元", text(activity, R.id.total_money));
        // 40 L bought after the first full fill, over 500 km
        assertEquals("近期油耗：8.00升/百公里，60.00元/百公里", text(activity, R.id.total_oil_wear_lately));
        // Full fills at 1000 and 1500 km leave one interval, and the expected average equals the
        // recent value.
        assertEquals("平均油耗：8.00升/百公里，60.00元/百公里", text(activity, R.id.total_oil_wear_all));
    }

    @Test
    public void offersANewerVersionAndShowsTheAd() throws Exception {
        replies.put("version/check", reply(0, "ok", "{\"has\":true,\"title\":\"发现新版本\",\"message\":\"修复问题\","
                + "\"adv_url\":\"http://ad.example/a\",\"adv_title\":\"加油优惠\"}"));
        server();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordedRequest request = request("version/check");
        // The version check must carry the app version and the channel as headers.
        assertEquals("1", request.getHeader("version"));
        assertEquals("xiaomi", request.getHeader("app-channel"));
        // The ad text becomes visible only once the reply is handled, so the test idles until
        // then.
        idleUntil(() -> activity.findViewById(R.id.text_adv).getVisibility() == View.VISIBLE);

        // A reply with has set to true is expected to start UpdateActivity with the title and
        // message.
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        UpdateActivity updateScreen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        assertEquals("发现新版本", text(updateScreen, R.id.update_title));
        assertEquals("修复问题", text(updateScreen, R.id.update_message));
        updateScreen.findViewById(R.id.update_close).performClick();
        assertTrue(updateScreen.isFinishing());

        assertEquals("加油优惠", text(activity, R.id.text_adv));
        activity.findViewById(R.id.text_adv).performClick();
        Intent adv = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), adv.getComponent().getClassName());
        // Tapping the ad opens WebViewActivity with the reply's adv_url and adv_title as extras.
        assertEquals("http://ad.example/a", adv.getStringExtra("url"));
        assertEquals("加油优惠", adv.getStringExtra("title"));
    }

    @Test
    public void showsTheOilPriceOfTheLocatedRegion() throws Exception {
        replies.put("app/oil/get-price", reply(0, "ok", "{\"has_position\":true,\"position\":\"广东 广州市\","
                + "\"today_price\":\"92号 <b>7.85</b>\",\"other_price\":\"95号 8.50\",\"oil_model\":\"92号汽油\"}"));
        server();
        // LocationClient reads these properties when it starts, so they must be set before the
        // activity is built.
        System.setProperty("location.province", "广东省");
        System.setProperty("location.city", "广州市");
        System.setProperty("location.district", "天河区");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // Delivers the posted location while the properties are still set; clearing them in
            // finally keeps other tests without an address.
            ShadowLooper.idleMainLooper();
        } finally {
            System.clearProperty("location.province");
            System.clearProperty("location.city");
            System.clearProperty("location.district");
        }
        final MainActivity activity = main.get();
        Set<String> sent = new HashSet<String>();
        // Two price requests are taken, and a set is used so the test does not depend on which one
        // carries the located address.
        sent.add(URLDecoder.decode(request("app/oil/get-price").getBody().readUtf8(), "UTF-8"));
        sent.add(URLDecoder.decode(request("app/oil/get-price").getBody().readUtf8(), "UTF-8"));
        assertTrue(sent.toString(), sent.contains("province=广东省&city=广州市&district=天河区"));
        Context app = RuntimeEnvironment.getApplication();
        // The stored province is 广东 rather than the located 广东省, while the district is stored as
        // given.
        assertEquals("广东", SpUtil.getStringValue(app, "user-info", "province", ""));
        assertEquals("天河区", SpUtil.getStringValue(app, "user-info", "district", ""));

        // The <b> tags in today_price are expected to be removed from the shown text.
        idleUntil(() -> text(activity, R.id.today_price).equals("92号 7.85"));
        assertEquals("今日油价 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(activity, R.id.date));
        assertEquals("广东 广州市", text(activity, R.id.position));
        assertEquals("95号 8.50", text(activity, R.id.other_price));
        assertEquals("92号汽油", text(activity, R.id.use_model));

        main.pause().resume();
        // On resume the request carries the stored province 广东, not the located 广东省.
        assertEquals("province=广东&city=广州市&district=天河区",
                URLDecoder.decode(request("app/oil/get-price").getBody().readUtf8(), "UTF-8"));
    }

    @Test
    public void stopsLocatingWhenClosed() {
        System.setProperty("location.province", "广东省");
        try {
            // the fix arrives after the screen is closed
            Robolectric.buildActivity(MainActivity.class).create().destroy();
            // Runs the location LocationClient posted; it drops it if stop() was called, which the
            // empty stored province afterwards confirms.
            ShadowLooper.idleMainLooper();
        } finally {
            System.clearProperty("location.province");
        }
        assertEquals("", SpUtil.getStringValue(RuntimeEnvironment.getApplication(), "user-info", "province", ""));
    }

    @Test
    public void syncsRecordsOnResumeWithASession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SpUtil.setStringValue(app, "user-info", "session_id", "s1");
        insertRecord(300, 7.5f, 1000, 1, FIRST_DAY, FIRST_DAY + 3600);
        String server1 = "{\"uuid\":\"srv1\",\"money\":200,\"price\":8,\"capacity\":25,\"mileage\":1200,\"is_full\":1,"
                + "\"oil_at\":1780100000,\"create_at\":1780103600,\"remark\":\"高速\"}";
        replies.put("app/oil-record/add", reply(0, "ok", "{\"add_list\":[" + server1 + "]}"));
        server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView lv = (ListView) main.get().findViewById(R.id.main_lv);
        RecordedRequest request = request("app/oil-record/add");
        assertEquals("s1", request.getHeader("session-id"));
        // The local record goes up identified by its uuid, expected to be u followed by its
        // create_at.
        assertTrue(URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").contains("\"uuid\":\"u" + (FIRST_DAY + 3600) + "\""));
        // Two non-record rows plus the local record and srv1 from the reply.
        idleUntil(() -> lv.getCount() == 4);
        List<OilRecord> records = OilRecord.findAll(app, "order by id");
        // Ordered by id: the local row, now marked uploaded, then srv1 with its remark.
        assertEquals(1, records.get(0).uploaded);
        assertEquals("srv1", records.get(1).uuid);
        assertEquals("高速", records.get(1).remark);
        assertEquals(1, records.get(1).uploaded);

        // srv1 again and a new one: only the new one is added
        replies.put("app/oil-record/add", reply(0, "ok", "{\"add_list\":[" + server1 + "," + server1.replace("srv1", "srv2") + "]}"));
        main.pause().resume();
        idleUntil(() -> lv.getCount() == 5);
        // Three records: the local one, srv1 once, and srv2.
        assertEquals(3, OilRecord.findAll(app, "").size());
    }

    @Test
    public void headsAndNoticeOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notice must be visible without any setup.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_notice).getVisibility());
        activity.findViewById(R.id.main_notice).performClick();
        assertEquals(DemoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ListView lv = (ListView) activity.findViewById(R.id.main_lv);
        // Row 1, above the records, opens the about page in WebViewActivity.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("油耗说明", page.getSupportActionBar().getTitle());
        assertEquals("https://app-server.example/version/about",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The action bar's home item finishes the page.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    /**
     * Shared with the other screen tests to read a TextView's text as a String.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
