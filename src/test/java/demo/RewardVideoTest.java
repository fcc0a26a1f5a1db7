/*
 * Drives both rewarded-video handlers through MainActivity under Robolectric. What the game was
 * told comes from ConchJNI's log, and what was reported comes from LocalServer. Each test starts
 * the activity, which creates fresh handlers, and then installs its own GameDef.videoConfigList.
 * play requests one entry, optionally taps, and runs the looper for one video length. The tests
 * cover preloading after completion, GDT preload expiry and reuse, channel failover when a
 * requested playback fails, and the switch to the local list after the last entry.
 */
package demo;

import static demo.LocalServer.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
import java.util.List;

import demo.bean.ConfigBean;
import layaair.game.browser.ConchJNI;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    /**
     * Event ids are read from GameDef, so the expected paths follow any change to them.
     */
    private static final String START = GameDef.EVENT_Video_Start, END = GameDef.EVENT_Video_End;
    /**
     * The callbacks of one full playback, in order; only the last differs, gaining "&click" when
     * the ad was tapped.
     */
    private static final List<String> TAPPED = List.of("show", "complete", "success&click");
    private static final List<String> UNTAPPED = List.of("show", "complete", "success");

    @Rule
    public final LocalServer reports = new LocalServer();

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void ttPlaysThenGdtPlaysItsPreloadedEntryZeroTwice() throws Exception {
        playEntryOneThenThePreloadedEntryZeroTwice("gdt", "kwai", "showRewardVideo0");
    }

    @Test
    public void gdtPlaysThenTtPlaysItsPreloadedEntryZeroTwice() throws Exception {
        playEntryOneThenThePreloadedEntryZeroTwice("kwai", "gdt", "ttRewardVideo load");
    }

    /** loadLog: what entry 0's handler logs when it loads on demand, as it should not. */
    private void playEntryOneThenThePreloadedEntryZeroTwice(String channel0, String channel1, String loadLog) throws Exception {
        // Entry 1 plays first with nothing preloaded. Its completion preloads entry 0 through
        // MainActivity.requestRewardedVideoAd(0), and each completion of entry 0 preloads it
        // again.
        GameDef.videoConfigList = configs(channel0, "c0", channel1, "c1");
        assertEquals(TAPPED, play(1, true));
        // The end report carries the channel as value2; the start report has only the code.
        assertEquals(List.of(report(START, "c1"), report(END, "c1", channel1)), reports.paths(2));
        assertEquals(TAPPED, play(0, true));
        assertEquals(UNTAPPED, play(0, false));
        assertEquals(0, logs(loadLog)); // each was preloaded on the completion before
        String start = report(START, "c0"), end = report(END, "c0", channel0);
        // Two plays of entry 0 give two reports of each kind, sorted by path.
        assertEquals(List.of(start, start, end, end), reports.paths(4));
    }

    @Test
    public void gdtShowsAPreloadedAdOnlyWhileUnshownAndUnexpired() {
        GameDef.videoConfigList = configs("gdt", "g0");
        GDTRewardVideo gdt = MainActivity.gdtRewardVideo;
        gdt.showRewardVideoAd(); // nothing loaded: only logged
        gdt.requestRewardVideoAd(0);
        // Runs the clock to one second short of RewardVideoAD.EXPIRE_MS; a preload alone must tell
        // the game nothing.
        idle(RewardVideoAD.EXPIRE_MS - 1000);
        assertEquals(1, logs("成功加载广告后再进行广告展示"));
        assertEquals(List.of(), js());
        gdt.showRewardVideoAd(); // one second left: dropped, reloaded, shown
        idle(RewardVideoAD.VIDEO_MS);
        assertEquals(UNTAPPED, js());

        idle(RewardVideoAD.EXPIRE_MS - 1001); // the ad preloaded on completion
        gdt.showRewardVideoAd();
        idle(0);
        gdt.showRewardVideoAd(); // already shown: dropped, reloaded, shown
        idle(0);
        assertEquals(1, logs("已过期"));
        assertEquals(1, logs("已经展示过"));
        // The last two plays reach only "show" because the looper runs for zero time rather than a
        // full video.
        assertEquals(List.of("show", "complete", "success", "show", "show"), js());
    }

    @Test
    public void requestedPlaybackFailsOverToTheNextEntryByChannelAndPreloadFailureOnlyDrops() throws Exception {
        // Entries with an empty code are the ones these tests expect to fail.
        GameDef.videoConfigList = configs("gdt", "", "kwai", "t1", "gdt", "g2");
        MainActivity.gdtRewardVideo.requestRewardVideoAd(0);
        // Both preloads target the failing entry; a preload failure only drops the ad, so the game
        // hears nothing.
        MainActivity.ttRewardVideo.requestRewardVideoAd(0);
        idle(0);
        assertEquals(List.of(), js());
        assertEquals("show", play(0, false).get(0)); // GDT fails, entry 1 goes to TT
        // Only entry 1 reports, because the failed entry 0 never started.
        assertEquals(List.of(report(START, "t1"), report(END, "t1", "kwai")), reports.paths(2));

        GameDef.videoConfigList = configs("kwai", "", "gdt", "g1");
        assertEquals("show", play(0, false).get(0)); // TT fails, entry 1 goes to GDT
        assertEquals(List.of(report(START, "g1"), report(END, "g1", "gdt")), reports.paths(2));
    }

    @Test
    public void failureAtTheLastEntrySwitchesToTheLocalList() throws Exception {
        List<ConfigBean> local = configs("gdt", "l0", "kwai", "l1", "kwai", "l2");
        GameDef.localConfigList = local;
        GameDef.videoConfigList = configs("kwai", "t0", "gdt", "");
        assertEquals(UNTAPPED, play(1, false)); // GDT fails at the last entry
        // assertSame checks that the field now holds the local list object itself.
        assertSame(local, GameDef.videoConfigList);

        startApp(); // again, with no ad preloaded
        GameDef.videoConfigList = configs("gdt", "g0", "kwai", "");
        assertEquals(UNTAPPED, play(1, false)); // TT fails at the last entry
        assertSame(local, GameDef.videoConfigList);
        // Both runs fail over to local entry 0, a GDT entry, so four reports with code l0 arrive.
        assertEquals(List.of(report(START, "l0"), report(START, "l0"), report(END, "l0", "gdt"), report(END, "l0", "gdt")),
                reports.paths(4));
    }

    /** The game asks for entry index; the player taps the ad while it plays, or not. Answers what the game was told. */
    private List<String> play(int index, boolean tap) {
        // Counts the log first, so only the callbacks from this call are returned.
        int before = js().size();
        MainActivity.showRewardedVideoAd(index);
        idle(0);
        // The tap callback is chosen by the requested entry's channel.
        if (tap && GameDef.videoConfigList.get(index).getChannel().equals(GameDef.GDT_VIDEO_CHANNEL)) {
            MainActivity.gdtRewardVideo.onADClick();
        } else if (tap) {
            MainActivity.ttRewardVideo.onAdVideoBarClick();
        }
        // Runs RewardVideoAD.VIDEO_MS of looper time so the playback can reach its later
        // callbacks.
        idle(RewardVideoAD.VIDEO_MS);
        return js().subList(before, js().size());
    }

    /** Entries from channel, code pairs. */
    private static List<ConfigBean> configs(String... channelsAndCodes) {
        List<ConfigBean> list = new ArrayList<>();
        for (int i = 0; i < channelsAndCodes.length; i += 2) {
            // Arguments come as channel then code, while ConfigBean takes the code first, hence
            // the swapped indices.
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
                // Keeps only the quoted argument, so "RunJS: showRewardedVideoAdBack('show')"
                // gives show.
                calls.add(item.msg.replaceAll(".*\\('(.*)'\\)", "$1"));
            }
        }
        return calls;
    }

    private static long logs(String text) {
        // Both ad handlers' messages are read from the MainActivity tag.
        return ShadowLog.getLogsForTag("MainActivity").stream().filter(item -> item.msg.contains(text)).count();
    }
}
