package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK's reward video; there is no ad server here. An ad loads when the
 * app id and the position id are set, else onError; it expires EXPIRE_MS after loading, on
 * SystemClock.elapsedRealtime. showAD marks it shown and plays it as a real ad does: show at
 * once, then complete and close after VIDEO_MS. Callbacks come on the main thread.
 */
public class RewardVideoAD {
    public static final long EXPIRE_MS = 30 * 60 * 1000;
    public static final long VIDEO_MS = 15 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onError(new AdError("no ad for app '" + appId + "' at position '" + posId + "'"));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + EXPIRE_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        handler.postDelayed(() -> {
            listener.onReward();
            listener.onVideoComplete();
            listener.onADClose();
        }, VIDEO_MS);
    }
}
