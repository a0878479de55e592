package com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.OrientationEventListener;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: 旋转, 保存, 解码.
 */
public class BitmapUtils {

    /**
     * Turns a camera picture upright: by the sensor's orientation of camera cameraId plus the
     * device rotation orientation (0-359, or ORIENTATION_UNKNOWN for upright). Null gives null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int cameraId, int orientation) {
        if (bitmap == null) {
            return null;
        }
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            orientation = 0;
        }
        orientation = (orientation + 45) / 90 * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (info.orientation - orientation + 360) % 360;
        } else {
            degrees = (info.orientation + orientation) % 360;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes bitmap as a JPEG of the given quality to path; false when bitmap is null or the write
     * fails.
     */
    public static boolean saveBitmapToSd(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes image bytes; null when there are none or they are not an image.
     */
    public static Bitmap Bytes2Bitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
