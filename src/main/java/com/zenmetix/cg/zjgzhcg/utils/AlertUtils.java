/*
 * Builds, shows and returns an AlertDialog in one call; returning it lets the caller dismiss it
 * later.
 */
package com.zenmetix.cg.zjgzhcg.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * 弹框工具
 */
public class AlertUtils {

    /**
     * 版本更新提示：确定调用 listener，取消只关闭弹框。
     */
    public static AlertDialog updateAlert(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        // A null listener still closes the dialog when its button is tapped, and that is all the
        // cancel button does.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return dialog;
    }
}
