/*
 * Loads and plays one rewarded video ad through the ad SDK and reports what happens back to the
 * game's script layer via ConchJNI.RunJS calls to showRewardedVideoAdBack. The ad unit is picked
 * by index from GameDef.videoConfigList, and that index stays in mIndex for later callbacks and
 * reports. loadType tells onADLoad whether to play right away (1, set by showRewardVideo) or only
 * keep the loaded ad (0, set by requestRewardVideoAd). An ad that has expired or already been
 * shown is dropped and reloaded in play mode.
 */
package demo;

import android.os.SystemClock;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import demo.net.ReportUtil;

import layaair.game.browser.ConchJNI;

public class GDTRewardVideo implements RewardVideoADListener {

    private RewardVideoAD rewardVideoAD;
    private boolean isClick = false;//视频播放时是否点击
    private int mIndex = 0;
    /**
     * Read by onADLoad and onError, so it must match the request that is in flight.
     */
    private int loadType = 0;// 0 预加载 ；1 播放广告
    public MainActivity activity;

    public GDTRewardVideo(MainActivity activity) {
        this.activity = activity;
    }


    public void requestRewardVideoAd(int index) {
        mIndex = index;
        // Throws if index is outside videoConfigList.
        rewardVideoAD = new RewardVideoAD(activity, GameDef.GDT_APPID,GameDef.videoConfigList.get(index).getCode(), this);
        rewardVideoAD.loadAD();//素材加载成功后回调onADLoad()方法
        loadType = 0;
    }

    public void showRewardVideoAd() {
        Log.d("MainActivity","广点通视频" +rewardVideoAD);
        if (rewardVideoAD != null) {
            if (!rewardVideoAD.hasShown()) { //此条广告未展示
                // For example, with an expire timestamp of 50000 ms the ad plays only while
                // elapsedRealtime is below 49000.
                long delta = 1000; //广告过期时间留1秒余量
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {//广告未过期，展示广告
                    isClick = false;
                    rewardVideoAD.showAD();
                } else {
                    Log.e("MainActivity","激励视频广告已过期，请再次请求广告后进行广告展示！");
                    // Clearing the field first makes showRewardVideo take its load branch instead
                    // of calling back here in a loop.
                    rewardVideoAD = null;
                    // Starts a new load with loadType 1, so onADLoad plays the fresh ad.
                    showRewardVideo(mIndex);
                }
            } else {
                Log.e("MainActivity","此条广告已经展示过，请再次请求广告后进行广告展示！");
                rewardVideoAD = null;
                showRewardVideo(mIndex);
            }
        } else {
            Log.e("MainActivity","成功加载广告后再进行广告展示");
        }
    }

    public void showRewardVideo(int index) {
        mIndex = index;
        if (rewardVideoAD!= null){
            showRewardVideoAd();
        }else {
            Log.d("MainActivity","showRewardVideo"+mIndex);
            rewardVideoAD = new RewardVideoAD(activity, GameDef.GDT_APPID,GameDef.videoConfigList.get(mIndex).getCode(), this);
            rewardVideoAD.loadAD();//素材加载成功后回调onADLoad()方法
            loadType = 1;
        }
    }

    @Override
    public void onADLoad() {
        Log.d("MainActivity","预加载完成");
        // A preload (loadType 0) keeps the ad for a later showRewardVideo call.
        if (loadType == 1) {
            showRewardVideo(mIndex);
        }
    }

    @Override
    public void onVideoCached() {

    }


    @Override
    public void onADShow() {
        Log.d("MainActivity", "rewardVideoAd show");
        ReportUtil.reportEvent(GameDef.EVENT_Video_Start,GameDef.videoConfigList.get(mIndex).getCode());
        ConchJNI.RunJS("showRewardedVideoAdBack('show')");// 广告开始展示
    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward() {

    }

    @Override
    public void onADClick() {
        // 回调函数，点击广告条会触发此回调函数
        Log.d("MainActivity", "rewardVideoAd bar click");
        // Reset in showRewardVideoAd before each play; onADClose reads it to pick the result
        // string.
        isClick = true;
    }

    @Override
    public void onVideoComplete() {
        ReportUtil.reportEvent(GameDef.EVENT_Video_End,GameDef.videoConfigList.get(mIndex).getCode(),GameDef.videoConfigList.get(mIndex).getChannel());
        Log.d("MainActivity", "rewardVideoAd complete");
        ConchJNI.RunJS("showRewardedVideoAdBack('complete')");

        // Asks MainActivity to load entry 0 ahead of the next play.
        MainActivity.requestRewardedVideoAd(0);// 预加载
    }

    @Override
    public void onADClose() {
        Log.d("MainActivity", "rewardVideoAd close");
        if (isClick){
            ConchJNI.RunJS("showRewardedVideoAdBack('success&click')");
        }else{
            ConchJNI.RunJS("showRewardedVideoAdBack('success')");
        }
    }

    @Override
    public void onError(AdError adError) {
        Log.d("MainActivity","rewardVideoAd error"+adError.getErrorMsg() + "~~~~~~~" +mIndex);
        // After a play request fails, MainActivity.showNextRewardedVideoAd gets the failing index.
        // A failed preload only clears the ad.
        rewardVideoAD = null;
        if (loadType == 1) {
            MainActivity.showNextRewardedVideoAd(mIndex);
        }
    }
}
