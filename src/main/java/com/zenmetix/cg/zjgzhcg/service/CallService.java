/*
 * Runs as a foreground service with an ongoing low-importance notification. Callers use the static
 * start and stop methods; onCreate posts the notification through ServiceUtil, and onDestroy takes
 * it down.
 */
package com.zenmetix.cg.zjgzhcg.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.zenmetix.cg.zjgzhcg.utils.ServiceUtil;

/**
 * 通话服务：登录 IM 后在前台运行，使来电能送达；退出登录时停止。
 */
public class CallService extends Service {

    /**
     * Differs from LocationService's 1002, so both notifications can show at the same time.
     */
    private static final int NOTIFICATION_ID = 1001;

    public static void start(Context context) {
        // startForegroundService requires the service to call startForeground shortly after it is
        // created, which onCreate does.
        ContextCompat.startForegroundService(context, new Intent(context, CallService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, CallService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceUtil.startForeground(this, NOTIFICATION_ID, "通话服务", android.R.drawable.sym_action_call);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, so onCreate runs again and
        // posts the notification again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
