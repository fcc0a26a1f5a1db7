/*
 * Sends today's accumulated online total for the current game and local user to the report server
 * as a GET request, reading the total from SPManager's per-day key, and only logs the outcome.
 */
package com.talretia.game.mpsdk.utils;

import android.util.Log;

public class Statistic {
    /** 上报服务器地址，ReportUtil 也用它 */
    public static String REPORT_DOMAIN = "https://report.example";
    private static final String TAG = "Statistic";


    public static void reportOnlineTime() {
        String gameId = MpsdkNativeUtils.getGameId();
        String openId = MpsdkNativeUtils.getLocalOpenId();
        // Nothing is sent when either id is null or empty.
        if (gameId == null || gameId.isEmpty()  || openId == null || openId.isEmpty()) {
            return;
        }
        // Kept final so the anonymous callback can log the value that was sent.
        final long totalTime = SPManager.getInstance().getPerDayOnlineTotalTime();
        StringBuffer urlSb = new StringBuffer(REPORT_DOMAIN)
                .append("/OnlineTimeReport/data/report.action?")
                .append("gameId=").append(gameId)
                .append("&")
                .append("openId=").append(openId)
                .append("&")
                .append("pastTime=").append(totalTime);

        Log.i(TAG, "mpsdk--online---gameId: " + gameId + ", openId = " + openId + ", totalTime = " + totalTime);

        // Both callbacks only log; a failed report is not retried and the stored total is left as
        // it is.
        HttpUtil.get(urlSb.toString(), new HttpUtil.OnRequestCallBack() {
            @Override
            public void onSuccess(String resp) {
                Log.i(TAG, "mpsdk--online--上报在线时长成功；totaltime=" + totalTime);
            }

            @Override
            public void onError(String error) {
                Log.i(TAG, "mpsdk--online--上报在线时长失败，error=" + error);
            }
        });
    }
}
