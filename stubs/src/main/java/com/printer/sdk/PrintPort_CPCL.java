package com.printer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 替身：QR-380 便携打印机厂商 SDK 的 CPCL 驱动（设备驱动，无法在此获得）。
 * 只含 QRPrintUtils 调用的成员：connect 经 SPP 打开到该地址蓝牙设备的 RFCOMM 连接，
 * pageSetup/drawText/drawQrCode/feed/print 把 CPCL 命令以 GBK 编码逐条写到连接的输出流，
 * disconnect 关闭连接。未连接时的命令被丢弃。
 */
public class PrintPort_CPCL {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private OutputStream out;

    /**
     * name 只用于日志；成功连接返回 true
     */
    public boolean connect(String name, String address) {
        disconnect();
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            out = socket.getOutputStream();
            return true;
        } catch (Exception e) {
            Log.e("PrintPort_CPCL", "连接 " + name + " 失败:" + e.getMessage());
            disconnect();
            return false;
        }
    }

    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("PrintPort_CPCL", "关闭失败:" + e.getMessage());
            }
        }
        socket = null;
        out = null;
    }

    /**
     * 页头：偏移 0，200 dpi，页高 height，1 份；页宽 width
     */
    public void pageSetup(int width, int height) {
        send("! 0 200 200 " + height + " 1\r\n" + "PAGE-WIDTH " + width + "\r\n");
    }

    /**
     * fontSize 作 CPCL 字体号；rotate 为 90/180/270 度时旋转；bold 大于 0 时加粗；underline 加下划线；
     * reverse 且给了宽高时把 (x,y) 起宽 width、高 height 的区域反白；CPCL 没有水印，watermark 不起作用。
     */
    public void drawText(int x, int y, int width, int height, String text, int fontSize, int rotate, int bold,
                         boolean reverse, boolean underline, boolean watermark) {
        StringBuilder cmd = new StringBuilder();
        if (bold > 0) {
            cmd.append("SETBOLD ").append(bold).append("\r\n");
        }
        if (underline) {
            cmd.append("UNDERLINE ON\r\n");
        }
        String textCmd = "TEXT";
        if (rotate == 90 || rotate == 180 || rotate == 270) {
            textCmd = "TEXT" + rotate;
        }
        cmd.append(textCmd).append(" ").append(fontSize).append(" 0 ").append(x).append(" ").append(y)
                .append(" ").append(text).append("\r\n");
        if (underline) {
            cmd.append("UNDERLINE OFF\r\n");
        }
        if (bold > 0) {
            cmd.append("SETBOLD 0\r\n");
        }
        if (reverse && width > 0 && height > 0) {
            cmd.append("INVERSE-LINE ").append(x).append(" ").append(y).append(" ").append(x + width).append(" ")
                    .append(y).append(" ").append(height).append("\r\n");
        }
        send(cmd.toString());
    }

    /**
     * ver 为二维码模型（M），lel 为单元大小（U）；rotation 非 0 时竖排（VB）
     */
    public void drawQrCode(int x, int y, String data, int rotation, int ver, int lel) {
        String barcode = rotation == 0 ? "B" : "VB";
        send(barcode + " QR " + x + " " + y + " M " + ver + " U " + lel + "\r\n" + "MA," + data + "\r\n" + "ENDQR\r\n");
    }

    /**
     * 打印后走纸到下一页
     */
    public void feed() {
        send("FORM\r\n");
    }

    /**
     * 打印本页；两个参数在此替身中不起作用（调用方恒为 0）
     */
    public void print(int horizontal, int skip) {
        send("PRINT\r\n");
    }

    private void send(String cmd) {
        if (out == null) {
            return;
        }
        try {
            out.write(cmd.getBytes("GBK"));
            out.flush();
        } catch (IOException e) {
            Log.e("PrintPort_CPCL", "写出失败:" + e.getMessage());
        }
    }
}
