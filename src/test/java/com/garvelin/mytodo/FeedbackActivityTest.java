/*
 * Checks that the menu opens FeedbackActivity and that submitting posts the typed text to
 * site/feedback, while empty text is refused with a toast before any request is made.
 */
package com.garvelin.mytodo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import okhttp3.mockwebserver.MockWebServer;

public class FeedbackActivityTest extends AppTestBase {

    @Test
    public void postsTheFeedbackAndRefusesEmptyText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        replies.put("site/feedback", reply(0, "感谢您的反馈", "null"));
        MockWebServer server = server();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals("内容不能为空~", ShadowToast.getTextOfLatestToast());
        // Zero requests on the mock server proves the empty check runs before sending.
        assertEquals(0, server.getRequestCount());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("希望能导出数据");
        activity.findViewById(R.id.feedback_submit).performClick();
        // The form body is URL-encoded, so it is decoded before comparing with the Chinese text.
        assertEquals("content=希望能导出数据", URLDecoder.decode(request("site/feedback").getBody().readUtf8(), "UTF-8"));
        // The reply's msg is expected as the toast text, so the test idles until it appears.
        idleUntil(() -> ShadowToast.showedToast("感谢您的反馈"));
    }
}
