/*
 * Keeps a static Vibrator taken from the last context passed to getInstance. closeVibrate cancels
 * it, and does nothing if getInstance never ran.
 */
package com.zenmetix.cg.zjgzhcg.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 工具类：来电震动的关闭。
 */
public class ToolUtils {

    /**
     * Holds no state; the returned object only gives access to the static members.
     */
    private static final ToolUtils instance = new ToolUtils();
    private static Vibrator vibrator;

    /**
     * 取传入 context 的震动服务，供 closeVibrate 使用。
     */
    public static ToolUtils getInstance(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return instance;
    }

    /**
     * 停止震动
     */
    public static void closeVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
