/*
 * Streams a successful body into destFileDir/destFileName, posting progress after each read and
 * then the file to the main thread; a non-2xx status or I/O failure goes to onError.
 */
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' file callback: writes a download into destFileDir/destFileName and
 * calls inProgress, then onResponse or onError, on the main thread.
 */
public abstract class FileCallBack {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    /** Called on OkHttp's thread with the server's answer. */
    public void saveFile(Call call, Response response) {
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code());
            }
            File dir = new File(destFileDir);
            dir.mkdirs();
            final File file = new File(dir, destFileName);
            final long total = r.body().contentLength();
            try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    final float progress = done * 1f / total;
                    handler.post(() -> inProgress(progress, total, 0));
                }
            }
            handler.post(() -> onResponse(file, 0));
        } catch (IOException e) {
            deliverError(call, e);
        }
    }

    /** Called on OkHttp's thread when the download fails. */
    public void deliverError(final Call call, final Exception e) {
        // Every callback gets id 0 here, while okhttputils passes the id set on the request.
        handler.post(() -> onError(call, e, 0));
    }
}
