/*
 * Hosts the game engine and routes the game's rewarded-video requests to one of two ad handlers,
 * chosen by each config entry's channel. onCreate sets the package type, initialises the default
 * preferences and creates both handlers before starting the engine, so the static ad methods
 * depend on onCreate having run. A failed playback moves forward through GameDef.videoConfigList
 * and falls back to GameDef.localConfigList after the last entry. Each resume and pause pair adds
 * the time spent in the foreground to today's online total and reports it.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.talretia.game.mpsdk.utils.SPManager;
import com.talretia.game.mpsdk.utils.Statistic;

import demo.utils.ParamMgr;

import layaair.game.browser.GameEngine;

public class MainActivity extends Activity {
    /**
     * Static so that the static methods called from JS can reach the handlers; each onCreate
     * replaces them.
     */
    public static GDTRewardVideo gdtRewardVideo;
    public static TTRewardVideo ttRewardVideo;

    private long resumeTime;//回到前台的时刻

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-applying the current type makes ParamMgr refill GameDef, including hotUrl, before
        // hotUrl is read below.
        ParamMgr.getInstance().setPkgType(ParamMgr.getInstance().getPkgType());
        SPManager.getInstance().init(this, null);
        gdtRewardVideo = new GDTRewardVideo(this);
        ttRewardVideo = new TTRewardVideo();
        setContentView(GameEngine.start(this, GameDef.hotUrl));
    }

    /**
     * JS 调用：播放第 index 条视频广告，按渠道选择广点通或穿山甲
     */
    public static void showRewardedVideoAd(int index) {
        // Any channel other than GDT_VIDEO_CHANNEL goes to TTRewardVideo.
        if (GameDef.videoConfigList.get(index).getChannel().equals(GameDef.GDT_VIDEO_CHANNEL))
            gdtRewardVideo.showRewardVideo(index);
        else
            ttRewardVideo.showRewardVideoAd(index);
    }

    /**
     * 预加载第 index 条视频广告，按渠道选择广点通或穿山甲
     */
    public static void requestRewardedVideoAd(int index) {
        if (GameDef.videoConfigList.get(index).getChannel().equals(GameDef.GDT_VIDEO_CHANNEL))
            gdtRewardVideo.requestRewardVideoAd(index);
        else
            ttRewardVideo.requestRewardVideoAd(index);
    }

    /**
     * 第 index 条播放失败后播下一条；轮询到末尾后改用本地配置，从它的第0条起
     */
    public static void showNextRewardedVideoAd(int index) {
        // With three entries, a failure at index 2 sets index to -1 and swaps in the local list,
        // so the next attempt is local entry 0; the swap lasts for all later calls.
        if (index == GameDef.videoConfigList.size() - 1) {//轮询到末尾后改用本地配置
            index = -1;//自增后从0开始
            GameDef.videoConfigList = GameDef.localConfigList;
        }
        index++;
        Log.d("MainActivity", GameDef.videoConfigList.get(index).toString());
        showRewardedVideoAd(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在线时长，单位秒
        SPManager.getInstance().putPerDayOnlineTotalTime((SystemClock.elapsedRealtime() - resumeTime) / 1000);
        Statistic.reportOnlineTime();
    }
}
