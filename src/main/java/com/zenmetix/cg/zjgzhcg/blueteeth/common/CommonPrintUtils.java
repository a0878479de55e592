/*
 * Keeps one shared Bluetooth socket to a printer and sends receipts through it. getInstance
 * creates the single instance and records the activity used for wait dialogs. connectDevice closes
 * any earlier socket, then retries connectAction until a socket reports connected, leaving it in
 * mSocket. printText writes GBK-encoded text, an optional second block and an optional bitmap to
 * that socket, so connectDevice must succeed first, and disConnected releases the socket.
 */
package com.zenmetix.cg.zjgzhcg.blueteeth.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.util.Log;

import com.zenmetix.cg.zjgzhcg.blueteeth.PrinterInteface;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.utils.BluetoothUtil;
import com.zenmetix.cg.zjgzhcg.utils.PrintUtil;

import java.io.IOException;
import java.util.Map;

public class CommonPrintUtils implements PrinterInteface
{
    private BluetoothSocket mSocket;
    private static CommonPrintUtils commonPrintUtils;
    /**
     * Attempt counter and result flag shared by connectDevice and connectAction; connectDevice
     * returns the flag once its loop ends.
     */
    private int connectTimes = 0;
    private boolean connectState = false;
    /**
     * Set only when the instance is first created, so the activity passed to any later getInstance
     * call is ignored.
     */
    private static BaseRNActivity activity;

    public BluetoothSocket getmSocket()
    {
        return mSocket;
    }

    public static CommonPrintUtils getInstance(BaseRNActivity mActivity)
    {
        if (commonPrintUtils == null)
        {
            activity = mActivity;
            commonPrintUtils = new CommonPrintUtils();
        }
        return commonPrintUtils;
    }

    @Override
    public boolean isConnected()
    {
        return mSocket != null && mSocket.isConnected();
    }

    @Override
    public boolean connectDevice(final String address, final String deviceNo)
    {
        // The earlier socket is closed before retrying, so isConnected reflects only the new
        // attempts.
        disConnected();
        if (activity != null)
            activity.showWaitDialog("正在连接");
        connectTimes = 1;
        connectState = false;
        // connectTimes starts at 1 and the loop stops below 5, so at most four attempts are made:
        // failures at 1, 2, 3 and 4 end with connectTimes 5 and false returned. Each attempt, even
        // a successful one, also sleeps one second on the calling thread.
        while (!connectState && connectTimes < 5)
        {
            Log.i("BlueTooth", connectTimes + "次连接");
            // run() executes synchronously, so each attempt finishes before the loop checks connectState
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    connectAction(address);
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }).run();
            connectTimes++;
        }
        if (activity != null)
            activity.hideWaitDialog();
        return connectState;
    }

    private void connectAction(String address)
    {
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        try
        {
            // A null socket or any exception counts as a failed attempt; connectState is the only
            // result the retry loop reads.
            mSocket = BluetoothUtil.connectDevice(device);
            if (mSocket != null && mSocket.isConnected())
            {
                connectState = true;
            }
            else
            {
                connectState = false;
            }
        }
        catch (Exception e)
        {
            connectState = false;
        }
    }

    @Override
    public void disConnected()
    {
        if (mSocket != null)
        {
            try
            {
                mSocket.close();
                // mSocket is cleared only if close succeeds; on IOException the closed socket
                // object stays in the field.
                mSocket = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printText(Map<String, Object> data)
    {
        try
        {
            // Needs the socket opened by connectDevice; all text is encoded as GBK for the
            // printer.
            PrintUtil printUtil = new PrintUtil(mSocket.getOutputStream(), "GBK");

            String message = (String) data.get("message");
            String message2 = (String) data.get("message2");
            Bitmap bitmap = (Bitmap) data.get("bitmap");

            printUtil.printText(message);
            printUtil.printHeiBiao();


            // The map must contain message2; an empty string skips the second block.
            if (!message2.equals(""))
            {
                printUtil.printText(message2);
                printUtil.printHeiBiao();
            }

            if (bitmap != null)
            {
                // Blank lines pad the bitmap, six before it and nine after.
                printUtil.printText("\n\n\n\n\n\n");
                printUtil.printBitmap(bitmap);
                printUtil.printText("\n\n\n\n\n\n\n\n\n");
                printUtil.printHeiBiao();
            }

        }
        catch (IOException e)
        {
            Log.e("Print", e.getLocalizedMessage());
        }
    }

    @Override
    public void printTextWithStyle(Map<String, Object> data)
    {

    }

    @Override
    public void printQRCodeWithStyle(Map<String, Object> data)
    {

    }

    @Override
    public void initDevice()
    {

    }

    @Override
    public void printSetUp(int width, int height)
    {

    }

    @Override
    public void printComplete()
    {

    }

    @Override
    public void feed()
    {

    }
}
