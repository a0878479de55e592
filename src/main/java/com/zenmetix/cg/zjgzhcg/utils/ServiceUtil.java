/*
 * Two helpers for the app's services: a scan of running services by class name, and a foreground
 * start. The foreground start creates a low-importance channel on Android O and later, then posts
 * an ongoing notification titled with the app name.
 */
package com.zenmetix.cg.zjgzhcg.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenmetix.cg.zjgzhcg.R;

/**
 * 服务工具
 */
public class ServiceUtil {

    /**
     * 本应用中类名为 className 的服务是否在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compared with the component's full class name, so className must include the
            // package.
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 以常驻通知（通知渠道 name）把服务转到前台
     */
    public static void startForeground(Service service, int id, String name, int icon) {
        // Gives each service class its own channel, named by its simple name; creating an existing
        // channel again does not duplicate it.
        String channelId = service.getClass().getSimpleName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // The notification text appends 运行中 to name, so 定位服务 becomes 定位服务运行中.
        service.startForeground(id, new NotificationCompat.Builder(service, channelId)
                .setSmallIcon(icon)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(name + "运行中")
                .setOngoing(true)
                .build());
    }
}
