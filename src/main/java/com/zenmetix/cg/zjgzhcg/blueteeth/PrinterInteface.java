/*
 * Common contract for the Bluetooth printer drivers, so callers can connect, set up a page, print
 * text or QR codes and disconnect through one type, whichever printer protocol sits behind it.
 */
package com.zenmetix.cg.zjgzhcg.blueteeth;

import java.util.Map;

/**
 * 蓝牙打印机的统一接口，CommonPrintUtils（ESC/POS 文本）与 QRPrintUtils（QR-380 CPCL）各自实现。
 */
public interface PrinterInteface {

    void initDevice();

    boolean isConnected();

    /**
     * 连接成功返回 true
     */
    boolean connectDevice(String address, String deviceNo);

    void disConnected();

    void printText(Map<String, Object> data);

    void printTextWithStyle(Map<String, Object> data);

    void printQRCodeWithStyle(Map<String, Object> data);

    void printSetUp(int width, int height);

    void printComplete();

    void feed();
}
