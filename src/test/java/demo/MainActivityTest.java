/*
 * Starts MainActivity under Robolectric with the LocalServer rule and checks three behaviours.
 * onCreate must hand the engine the game URL for the chosen package type. ParamMgr.setPkgType must
 * fill GameDef for a known type and leave it alone for an unknown one. Each pause must add the
 * foreground seconds to today's total and report that total once an open id is set. tearDown
 * resets the package type to 1 and clears the open id because both live in static state that other
 * tests share.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretia.game.mpsdk.utils.SPManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import demo.utils.ParamMgr;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final LocalServer reports = new LocalServer();

    @After
    public void tearDown() {
        ParamMgr.getInstance().setPkgType(1);
        GameDef.openid = null;
    }

    @Test
    public void startHandsThePackageTypesGameUrlToTheEngine() {
        ParamMgr.getInstance().setPkgType(2);
        // A stale value shows that onCreate rewrites hotUrl from the package type before the
        // engine starts.
        GameDef.hotUrl = "stale";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("https://cdn.example/wptcc/hbcycacche/hbcy6319-20200515/index.js", GameDef.hotUrl);
        // The ConchJNI log and the content view's text both show the URL the engine received.
        assertEquals("start game: " + GameDef.hotUrl, ShadowLog.getLogsForTag("ConchJNI").get(0).msg);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(GameDef.hotUrl, ((TextView) content.getChildAt(0)).getText().toString());
        assertNotNull(MainActivity.gdtRewardVideo);
        assertNotNull(MainActivity.ttRewardVideo);
    }

    @Test
    public void packageTypeFillsGameDefAndAnUnknownOneLeavesIt() {
        ParamMgr.getInstance().setPkgType(1);
        assertEquals("6251", GameDef.gameId);
        assertEquals("https://cdn.example/wptcc/hbcycacche/hbcy6251-20200515/index.js", GameDef.hotUrl);
        assertEquals("YOUR_GDT_APP_ID", GameDef.GDT_APPID);
        assertEquals("YOUR_TT_APP_ID", GameDef.ttAppId);

        // Type 7 is stored but matches no known type, so the GameDef fields keep the type-1 values
        // set just above.
        ParamMgr.getInstance().setPkgType(7);
        assertEquals(7, ParamMgr.getInstance().getPkgType());
        assertEquals("6251", GameDef.gameId);
        assertEquals("https://cdn.example/wptcc/hbcycacche/hbcy6251-20200515/index.js", GameDef.hotUrl);
    }

    @Test
    public void pauseAddsTheTimeInTheForegroundAndReportsTheTotalOnceTheOpenIdIsKnown() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Under Robolectric, advancing the main looper's clock also advances elapsedRealtime, so
        // the first pause counts 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        app.pause();
        assertEquals(5L, SPManager.getInstance().getPerDayOnlineTotalTime());

        GameDef.openid = "o1";
        app.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.pause();
        // The second stretch of 3 seconds adds to the stored 5, so the report carries the day's
        // total, pastTime=8, rather than only the last stretch.
        assertEquals(List.of("/OnlineTimeReport/data/report.action?gameId=6251&openId=o1&pastTime=8"), reports.paths(1));
        assertEquals(1, reports.server.getRequestCount()); // none while the open id was unknown
    }
}
