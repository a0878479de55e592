package com.zenmetix.cg.zjgzhcg.utils;

import android.app.ActivityManager;
import android.content.Context;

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
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
