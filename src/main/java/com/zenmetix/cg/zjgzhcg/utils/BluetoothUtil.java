/*
 * Static helpers for Bluetooth printing: check that the default adapter exists and is on, ask the
 * user to enable it, and open an RFCOMM socket on the Serial Port Profile UUID. connectDevice
 * blocks until the connection succeeds or fails, and returns either a connected socket or null.
 */
package com.zenmetix.cg.zjgzhcg.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * 蓝牙开关与串口（SPP）连接
 */
public class BluetoothUtil {

    /**
     * 串口服务（SPP）的 UUID，蓝牙打印机都用它
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * 本机有蓝牙且已打开
     */
    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, which counts as off.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 请用户打开蓝牙，不等待结果
     */
    public static void openBluetooth(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    /**
     * 在 SPP UUID 上建立 RFCOMM 连接，成功返回已连接的 socket，失败返回 null
     */
    public static BluetoothSocket connectDevice(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return socket;
        } catch (IOException e) {
            Log.e("BluetoothUtil", "连接失败:" + e.getMessage());
            // socket is null when creating it threw; otherwise it is closed here so a failed
            // attempt leaves nothing open.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }
}
