package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import demo.bean.ConfigBean;
import layaair.game.browser.ConchJNI;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    @Rule
    public final LocalServer reports = new LocalServer();

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void gdtEntryPlaysThroughGdtThenEntryZeroIsPreloadedThroughTt() throws Exception {
        GameDef.videoConfigList = configs("kwai", "t0", "gdt", "g1");
        MainActivity.showRewardedVideoAd(1);
        idle(0);
        assertEquals(List.of("show"), js());
        MainActivity.gdtRewardVideo.onADClick(); // the player taps the ad while it plays
        idle(RewardVideoAD.VIDEO_MS);
        assertEquals(List.of("show", "complete", "success&click"), js());
        assertEquals(List.of(LocalServer.report("999331", "g1"), LocalServer.report("999332", "g1", "gdt")), reports.paths(2));

        MainActivity.showRewardedVideoAd(0); // shows TT's preloaded ad, without a tap
        idle(RewardVideoAD.VIDEO_MS);
        assertEquals(List.of("show", "complete", "success&click", "show", "complete", "success"), js());
        assertEquals(0, logs("ttRewardVideo load"));
        assertEquals(List.of(LocalServer.report("999331", "t0"), LocalServer.report("999332", "t0", "kwai")), reports.paths(2));
    }

    @Test
    public void otherEntryPlaysThroughTtThenEntryZeroIsPreloadedThroughGdt() throws Exception {
        GameDef.videoConfigList = configs("gdt", "g0", "kwai", "t1");
        MainActivity.showRewardedVideoAd(1);
        idle(0);
        MainActivity.ttRewardVideo.onAdVideoBarClick();
        idle(RewardVideoAD.VIDEO_MS);
        assertEquals(List.of("show", "complete", "success&click"), js());
        assertEquals(List.of(LocalServer.report("999331", "t1"), LocalServer.report("999332", "t1", "kwai")), reports.paths(2));

        MainActivity.showRewardedVideoAd(0);
        idle(RewardVideoAD.VIDEO_MS);
        assertEquals(List.of("show", "complete", "success&click", "show", "complete", "success"), js());
        assertEquals(0, logs("showRewardVideo0"));
        assertEquals(List.of(LocalServer.report("999331", "g0"), LocalServer.report("999332", "g0", "gdt")), reports.paths(2));
    }

    @Test
    public void gdtShowsAPreloadedAdOnlyWhileUnshownAndUnexpired() {
        GameDef.videoConfigList = configs("gdt", "g0");
        GDTRewardVideo gdt = MainActivity.gdtRewardVideo;
        gdt.showRewardVideoAd(); // nothing loaded yet: only logged
        idle(0);
        assertEquals(1, logs("成功加载广告后再进行广告展示"));

        gdt.requestRewardVideoAd(0);
        idle(RewardVideoAD.EXPIRE_MS - 1000);
        assertTrue(js().isEmpty());
        gdt.showRewardVideoAd(); // one second left: dropped, reloaded, shown
        idle(RewardVideoAD.VIDEO_MS);
        assertEquals(1, logs("已过期"));
        assertEquals(List.of("show", "complete", "success"), js());

        idle(RewardVideoAD.EXPIRE_MS - 1001); // the ad preloaded on completion
        gdt.showRewardVideoAd();
        idle(0);
        assertEquals(1, logs("已过期"));
        assertEquals(4, js().size());

        gdt.showRewardVideoAd(); // already shown: dropped, reloaded, shown
        idle(0);
        assertEquals(1, logs("已经展示过"));
        assertEquals(List.of("show", "complete", "success", "show", "show"), js());
    }

    @Test
    public void requestedPlaybackFailsOverToTheNextEntryByChannelAndPreloadFailureOnlyDrops() throws Exception {
        List<ConfigBean> list = configs("gdt", "", "kwai", "t1", "gdt", "g2");
        GameDef.videoConfigList = list;
        MainActivity.gdtRewardVideo.requestRewardVideoAd(0);
        MainActivity.ttRewardVideo.requestRewardVideoAd(0);
        idle(0);
        assertTrue(js().isEmpty());

        MainActivity.showRewardedVideoAd(0); // GDT fails, entry 1 goes to TT
        idle(0);
        assertEquals(List.of("show"), js());
        assertEquals(List.of(LocalServer.report("999331", "t1")), reports.paths(1));

        GameDef.videoConfigList = configs("kwai", "", "gdt", "g1");
        MainActivity.showRewardedVideoAd(0); // TT fails, entry 1 goes to GDT
        idle(0);
        assertEquals(List.of("show", "show"), js());
        assertEquals(List.of(LocalServer.report("999331", "g1")), reports.paths(1));
    }

    @Test
    public void failureAtTheLastEntrySwitchesToTheLocalList() throws Exception {
        List<ConfigBean> local = configs("kwai", "l0", "gdt", "l1", "kwai", "l2");
        GameDef.localConfigList = local;
        GameDef.videoConfigList = configs("kwai", "t0", "gdt", "");
        MainActivity.showRewardedVideoAd(1);
        idle(0);
        assertSame(local, GameDef.videoConfigList);
        assertEquals(List.of(LocalServer.report("999331", "l1")), reports.paths(1));

        GameDef.videoConfigList = configs("gdt", "g0", "kwai", "");
        MainActivity.showRewardedVideoAd(1);
        idle(0);
        assertSame(local, GameDef.videoConfigList);
        assertEquals(List.of("show", "show"), js());
        assertEquals(List.of(LocalServer.report("999331", "l1")), reports.paths(1));
    }

    /** Entries from channel, code pairs. */
    private static List<ConfigBean> configs(String... channelsAndCodes) {
        List<ConfigBean> list = new ArrayList<>();
        for (int i = 0; i < channelsAndCodes.length; i += 2) {
            list.add(new ConfigBean(channelsAndCodes[i + 1], channelsAndCodes[i]));
        }
        return list;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the game was told through showRewardedVideoAdBack. */
    private static List<String> js() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ConchJNI.TAG)) {
            if (item.msg.startsWith("RunJS: showRewardedVideoAdBack('")) {
                calls.add(item.msg.replaceAll(".*\\('(.*)'\\)", "$1"));
            }
        }
        return calls;
    }

    private static long logs(String text) {
        return ShadowLog.getLogsForTag("MainActivity").stream().filter(item -> item.msg.contains(text)).count();
    }
}
