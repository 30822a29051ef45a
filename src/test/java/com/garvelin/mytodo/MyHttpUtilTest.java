/*
 * Checks how MyHttpUtil.doPostTask sorts each kind of reply into its listener's callbacks, using
 * one mock reply per page name, and that onFinish follows every outcome.
 */
package com.garvelin.mytodo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import utils.MyHttpUtil;
import utils.SpUtil;

public class MyHttpUtilTest extends AppTestBase {

    /** What the listener was told, in order. */
    private static String post(String page) throws Exception {
        final StringBuilder told = new StringBuilder();
        new MyHttpUtil(RuntimeEnvironment.getApplication()).doPostTask(page, new MyHttpUtil.CallBackListener() {
            @Override
            public void success(String msg, String data) {
                told.append("success " + msg + " " + data + ";");
            }

            @Override
            public void fail(int ret, String msg, String data) {
                told.append("fail " + ret + " " + msg + ";");
            }

            @Override
            public void serverError(Call call, Response response) {
                told.append("serverError " + response.code() + ";");
            }

            @Override
            public void error(Call call, IOException e) {
                told.append("error;");
            }

            @Override
            public void onFinish() {
                told.append("finish");
            }
        });
        idleUntil(() -> told.toString().endsWith("finish"));
        return told.toString();
    }

    @Test
    public void tellsEachKindOfReply() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SpUtil.setStringValue(app, "user-info", "session_id", "s1");
        replies.put("ok", reply(0, "好", "{\"a\":1}"));
        replies.put("no", reply(3, "不行", "null"));
        replies.put("expired", reply(-100, "请重新登录", "null"));
        replies.put("html", new MockResponse().setBody("<html>"));
        replies.put("nocode", new MockResponse().setBody("{\"msg\":\"好\"}"));
        replies.put("empty", new MockResponse().setBody(""));
        replies.put("down", new MockResponse().setResponseCode(500));
        server();

        // Code 0 passes msg and the raw data JSON to success.
        assertEquals("success 好 {\"a\":1};finish", post("ok"));
        assertEquals("fail 3 不行;finish", post("no"));
        // A plain failure code leaves the session alone.
        assertEquals("s1", SpUtil.getStringValue(app, "user-info", "session_id", ""));
        assertEquals("fail -100 请重新登录;finish", post("expired"));
        // Code -100 also clears the stored session and shows its msg as a toast.
        assertEquals("", SpUtil.getStringValue(app, "user-info", "session_id", "x"));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        // A body that is not JSON, JSON without a code, and an empty body all count as server
        // errors despite HTTP 200.
        assertEquals("serverError 200;finish", post("html"));
        assertEquals("serverError 200;finish", post("nocode"));
        assertEquals("serverError 200;finish", post("empty"));
        // A 500 status goes to serverError with its code.
        assertEquals("serverError 500;finish", post("down"));

        // Points requests at a local port where the connection is expected to fail, reaching error
        // instead of any reply.
        System.setProperty("api.host", "http://127.0.0.1:9/");
        assertEquals("error;finish", post("ok"));
    }
}
