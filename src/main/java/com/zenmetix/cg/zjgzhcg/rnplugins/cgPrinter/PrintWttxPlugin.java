/*
 * React Native plugin exposed as "printerWttx" that prints a payload on the saved Bluetooth
 * printer. It stores the call's "content" map, reads the stored printer name and address, and asks
 * the server for the address's device type. In the reply callback it picks a format and passes it
 * to MainActivity.connectAndPrintMessage. A server value of 1, or a name starting with "ULT",
 * sends the "content" text. Every other device gets the "380" list.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.MainActivity;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RNPlugin(method = "printerWttx")
public class PrintWttxPlugin extends BasePlugin<BaseRNActivity> {
    public PrintWttxPlugin(BaseRNActivity activity) {
        super(activity);
    }

    /**
     * Kept as a field because the asynchronous reply callback reads it. A call without "content"
     * leaves the previous map in place.
     */
    public Map<String,Object> content = null;
    @Override
    protected void doAction(Map<String, Object> data, Callback cb) {

        if(data.containsKey("content")){
            content = (Map<String,Object>)data.get("content");
        }

        String defDeviceName = LmmSharePreferencesUtil.getValue(activity.getApplication(), "bluetoothname");
        String defaultAddress = LmmSharePreferencesUtil.getValue(activity.getApplication(), "bluetoothaddress");

        Log.i("Device", "" + defDeviceName.length());

        GetDeviceTypeAction.getDeviceType(defaultAddress, new TaskCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {

                    // The reply must be a JSON object with integer "result" and "value" fields;
                    // getInt throws JSONException if either is missing, and that exception is only
                    // logged.
                    JSONObject jsonObject = new JSONObject(data);
                    // Any result other than 200 prints nothing.
                    if (jsonObject.getInt("result") == 200) {
                        int value = jsonObject.getInt("value");
                        Log.i("GetDeviceTypeAction", "" + value);

                        // Device checks run in order: server value, then the "QR" name rule, then
                        // the "ULT" prefix, then the fallback.
                        if (value == 1) {
                            String content = PrintWttxPlugin.this.content.get("content").toString();
                            ((MainActivity) PrintWttxPlugin.this.activity).connectAndPrintMessage(content, "", "printerWttx", null);
                        } else if (defDeviceName.startsWith("QR") && defDeviceName.trim().length() > 13) {
                            // A "QR" name longer than 13 trimmed characters sends the same "380"
                            // list as the final else branch.
                            ArrayList list = (ArrayList) PrintWttxPlugin.this.content.get("380");
                            ((MainActivity) activity).connectAndPrintMessage(list, "printerWttx");
                        } else if (defDeviceName.startsWith("ULT")) {
                            String content = PrintWttxPlugin.this.content.get("content").toString();
                            ((MainActivity) activity).connectAndPrintMessage(content, "", "printerWttx", null);
                        } else {
                            ArrayList list = (ArrayList) PrintWttxPlugin.this.content.get("380");
                            ((MainActivity) activity).connectAndPrintMessage(list, "printerWttx");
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
