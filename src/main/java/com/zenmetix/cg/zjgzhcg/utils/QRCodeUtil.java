/*
 * Encodes content with ZXing in the requested format and copies the resulting bit matrix into an
 * ARGB_8888 Bitmap, black where a bit is set and white elsewhere.
 */
package com.zenmetix.cg.zjgzhcg.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码（条码）位图
 */
public class QRCodeUtil {

    /**
     * 按给定格式与尺寸编码内容（UTF-8），黑色为码点、白色为底
     */
    public static Bitmap createQRCode(String content, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Makes non-ASCII content such as Chinese encode as UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        // The bitmap takes the matrix's own size, which may differ from the width and height asked
        // for.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
