/*
 * Builds one GET URL per event under Statistic.REPORT_DOMAIN, read at each call, and sends it
 * through HttpUtil. The outcome is only logged; nothing is retried and the caller is not told.
 */
package demo.net;

import android.net.Uri;
import android.util.Log;

import com.talretia.game.mpsdk.utils.HttpUtil;
import com.talretia.game.mpsdk.utils.Statistic;

/**
 * 事件上报
 */
public class ReportUtil {
    private static final String TAG = "ReportUtil";

    /**
     * @param values 事件的一到两个参数，依次作为 value1、value2 上报
     */
    public static void reportEvent(final String eventId, String... values) {
        StringBuilder urlSb = new StringBuilder(Statistic.REPORT_DOMAIN)
                .append("/EventReport/data/report.action?")
                .append("eventId=").append(Uri.encode(eventId));
        // Values are encoded and numbered from 1, so reportEvent("e", "a", "b") gives
        // eventId=e&value1=a&value2=b; with no values only eventId is sent.
        for (int i = 0; i < values.length; i++) {
            urlSb.append("&value").append(i + 1).append("=").append(Uri.encode(values[i]));
        }
        HttpUtil.get(urlSb.toString(), new HttpUtil.OnRequestCallBack() {
            @Override
            public void onSuccess(String resp) {
                Log.i(TAG, "上报事件成功：" + eventId);
            }

            @Override
            public void onError(String error) {
                Log.i(TAG, "上报事件失败：" + eventId + ", error=" + error);
            }
        });
    }
}
