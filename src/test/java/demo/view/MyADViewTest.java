/*
 * Exercises the promoted-game view and DownloadMgr under Robolectric against LocalServer, which
 * serves pictures, APKs and reports. setUp points external storage at a single temporary folder
 * for the whole run, starts MainActivity and makes a fresh MyADView its content. One path follows
 * a click to launching an installed game. Another downloads a missing game once and opens the APK
 * through the FileProvider for install. The remaining tests cover an empty link, a file already
 * present, unmounted storage and a download that breaks off.
 */
package demo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.qm.hbcy.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import demo.LocalServer;
import demo.MainActivity;
import demo.bean.GameBean;
import demo.utils.DownloadMgr;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class MyADViewTest {
    /** One folder for the whole run, as on a device: FileProvider keeps the root that it first saw. */
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "storage-" + ProcessHandle.current().pid());
    @Rule
    public final LocalServer server = new LocalServer();
    private MainActivity activity;
    private MyADView view;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // Downloads need mounted storage; one test unmounts it to check the skip.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = new MyADView(activity);
        activity.setContentView(view);
    }

    @Test
    public void setAdDataLoadsThePictureWithGlide() throws Exception {
        Buffer png = new Buffer();
        // A real 4x4 PNG is encoded so the image decoder gets valid data and produces a drawable.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png.outputStream());
        server.responses.put("/pic.png", new MockResponse().setBody(png));
        view.setAdData(game("http://127.0.0.1/none.apk"));
        ImageView picture = view.findViewById(R.id.iv_ad);
        // The picture loads off the main thread, so waitFor keeps idling the looper until the
        // drawable is set.
        waitFor(picture::getDrawable);
        assertEquals("/pic.png", server.server.takeRequest().getPath());
    }

    @Test
    public void clickOnAnInstalledGameReportsAndOpensIt() throws Exception {
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        // The launcher filter makes the package count as installed and gives it a launch intent.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(DownloadMgr.getInstance().checkIsInstall(activity, "com.other.game"));
        assertFalse(DownloadMgr.getInstance().checkIsInstall(activity, "com.missing.game"));

        view.setAdData(game("http://127.0.0.1/none.apk"));
        view.findViewById(R.id.cl_ad).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        // The click sends one report whose second value is the game id 7.
        assertEquals(List.of(LocalServer.report("1504", "2", "7")), server.paths(1));
    }

    @Test
    public void clickOnAMissingGameDownloadsItOnceThenInstallsIt() throws Exception {
        // Sending 1024 bytes every 300 ms stretches the 8192-byte body over about 2.4 seconds, so
        // the second click lands mid-download.
        server.responses.put("/game.apk", new MockResponse().setBody(new Buffer().write(new byte[8192]))
                .throttleBody(1024, 300, TimeUnit.MILLISECONDS));
        // The surrounding spaces check that the link is trimmed before the download starts.
        view.setAdData(game(" " + server.server.url("/game.apk") + " "));
        Locale.setDefault(Locale.GERMANY); // formats progress with a decimal comma
        view.findViewById(R.id.cl_ad).performClick();
        assertEquals("开始下载~", ShadowToast.getTextOfLatestToast());
        for (long until = System.currentTimeMillis() + 1000; System.currentTimeMillis() < until; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // progress comes in
        }
        view.findViewById(R.id.cl_ad).performClick();
        // A second click during the download only shows this toast; the request count of four
        // below confirms that no second download started.
        assertEquals("正在下载中哦~", ShadowToast.getTextOfLatestToast());

        // The install intent is started once the background download finishes, so the test polls
        // for it.
        Intent install = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The space in the game name becomes %20 in the content URI, and the file sits in the
        // wptcc folder under external storage.
        assertEquals("content://com.qm.hbcy.fileprovider/wptcc/Other%20Game.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(8192, new File(STORAGE, "wptcc/Other Game.apk").length());
        String report = LocalServer.report("1504", "2", "7");
        // Two reports, one per click, then the APK and the picture, sorted by path.
        assertEquals(List.of(report, report, "/game.apk", "/pic.png"), server.paths(4));
        assertEquals(4, server.server.getRequestCount());
    }

    @Test
    public void downloadSkipsAnEmptyLinkOrMissingStorageAndInstallsAFileAlreadyThere() throws Exception {
        List<Float> progress = new ArrayList<>();
        DownloadMgr.OnProgressListener listener = new DownloadMgr.OnProgressListener() {
            @Override
            public void onProgress(float p) {
                progress.add(p);
            }

            @Override
            public void onFail() {
                progress.add(-1f);
            }
        };
        // An empty link is only logged under DownloadMgr and calls neither listener method, as the
        // progress list below shows.
        DownloadMgr.getInstance().downloadByHttp(activity, "", "com.other.game", "Old", listener);
        assertEquals(1, ShadowLog.getLogsForTag("DownloadMgr").size());

        File old = new File(STORAGE, "wptcc/Old.apk");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        // A file already saved under the game name is opened for install at once, with progress 0
        // then 1 and no request.
        DownloadMgr.getInstance().downloadByHttp(activity, "127.0.0.1/old.apk", "com.other.game", "Old", listener);
        assertEquals(List.of(0f, 1f), progress);
        assertEquals("content://com.qm.hbcy.fileprovider/wptcc/Old.apk", shadowOf(activity).getNextStartedActivity().getData().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, nothing is started.
        DownloadMgr.getInstance().downloadByHttp(activity, "127.0.0.1/old.apk", "com.other.game", "Old", listener);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // None of the three calls reached the server.
        assertEquals(0, server.server.getRequestCount());
    }

    @Test
    public void downloadBrokenOffRetriesOnceAsHttpsThenTellsTheGameAndTheViewAndKeepsNoPart() throws Exception {
        server.responses.put("/gone.apk", new MockResponse().setBody(new Buffer().write(new byte[8192]))
                .throttleBody(1024, 300, TimeUnit.MILLISECONDS));
        String port = ":" + server.server.getPort();
        // The apostrophe in the package name checks that it is escaped in the downloadFail
        // JavaScript call.
        view.setAdData(new GameBean(7, "Gone", "it's", server.server.url("/gone.apk").toString(), ""));
        view.findViewById(R.id.cl_ad).performClick();
        for (long until = System.currentTimeMillis() + 1000; System.currentTimeMillis() < until; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // progress comes in
        }
        server.server.shutdown(); // breaks the download off
        // downloadFail arrives only after the https retry has also failed, so waiting for it
        // covers both attempts.
        waitFor(() -> ShadowLog.getLogsForTag("ConchJNI").stream()
                .filter(item -> item.msg.equals("RunJS: downloadFail('it\\'s')")).findFirst().orElse(null));
        List<String> errors = ShadowLog.getLogsForTag("DownloadMgr").stream()
                .map(item -> item.msg).filter(msg -> msg.startsWith("onError")).collect(Collectors.toList());
        // The first error comes from the broken http transfer, the second from the https retry.
        assertEquals(2, errors.size());
        assertTrue(errors.get(1), errors.get(1).contains(port)); // the https retry went to the same host
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No partial file remains under the game name.
        assertFalse(new File(STORAGE, "wptcc/Gone.apk").exists());
        view.findViewById(R.id.cl_ad).performClick();
        // The failed download no longer counts as running, so a new click starts again.
        assertEquals("开始下载~", ShadowToast.getTextOfLatestToast());
    }

    private GameBean game(String link) {
        return new GameBean(7, "Other Game", "com.other.game", link, server.server.url("/pic.png").toString());
    }

    /** Runs the main looper until the answer is there. */
    private static <T> T waitFor(Supplier<T> answer) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each time
        // because background work posts its results there.
        for (int i = 0; i < 250; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = answer.get();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }
}
