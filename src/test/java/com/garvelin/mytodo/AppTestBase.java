/*
 * Base for the app's Robolectric tests. Before each test it closes and drops DatabaseHelper's
 * cached instance, so the next getDB call builds a new one. A test that needs the network calls
 * server(), which starts a MockWebServer, points api.host at it and answers each path from
 * replies. stopServer shuts the server down and puts the old host back.
 */
package com.garvelin.mytodo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.garvelin.mytodo.db.DatabaseHelper;
import com.garvelin.mytodo.models.OilRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Each test starts with an empty database; server() answers the app's pages from replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The dispatcher reads this map on every request, so entries added after server() still take
     * effect.
     */
    protected final Map<String, MockResponse> replies = new HashMap<String, MockResponse>();
    private MockWebServer server;
    private String apiHost;

    @Before
    public void freshDatabase() throws Exception {
        // The field is private and is reached by reflection; the old helper is closed before its
        // reference is cleared.
        Field field = DatabaseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        DatabaseHelper old = (DatabaseHelper) field.get(null);
        if (old != null) {
            old.close();
        }
        field.set(null, null);
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
            System.setProperty("api.host", apiHost);
        }
    }

    protected MockWebServer server() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Looks up the path without its leading slash; an unknown path gets code 1 with
                // null data.
                MockResponse reply = replies.get(request.getPath().substring(1));
                return reply != null ? reply : reply(1, "没有这个接口", "null");
            }
        });
        server.start();
        // Saves the previous host before overwriting it, so stopServer can restore it.
        apiHost = System.getProperty("api.host");
        System.setProperty("api.host", server.url("/").toString());
        return server;
    }

    protected static MockResponse reply(int code, String msg, String data) {
        // Builds the JSON envelope as text: reply(0, "ok", "[]") gives
        // {"code":0,"msg":"ok","data":[]}. data is inserted as given, so it must already be JSON.
        return new MockResponse().setBody("{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":" + data + "}");
    }

    /** The next request the app sent to page, skipping others. */
    protected RecordedRequest request(String page) throws Exception {
        while (true) {
            // Each wait is limited to five seconds; a timeout returns null and fails the
            // assertion.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertTrue("no request to " + page, request != null);
            if (request.getPath().equals("/" + page)) {
                return request;
            }
        }
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 20 ms make the five-second limit. The real sleep gives other threads time
        // to run while the looper's clock moves on.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    protected static long insertRecord(float money, float price, int mileage, int isFull, long oilAt, long createAt) {
        ContentValues values = new ContentValues();
        // The uuid is built from createAt, so rows with different createAt values get different
        // uuids.
        values.put("uuid", "u" + createAt);
        values.put("money", money);
        values.put("price", price);
        // Stored as two-decimal text, so 100 / 8 becomes "12.50".
        values.put("capacity", String.format("%.2f", money / price));
        values.put("mileage", mileage);
        values.put("is_full", isFull);
        values.put("oil_at", oilAt);
        values.put("create_at", createAt);
        return DatabaseHelper.getDB(RuntimeEnvironment.getApplication()).insert(OilRecord.tableName(), values);
    }
}
