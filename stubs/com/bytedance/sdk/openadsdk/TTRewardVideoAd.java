package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the TT (Pangle) ad SDK's reward video, just what TTRewardVideo calls; there is no
 * ad server here. An ad loads when the app id and the code id are set, else onError; show plays
 * it as a real ad does: show at once, then complete and close after VIDEO_MS. Callbacks come on
 * the main thread. onAdVideoBarClick is the user's tap on the ad, which only a person makes.
 */
public class TTRewardVideoAd {
    public static final long VIDEO_MS = 15 * 1000;

    public interface Listener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onError(int code, String message);

        void onAdShow();

        void onAdVideoBarClick();

        void onVideoComplete();

        void onAdClose();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    private TTRewardVideoAd(Listener listener) {
        this.listener = listener;
    }

    public static void loadRewardVideoAd(final String appId, final String codeId, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(codeId)) {
                listener.onError(40001, "no ad for app '" + appId + "' at code '" + codeId + "'");
            } else {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(listener));
            }
        });
    }

    public void show() {
        handler.post(listener::onAdShow);
        handler.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onAdClose();
        }, VIDEO_MS);
    }
}
