/*
 * Checks three things under Robolectric: SPManager's typed preference storage, its per-day
 * online-time bookkeeping, and which HttpUtil callback answers a request. The LocalServer rule
 * provides the HTTP server. The default time zone is restored after each test because one test
 * changes it.
 */
package com.talretia.game.mpsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import demo.LocalServer;
import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    @Rule
    public final LocalServer server = new LocalServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void preferencesKeepEachTypeAfterInitOnly() {
        // Before init, a fresh SPManager refuses writes and answers reads with null instead of
        // throwing.
        SPManager sp = new SPManager();
        assertFalse(sp.put("s", "v"));
        assertNull(sp.get("s", ""));

        // An empty name still opens the file named SPManager.SP_DEFAULT_NAME, as the contains
        // check below shows.
        sp.init(context, "");
        assertTrue(sp.put("s", "v") && sp.put("i", 1) && sp.put("b", true) && sp.put("f", 1.5f) && sp.put("l", 2L));
        // A value of no preference type is stored as its toString text, so the list reads back as
        // "[1, 2]".
        assertTrue(sp.put("o", List.of(1, 2)));
        assertEquals("v", sp.get("s", ""));
        assertEquals(1, sp.get("i", 0));
        assertEquals(true, sp.get("b", false));
        assertEquals(1.5f, sp.get("f", 0f));
        assertEquals(2L, sp.get("l", 0L));
        assertEquals("[1, 2]", sp.get("o", ""));
        assertEquals(7, sp.get("missing", 7));
        assertNull(sp.get("s", 0)); // answered by the default's type
        assertTrue(context.getSharedPreferences(SPManager.SP_DEFAULT_NAME, Context.MODE_PRIVATE).contains("s"));

        sp.remove("s");
        assertFalse(sp.contain("s"));
        // Six keys were written and one removed, which leaves five.
        assertEquals(5, sp.getAll().size());
        sp.clear();
        assertTrue(sp.getAll().isEmpty());
    }

    @Test
    public void onlineTimeAddsUpTodayByLocalMidnightAndDropsYesterday() {
        // GMT+01:00 puts local midnight one hour away from UTC midnight, so the test fails if
        // SPManager keys days by UTC instead of by the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // A day key is local midnight in epoch seconds, as a string; yesterday's key is 86400
        // seconds earlier.
        String today = "" + midnight.getTimeInMillis() / 1000;
        String yesterday = "" + (midnight.getTimeInMillis() / 1000 - 86400);
        SPManager sp = new SPManager();
        sp.init(context, "online");
        sp.put(yesterday, 99L);

        // 30 + 12 = 42 seconds accumulate under today's key, and afterwards yesterday's key is
        // gone.
        sp.putPerDayOnlineTotalTime(30);
        sp.putPerDayOnlineTotalTime(12);
        assertEquals(42L, sp.get(today, 0L));
        assertEquals(42L, sp.getPerDayOnlineTotalTime());
        assertFalse(sp.contain(yesterday));
    }

    @Test
    public void httpGetAnswersTheBodyOrTheReason() throws Exception {
        server.responses.put("/hello", new MockResponse().setBody("hello"));
        server.responses.put("/missing", new MockResponse().setResponseCode(404));
        // The helper turns each callback into a prefixed string, so one assertion checks both
        // which callback ran and its text.
        assertEquals("success: hello", get(server.server.url("/hello").toString()));
        // A 404 still reaches onError, with the status code ahead of the body.
        assertTrue(get(server.server.url("/missing").toString()).startsWith("error: HTTP 404"));
        String closed = server.server.url("/").toString();
        // After shutdown the port refuses connections, so the failure arrives through onFailure as
        // the exception's toString.
        server.server.shutdown();
        assertTrue(get(closed).startsWith("error: java.net.ConnectException"));
    }

    private static String get(String url) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        HttpUtil.get(url, new HttpUtil.OnRequestCallBack() {
            @Override
            public void onSuccess(String resp) {
                answer.complete("success: " + resp);
            }

            @Override
            public void onError(String error) {
                answer.complete("error: " + error);
            }
        });
        // HttpUtil answers on an OkHttp thread, so this waits up to five seconds; a missing
        // callback shows up as a TimeoutException.
        return answer.get(5, TimeUnit.SECONDS);
    }
}
