/*
 * Two prompts for permission denials, both built as AlertDialogs on the given activity. One opens
 * this app's page in system settings. The other requests the same permissions again with the
 * caller's request code, so the answer returns through the activity's onRequestPermissionsResult.
 * Cancel only closes the dialog in both.
 */
package com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * 权限被拒时的提示框
 */
public class DialogUtil {

    /**
     * 已"不再询问"：提示到应用设置中开启
     */
    public static void showPermissionDeniedDialog(final Activity activity, String title) {
        // title is the feature name placed at the start of the message, for example "相机" as the
        // camera screen passes it.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(title + "所需的权限已被禁止，请到应用设置中开启")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens the details page of this app only. Nothing here
                        // reports what the user changes there, so the screen has to check its
                        // permissions again.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }

    /**
     * 被拒一次：说明用途，确定后用同一请求码再申请
     */
    public static void showPermissionRemindDiaog(final Activity activity, String title,
                                                 final String[] permissions, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(title + "需要相关权限，请允许")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result reaches the activity under requestCode. XPermissionUtils
                        // answers it only if that is the code of its most recent request.
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                })
                .show();
    }
}
