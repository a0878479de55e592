/*
 * React Native plugin exposed as "printerJycx" that prints a two-part receipt on the saved
 * Bluetooth printer, optionally with a payment QR code. Like the other printer plugins, it stores
 * the call's "content" map, queries the server for the stored address's device type, and picks a
 * format in the reply callback. A server value of 1, or a name starting with "ULT", sends the
 * "content1" and "content2" strings plus an optional QR bitmap. Every other device gets three
 * lists, "data3801_android" through "data3803_android", each defaulting to an empty list.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter;

import com.facebook.react.bridge.Callback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.zenmetix.cg.zjgzhcg.MainActivity;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;
import com.zenmetix.cg.zjgzhcg.utils.QRCodeUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RNPlugin(method = "printerJycx")
public class PrinterJyajPlugin extends BasePlugin<BaseRNActivity> {
    public PrinterJyajPlugin(BaseRNActivity activity) {
        super(activity);
    }

    /**
     * Kept as a field because the asynchronous reply callback reads it. A call without "content"
     * keeps the map from the previous call.
     */
    Map<String,Object> content = null;

    @Override
    protected void doAction(Map<String, Object> data, Callback cb) {

        if(data.containsKey("content")){
            content = (Map<String,Object>)data.get("content");
        }

        // Both values come from the preferences written by ConnectBluetooth. The name is used only
        // in the reply callback, to choose a branch.
        String defDeviceName = LmmSharePreferencesUtil.getValue(activity.getApplication(), "bluetoothname");
        String defaultAddress = LmmSharePreferencesUtil.getValue(activity.getApplication(), "bluetoothaddress");

        GetDeviceTypeAction.getDeviceType(defaultAddress, new TaskCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {

                    JSONObject jsonObject = new JSONObject(data);
                    // Only a result of 200 leads to printing; a JSONException is only logged.
                    if (jsonObject.getInt("result") == 200) {
                        int value = jsonObject.getInt("value");


                        if (value == 1) {
                            // Requires "content1" and "content2" in the content map, because
                            // toString is called on each without a check.
                            String content1 = PrinterJyajPlugin.this.content.get("content1").toString();
                            String content2 = PrinterJyajPlugin.this.content.get("content2").toString();


                            // With "payUrl" present, the URL is encoded as a 1080 by 1080 QR code
                            // and passed as the fourth argument. Without it, null is passed in
                            // that position.
                            if (PrinterJyajPlugin.this.content.containsKey("payUrl")) {
                                String url = PrinterJyajPlugin.this.content.get("payUrl").toString();

                                // If QR encoding throws WriterException, connectAndPrintMessage is
                                // not called for this request and the error is only logged.
                                try {
                                    ((MainActivity)activity).connectAndPrintMessage(content1, content2, "printerJycx", QRCodeUtil.createQRCode(url, BarcodeFormat.QR_CODE, 1080, 1080));

                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ((MainActivity)activity).connectAndPrintMessage(content1, content2, "printerJycx", null);
                            }
                        } else if (defDeviceName.startsWith("ULT")) {
                            // Same text-and-QR path as value 1, taken when the server reports
                            // another value but the stored name starts with "ULT".
                            String content1 = PrinterJyajPlugin.this.content.get("content1").toString();
                            String content2 = PrinterJyajPlugin.this.content.get("content2").toString();


                            if (PrinterJyajPlugin.this.content.containsKey("payUrl")) {
                                String url = PrinterJyajPlugin.this.content.get("payUrl").toString();
                                try {
                                    ((MainActivity)activity).connectAndPrintMessage(content1, content2, "printerJycx", QRCodeUtil.createQRCode(url, BarcodeFormat.QR_CODE, 1080, 1080));

                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ((MainActivity)activity).connectAndPrintMessage(content1, content2, "printerJycx",null);
                            }
                        } else if (defDeviceName.startsWith("QR") && defDeviceName.trim().length() > 13) {

                            // Taken for a "QR" name longer than 13 characters after trimming. Each
                            // list falls back to the empty list created here when its key is
                            // absent, so a missing key yields an empty list rather than null.
                            ArrayList data3801 = new ArrayList();
                            ArrayList data3802 = new ArrayList();
                            ArrayList data3803 = new ArrayList();

                            data3801 = PrinterJyajPlugin.this.content.containsKey("data3801_android")
                                    ? (ArrayList) PrinterJyajPlugin.this.content.get("data3801_android")
                                    : data3801;

                            data3802 = PrinterJyajPlugin.this.content.containsKey("data3802_android")
                                    ? (ArrayList) PrinterJyajPlugin.this.content.get("data3802_android")
                                    : data3802;

                            // The third list is read from key "data3803_android", like the first two.
                            data3803 = PrinterJyajPlugin.this.content.containsKey("data3803_android")
                                    ? (ArrayList) PrinterJyajPlugin.this.content.get("data3803_android")
                                    : data3803;


                            ((MainActivity)activity).connectAndPrintMessage(data3801, data3802, data3803,"printerJycx");

                        } else {
                            // Final fallback. It builds the three lists with the same keys and
                            // empty defaults as the "QR" branch, so both branches send the same
                            // arguments.
                            ArrayList data3801 = new ArrayList();
                            ArrayList data3802 = new ArrayList();
                            ArrayList data3803 = new ArrayList();

                            data3801 = PrinterJyajPlugin.this.content.containsKey("data3801_android")
                                    ? (ArrayList) PrinterJyajPlugin.this.content.get("data3801_android")
                                    : data3801;

                            data3802 = PrinterJyajPlugin.this.content.containsKey("data3802_android")
                                    ? (ArrayList) PrinterJyajPlugin.this.content.get("data3802_android")
                                    : data3802;

                            data3803 = PrinterJyajPlugin.this.content.containsKey("data3803_android")
                                    ? (ArrayList) PrinterJyajPlugin.this.content.get("data3803_android")
                                    : data3803;

                            ((MainActivity)activity).connectAndPrintMessage(data3801, data3802, data3803,"printerJycx");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
