/*
 * Loads and shows the non-GDT rewarded video for one entry of GameDef.videoConfigList and passes
 * its life cycle to the game through ConchJNI.RunJS and to the event server. The request and show
 * calls share mIndex and loadType with the asynchronous listener callbacks, which read both when a
 * load finishes or fails. A completed video makes MainActivity preload entry 0 on whichever
 * handler that entry's channel selects.
 */
package demo;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import demo.net.ReportUtil;

import layaair.game.browser.ConchJNI;

/**
 * 穿山甲激励视频，规则同 GDTRewardVideo
 */
public class TTRewardVideo implements TTRewardVideoAd.Listener {

    private TTRewardVideoAd ttRewardVideoAd;
    private boolean isClick = false;//视频播放时是否点击
    private int mIndex = 0;
    private int loadType = 0;// 0 预加载 ；1 播放广告

    /**
     * 只预加载，加载完成后等 showRewardVideoAd 再展示
     */
    public void requestRewardVideoAd(int index) {
        mIndex = index;
        loadType = 0;
        // An ad already held is not cleared here; onRewardVideoAdLoad replaces it when the new
        // load arrives.
        TTRewardVideoAd.loadRewardVideoAd(GameDef.ttAppId, GameDef.videoConfigList.get(index).getCode(), this);
    }

    public void showRewardVideoAd(int index) {
        mIndex = index;
        if (ttRewardVideoAd != null) {
            isClick = false;
            ttRewardVideoAd.show();
            ttRewardVideoAd = null;//每条广告只展示一次
        } else {
            Log.d("MainActivity", "ttRewardVideo load " + mIndex);
            loadType = 1;//加载完成后展示
            TTRewardVideoAd.loadRewardVideoAd(GameDef.ttAppId, GameDef.videoConfigList.get(index).getCode(), this);
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Log.d("MainActivity", "穿山甲预加载完成");
        ttRewardVideoAd = ad;
        if (loadType == 1) {
            // Re-enters showRewardVideoAd, which now finds the ad and shows it; loadType stays 1
            // until the next requestRewardVideoAd call.
            showRewardVideoAd(mIndex);
        }
    }

    @Override
    public void onError(int code, String message) {
        Log.d("MainActivity", "ttRewardVideo error " + code + " " + message + "~~~~~~~" + mIndex);
        ttRewardVideoAd = null;
        // 同 GDTRewardVideo.onError：只有播放请求失败才轮询下一条
        if (loadType == 1) {
            // Passing the failed index lets MainActivity try the next entry, which may belong to
            // the other channel.
            MainActivity.showNextRewardedVideoAd(mIndex);
        }
    }

    @Override
    public void onAdShow() {
        Log.d("MainActivity", "ttRewardVideo show");
        // Reads whichever list is current, so after a failover the code comes from the local list.
        ReportUtil.reportEvent(GameDef.EVENT_Video_Start, GameDef.videoConfigList.get(mIndex).getCode());
        ConchJNI.RunJS("showRewardedVideoAdBack('show')");
    }

    @Override
    public void onAdVideoBarClick() {
        isClick = true;
    }

    @Override
    public void onVideoComplete() {
        ReportUtil.reportEvent(GameDef.EVENT_Video_End, GameDef.videoConfigList.get(mIndex).getCode(), GameDef.videoConfigList.get(mIndex).getChannel());
        ConchJNI.RunJS("showRewardedVideoAdBack('complete')");

        MainActivity.requestRewardedVideoAd(0);// 预加载
    }

    @Override
    public void onAdClose() {
        // isClick is reset each time show starts, so only a click during this playback adds
        // "&click".
        ConchJNI.RunJS(isClick ? "showRewardedVideoAdBack('success&click')" : "showRewardedVideoAdBack('success')");
    }
}
