/*
 * One pending request is kept in static fields. requestPermissions records the code and the
 * listener, then either calls back at once or asks the system for only the missing permissions.
 * The activity must forward its onRequestPermissionsResult here; this class checks the code and
 * re-reads the grant state to decide. A new request replaces the previous listener, so only the
 * latest request is answered.
 */
package com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已全部授予时直接回调 onPermissionGranted，否则向系统申请；
 * 页面在 onRequestPermissionsResult 中转给本类后回调结果。
 */
public class XPermissionUtils {

    /**
     * -1 until the first request has been made.
     */
    private static int mRequestCode = -1;
    /**
     * Not cleared after a result, so a later result with the same code reaches this listener
     * again.
     */
    private static OnPermissionListener mOnPermissionListener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        /**
         * @param alwaysDenied 用户选了"不再询问"
         */
        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        mRequestCode = requestCode;
        mOnPermissionListener = listener;
        String[] denied = getDeniedPermissions(activity, permissions);
        // An empty array means every permission is already granted, so the listener runs
        // synchronously inside this call.
        if (denied.length == 0) {
            listener.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, denied, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions) {
        if (requestCode != mRequestCode || mOnPermissionListener == null) {
            return;
        }
        // The decision is made from the current grant state of the forwarded permissions, not from
        // the grantResults array.
        String[] denied = getDeniedPermissions(activity, permissions);
        if (denied.length == 0) {
            mOnPermissionListener.onPermissionGranted();
        } else {
            boolean alwaysDenied = false;
            for (String permission : denied) {
                // After a denial this returns false once the user has chosen "don't ask again", so
                // one such permission marks the whole result as always denied. For example, camera
                // denied once plus storage blocked gives true.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    alwaysDenied = true;
                }
            }
            mOnPermissionListener.onPermissionDenied(denied, alwaysDenied);
        }
    }

    private static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }
}
