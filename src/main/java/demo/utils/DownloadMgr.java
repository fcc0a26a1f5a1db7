/*
 * Downloads an APK from a URL into a fixed folder on external storage and hands the finished file
 * to the system package installer. downloadByHttp is the entry point. It reuses a file that is
 * already saved, otherwise fetches it with OkHttpUtils, and on failure falls back once to
 * downloadByHttps. That method forces an https URL and, if it also fails, tells the JavaScript
 * side through ConchJNI and calls the listener's onFail. Both paths report progress through
 * OnProgressListener, throttled by the shared time field, and end in installNormal, while
 * checkIsInstall separately tests whether a package is present on the device.
 */
package demo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import layaair.game.browser.ConchJNI;

import okhttp3.Call;

/**
 * 下载管理类
 */
public class DownloadMgr {

    private static final String TAG = "DownloadMgr";

    /**
     * Created eagerly as the only instance, so every download running at once shares the same time
     * field and therefore the same 500 ms progress throttle.
     */
    private static final DownloadMgr ourInstance = new DownloadMgr();

    public static DownloadMgr getInstance() {
        return ourInstance;
    }

    private DownloadMgr() {
    }

    /**
     * 下载保存目录
     */
    private static String downloadUpdateApkFilePath;
    /**
     * 下载存放地
     */
    private static final String FOLDER_NAME = "wptcc";

    /**
     * Time of the last progress report sent to any listener; it starts at construction time, so a
     * download's first report comes only once 500 ms have passed since the previous report or
     * since the instance was created.
     */
    private long time = System.currentTimeMillis();

    private OnProgressListener onProgressListener;

    public void downloadByHttp(final Context context, final String apkUrl, final String pkgName, final String apkName, final OnProgressListener onProgressListener) {
        // Returns without any listener callback when apkUrl is empty or storage is not mounted, so
        // a caller waiting for progress or onFail hears nothing in those cases.
        if (TextUtils.isEmpty(apkUrl)) {
            Log.e(TAG, "请配置下载链接！！！");
            return;
        }
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            // The target path is rebuilt on every call from the external storage root plus
            // FOLDER_NAME, and the file name is apkName with ".apk" appended.
            downloadUpdateApkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + FOLDER_NAME;
            File file = new File(downloadUpdateApkFilePath+ "/" + apkName + ".apk");
            Log.e(TAG, "file path:" + downloadUpdateApkFilePath + "/" + apkName + ".apk");
            // Any existing file with that name counts as a finished download; the 0 then 1
            // progress pair lets a listener that tracks a busy state switch it on and off again
            // before the installer opens.
            if (file.isFile()) {
                Log.e(TAG, "file is exist");
                onProgressListener.onProgress(0);
                onProgressListener.onProgress(1);
                installNormal(context, file.getAbsolutePath());
                return;
            } else {
                String url = apkUrl;
                if (!apkUrl.contains("https://") && !apkUrl.contains("http://")) {
                    url = "https://" + apkUrl;
                }
                Log.d(TAG, url);
                OkHttpUtils
                        .get()
                        .url(url)
                        .build()
                        .execute(new FileCallBack(downloadUpdateApkFilePath, apkName + ".apk") {

                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                // Progress is rounded to two decimals before it is reported, e.g.
                                // 0.4567 is sent as 0.46, and 0.996 already arrives as 1.0.
                                DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                                String p = decimalFormat.format(progress);//format 返回的是字符串
                                // Sends at most one report per 500 ms and drops the values in
                                // between; completion is signalled separately in onResponse with
                                // exactly 1.
                                if (System.currentTimeMillis() - time > 500) {
                                    onProgressListener.onProgress(Float.valueOf(p));
                                    time = System.currentTimeMillis();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e(TAG, "onError :" + e.getMessage());
                                file.delete();//删掉下了一半的文件，免得当成完整安装包
                                // A failed first attempt is retried once over HTTPS with the same
                                // arguments; only that second attempt reports failure to the
                                // listener.
                                downloadByHttps(context, apkUrl, pkgName, apkName, onProgressListener);
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                Log.e(TAG, "onResponse :" + response.getAbsolutePath());
                                // FileCallBack hands over the saved file; progress 1 tells the
                                // listener the download has ended and is sent before the installer
                                // intent.
                                onProgressListener.onProgress(1);
                                installNormal(context, response.getAbsolutePath());
                            }
                        });
            }
        } else {
            Log.e(TAG, "没有SD卡");
        }
    }

    /**
     * Second attempt used after downloadByHttp fails, also callable directly; unlike
     * downloadByHttp it sends only progress 1 when the file already exists.
     */
    public void downloadByHttps(final Context context, String apkUrl, final String pkgName, String apkName, final OnProgressListener onProgressListener) {
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            downloadUpdateApkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + FOLDER_NAME;
            File file = new File(downloadUpdateApkFilePath + "/" + apkName + ".apk");
            Log.e(TAG, "file path:" + downloadUpdateApkFilePath + "/" + apkName + ".apk");
            if (file.isFile()) {
                Log.e(TAG, "file is exist");
                onProgressListener.onProgress(1);
                installNormal(context, file.getAbsolutePath());
                return;
            } else {
                OkHttpUtils
                        .get()
                        .url("https://" + apkUrl.replaceFirst("^https?://", ""))
                        .build()
                        .execute(new FileCallBack(downloadUpdateApkFilePath, apkName + ".apk") {

                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                                String p = decimalFormat.format(progress);//format 返回的是字符串
                                if (System.currentTimeMillis() - time > 500) {
                                    onProgressListener.onProgress(Float.valueOf(p));
                                    time = System.currentTimeMillis();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e(TAG, "onError :" + e.getMessage());
                                file.delete();//删掉下了一半的文件，免得当成完整安装包
                                // Notifies the game script by evaluating downloadFail('<pkgName>')
                                // through ConchJNI before calling the Java listener.
                                ConchJNI.RunJS("downloadFail('" + escapeJs(pkgName) + "')");
                                onProgressListener.onFail();
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                Log.e(TAG, "onResponse :" + response.getAbsolutePath());
                                onProgressListener.onProgress(1);
                                installNormal(context, response.getAbsolutePath());
                            }
                        });
            }
        } else {
            Log.e(TAG, "没有SD卡");
        }
    }

    // 转义后放入单引号 JS 字符串，避免注入
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: it's becomes it\'s. A null value becomes the text null through
        // String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 适配7.0
     * 普通安装apk
     */
    public static void installNormal(Context context, String fileSavePath) {
        // Opening the APK with the package-archive MIME type lets the system installer handle it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(fileSavePath);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Below API 24 the installer accepts the plain file URI.
            i.setDataAndType(Uri.fromFile(new File(fileSavePath)), "application/vnd.android.package-archive");
        }
        context.startActivity(i);
    }

    /**
     * onProgress receives values from 0 to 1, where 1 means the download is done; onFail is called
     * only after the HTTPS attempt fails.
     */
    public interface OnProgressListener {
        void onProgress(float progress);

        void onFail();
    }

    //校验包是否存在
    public boolean checkIsInstall(Context context, String pkname){
        // getPackageInfo throws NameNotFoundException for an unknown package, and the catch leaves
        // packageInfo null, so the method returns true only when the package is found.
        PackageInfo packageInfo = null;
        try {
            packageInfo =context.getPackageManager().getPackageInfo(pkname,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null){
            return false;
        }else {
            return true;
        }

    }
}
