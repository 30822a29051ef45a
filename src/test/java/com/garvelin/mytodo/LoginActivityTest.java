/*
 * Covers LoginActivity's QQ login: the screen asks for QQ authorisation, sends the returned openid
 * and token with the local records to app/user/login, then stores the session and replaces the
 * local records with the server's list. The second test starts with a stored session, so the
 * screen fetches the openid, and then logs out and cancels a new login. The session helper reads
 * the stored session_id, which is how each step is judged.
 */
package com.garvelin.mytodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.garvelin.mytodo.models.OilRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.List;

import utils.SpUtil;

public class LoginActivityTest extends AppTestBase {

    private static String session() {
        // Returns an empty string when no session_id is stored, the same value logout is expected
        // to leave.
        return SpUtil.getStringValue(RuntimeEnvironment.getApplication(), "user-info", "session_id", "");
    }

    /** Taps login and checks that the QQ authorisation was asked for. */
    private static ShadowActivity.IntentForResult startQqLogin(LoginActivity activity) {
        activity.findViewById(R.id.qq_login_btn).performClick();
        ShadowActivity.IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
        // The authorisation activity must be started for a result, with request code 11101.
        assertEquals(11101, auth.requestCode);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在启动QQ登录", ((TextView) progress.findViewById(R.id.widget_hook_poress_dialog_textview)).getText().toString());
        return auth;
    }

    @Test
    public void logsInWithQqAndTakesTheServerRecords() throws Exception {
        // This local record must travel in local_list and then be dropped in favour of the
        // server's list.
        insertRecord(300, 7.5f, 1000, 1, 1780000000L, 1780003600L);
        replies.put("app/user/login", reply(0, "登录成功", "{\"session_id\":\"s9\",\"list\":[{\"uuid\":\"srv1\",\"money\":200,"
                + "\"price\":8,\"capacity\":25,\"mileage\":1200,\"is_full\":1,\"oil_at\":1780100000,\"create_at\":1780103600}]}"));
        server();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("您尚未登录无法保存云端，更换手机或卸载应用数据无法找回", MainActivityTest.text(activity, R.id.qq_login_notice));
        assertEquals("版本：1.0", MainActivityTest.text(activity, R.id.login_version));
        assertEquals("暂不登录，跳过", MainActivityTest.text(activity, R.id.skin));
        // While logged out, only the login button shows.
        assertEquals(View.GONE, activity.findViewById(R.id.qq_logout_btn).getVisibility());

        ShadowActivity.IntentForResult auth = startQqLogin(activity);
        // Simulates QQ answering with an openid and access token, which triggers the login
        // request.
        shadowOf(activity).receiveResult(auth.intent, Activity.RESULT_OK,
                new Intent().putExtra("openid", "OPENID1").putExtra("access_token", "TOKEN1"));
        String body = URLDecoder.decode(request("app/user/login").getBody().readUtf8(), "UTF-8");
        // Fields arrive in this order, with local_list a JSON array of the local records.
        assertTrue(body, body.startsWith("openid=OPENID1&access_token=TOKEN1&login_type=qq&local_list=["));
        assertTrue(body, body.contains("\"uuid\":\"u1780003600\""));
        // The reply's session_id s9 is expected to be stored, so the test idles until it is.
        idleUntil(() -> "s9".equals(session()));
        assertEquals("ID:OPENID1", MainActivityTest.text(activity, R.id.login_openid));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qq_logout_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qq_login_btn).getVisibility());
        List<OilRecord> records = OilRecord.findAll(activity, "");
        // The local record is gone and the server's record is the only one, already marked
        // uploaded.
        assertEquals(1, records.size());
        assertEquals("srv1", records.get(0).uuid);
        assertEquals(1, records.get(0).uploaded);
    }

    @Test
    public void showsTheOpenidThenLogsOutAndCancelsALogin() throws Exception {
        SpUtil.setStringValue(RuntimeEnvironment.getApplication(), "user-info", "session_id", "s9");
        replies.put("app/user/get-openid", reply(0, "ok", "{\"qq_openid\":\"OPENID1\"}"));
        server();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a session stored, opening the screen asks the server for the openid, sending the
        // session as a header.
        assertEquals("s9", request("app/user/get-openid").getHeader("session-id"));
        idleUntil(() -> MainActivityTest.text(activity, R.id.login_openid).equals("ID:OPENID1"));

        activity.findViewById(R.id.login_copy_openid).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the bare openid, without the ID: prefix, on the clipboard.
        assertEquals("OPENID1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.qq_logout_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming logout clears the session and brings back the login button.
        assertEquals("", session());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qq_login_btn).getVisibility());

        ShadowActivity.IntentForResult auth = startQqLogin(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        // A cancelled result with no data must close the progress dialog and show a toast.
        shadowOf(activity).receiveResult(auth.intent, Activity.RESULT_CANCELED, null);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }
}
