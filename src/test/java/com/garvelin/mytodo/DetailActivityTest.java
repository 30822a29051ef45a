/*
 * Drives DetailActivity, opened for one record by its id, through three delete branches: a plain
 * local delete when no session is stored, a server delete first when one is, and a refusal when
 * there is no network. The helpers open the screen, answer the latest confirmation dialog and
 * count the stored records, which is how each branch's effect on the database is checked.
 */
package com.garvelin.mytodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelin.mytodo.models.OilRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;
import utils.SpUtil;

public class DetailActivityTest extends AppTestBase {

    /**
     * The extra is sent as an int, matching the getIntExtra read that the list test checks.
     */
    private static DetailActivity open(long id) {
        return Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", (int) id)).setup().get();
    }

    /**
     * Clicks the button, then idles the main looper so anything the click posts runs before the
     * test asserts.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int count() {
        return OilRecord.findAll(RuntimeEnvironment.getApplication(), "").size();
    }

    @Test
    public void showsTheTappedRowAndDeletesItLocally() {
        insertRecord(300, 7.5f, 1000, 1, 1780000000L, 1780003600L);
        // Its oil_at is earlier than the first record's, so it lists second, at position 3 after
        // the two rows above the records.
        long second = insertRecord(150, 6f, 800, 0, 1779000000L, 1779003600L);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView lv = (ListView) main.get().findViewById(R.id.main_lv);
        lv.performItemClick(lv.getChildAt(3), 3, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(second, intent.getIntExtra("id", 0));

        DetailActivity detail = open(second);
        assertEquals("支出：150.0元", MainActivityTest.text(detail, R.id.detail_money));
        assertEquals("油价：6.0元/升", MainActivityTest.text(detail, R.id.detail_price));
        // 150 yuan at 6 yuan per litre gives 25.0 litres.
        assertEquals("油量：25.0升", MainActivityTest.text(detail, R.id.detail_capacity));
        assertEquals("里程：800公里", MainActivityTest.text(detail, R.id.detail_mileage));

        detail.findViewById(R.id.detail_delete).performClick();
        // Cancelling must leave both records in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, count());
        detail.findViewById(R.id.detail_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("已刪除", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        main.pause().resume();
        // Two non-record rows plus the one surviving record.
        assertEquals(3, lv.getCount());
        assertEquals(1000, ((OilRecord) lv.getItemAtPosition(2)).mileage);

        // a row deleted elsewhere closes the screen
        assertTrue(open(second).isFinishing());
        // The second open finds no row for that id and reports it with this toast.
        assertTrue(ShadowToast.showedToast("记录不存在或已删除"));
    }

    @Test
    public void withASessionDeletesOnTheServerFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A stored session id switches delete to the server path.
        SpUtil.setStringValue(app, "user-info", "session_id", "s1");
        long id = insertRecord(300, 7.5f, 1000, 1, 1780000000L, 1780003600L);
        server();

        // A nonzero code makes the server refuse, so the local row must survive once the progress
        // dialog closes.
        replies.put("app/oil-record/delete", reply(1, "记录不存在", "null"));
        DetailActivity detail = open(id);
        detail.findViewById(R.id.detail_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在删除", ((TextView) progress.findViewById(R.id.widget_hook_poress_dialog_textview)).getText().toString());
        RecordedRequest request = request("app/oil-record/delete");
        // The body names the record by its uuid, expected here to be u followed by its create_at.
        assertEquals("terminal_uuid=u1780003600", request.getBody().readUtf8());
        assertEquals("s1", request.getHeader("session-id"));
        idleUntil(() -> !progress.isShowing());
        assertEquals(1, count());

        replies.put("app/oil-record/delete", reply(0, "已删除", "null"));
        detail.findViewById(R.id.detail_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // With code 0 the local row is deleted too, and the screen closes.
        idleUntil(() -> count() == 0);
        assertTrue(detail.isFinishing());

        // without a network it refuses before asking
        id = insertRecord(100, 8f, 1100, 0, 1780000000L, 1780007200L);
        // With no active network the screen must treat itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        detail = open(id);
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.detail_delete).performClick();
        assertEquals("您已开启同步，需要联网才能删除", ShadowToast.getTextOfLatestToast());
        // The same latest dialog means no confirmation was opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(detail.isFinishing());
        assertEquals(1, count());
    }
}
