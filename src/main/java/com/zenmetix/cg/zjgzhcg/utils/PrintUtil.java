/*
 * Writes ESC/POS bytes to a printer's output stream: text encoded in the chosen charset, a feed to
 * the black mark, and GS v 0 raster images built from a Bitmap. Every method flushes after
 * writing. printTest2 wraps a Bluetooth socket's stream with GBK to print two-part receipts.
 */
package com.zenmetix.cg.zjgzhcg.utils;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ESC/POS 打印：把文本（按给定字符集编码）、黑标走纸和位图写到打印机的输出流
 */
public class PrintUtil {

    private OutputStream mOutputStream;
    private String mCharset;

    public PrintUtil(OutputStream outputStream, String charset) {
        this.mOutputStream = outputStream;
        this.mCharset = charset;
    }

    /**
     * 原样写出文本，不另加换行
     */
    public void printText(String text) throws IOException {
        mOutputStream.write(text.getBytes(mCharset));
        mOutputStream.flush();
    }

    /**
     * 走纸到黑标（GS FF）
     */
    public void printHeiBiao() throws IOException {
        mOutputStream.write(new byte[]{0x1D, 0x0C});
        mOutputStream.flush();
    }

    /**
     * 光栅位图（GS v 0）：每行 (宽+7)/8 字节，高位在左；不透明且灰度低于 128 的像素打黑点
     */
    public void printBitmap(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rounds up to whole bytes: a width of 1080 gives 135, and a width of 10 gives 2, whose
        // six spare bits stay 0 and print white.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[8 + rowBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0;
        // Byte counts go little-endian: rowBytes 135 gives 0x87, 0, and height 1080 gives 0x38,
        // 0x04.
        data[4] = (byte) (rowBytes & 0xFF);
        data[5] = (byte) ((rowBytes >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                // Integer luminance with weights in thousandths: pure red gives 255*299/1000 = 76,
                // which is dark enough to print.
                int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && gray < 128) {
                    // Pixel x goes into byte x/8 of its row, most significant bit first, so x = 10
                    // sets 0x20 in the second byte.
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        mOutputStream.write(data);
        mOutputStream.flush();
    }

    /**
     * 依次打印两联（GBK），每联后走纸到黑标；写出失败只记日志
     */
    public static void printTest2(BluetoothSocket socket, String message, String message2) {
        try {
            PrintUtil printUtil = new PrintUtil(socket.getOutputStream(), "GBK");
            printUtil.printText(message);
            printUtil.printHeiBiao();
            printUtil.printText(message2);
            printUtil.printHeiBiao();
        } catch (IOException e) {
            Log.e("Print", "打印失败:" + e.getMessage());
        }
    }
}
