/*
 * Downloads the file named by the "downloadUrl" extra into update.apk in the app's files directory
 * and reports each step as an UpdateAppMessage on EventBus. Each start request spawns its own
 * thread, which runs download and then stops the service for that startId. On success the states
 * arrive as 0, then one 1 per read, then 2, then 3 with the file path.
 */
package com.zenmetix.cg.zjgzhcg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本安装包：用 "downloadUrl" 启动，在子线程里下载到 files/update.apk，
 * 通过 UpdateAppMessage 通知进度（0 开始、1 进度、2 完成、3 安装），完成后自行停止。
 */
public class DownloadAppService extends Service {

    private static final String TAG = "DownloadAppService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A missing intent or extra gives a null url, which makes building the Request throw
        // inside download, so the only result is a log line.
        final String url = intent == null ? null : intent.getStringExtra("downloadUrl");
        new Thread() {
            @Override
            public void run() {
                download(url);
                // stopSelf(startId) stops the service only if no newer start arrived in the
                // meantime, so an overlapping download keeps it alive.
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void download(String url) {
        File file = new File(getFilesDir(), "update.apk");
        // Set once state 0 is posted, so a failure after that still sends 2 to close what state 0
        // opened.
        boolean started = false;
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Log.e(TAG, "download failed: " + response.code());
                    // An HTTP error status returns before state 0, so no message is posted at all.
                    return;
                }
                UpdateAppMessage start = new UpdateAppMessage(0);
                // contentLength is -1 when the response gives no length, and receivers get that
                // value unchanged.
                start.max = (int) body.contentLength();
                EventBus.getDefault().post(start);
                started = true;
                int progress = 0;
                try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        // Cumulative: reads of 8192 and then 3000 bytes post 8192 and then 11192.
                        progress += len;
                        UpdateAppMessage msg = new UpdateAppMessage(1);
                        msg.progress = progress;
                        EventBus.getDefault().post(msg);
                    }
                }
            }
        } catch (Exception e) {
            // 地址为空、不合法或连不上：不安装；已弹出的进度框关掉
            Log.e(TAG, "download failed", e);
            if (started) {
                EventBus.getDefault().post(new UpdateAppMessage(2));
            }
            return;
        }
        // Reached only when every read and write finished without an exception, so on this path 3
        // follows 2 with the complete file.
        EventBus.getDefault().post(new UpdateAppMessage(2));
        UpdateAppMessage install = new UpdateAppMessage(3);
        install.filePath = file.getAbsolutePath();
        EventBus.getDefault().post(install);
    }
}
