package com.zenmetix.cg.zjgzhcg.choosephoto.camera;

import android.graphics.Bitmap;

/**
 * 相机默认参数, 以及拍照失败时留给调用方的图片.
 */
public class CameraParaUtil {
    /**
     * 默认图片质量 (JPEG 0-100)
     */
    public static int defaultPicQuality = 90;
    /**
     * 默认图片分辨率的最小宽度
     */
    public static int defaultPicWidth = 1600;
    /**
     * 默认预览分辨率的最小宽度
     */
    public static int defaultPreviewWidth = 1280;
    /**
     * The picture of a failed capture, rotated, for the caller.
     */
    public static Bitmap pictureBitmap;
}
