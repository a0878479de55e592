/*
 * React Native plugin exposed as "printerCpgl" that prints a payload on the saved Bluetooth
 * printer. It keeps the call's "content" map, reads the stored printer name and address, and asks
 * the server for that address's device type. Only when that reply arrives does it choose a print
 * format and hand it to MainActivity.connectAndPrintMessage. A server value of 1, or a name
 * starting with "ULT", selects the text form taken from "content". Every other device gets the
 * "380" list form.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter;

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

@RNPlugin(method = "printerCpgl")
public class PrintCpglPlugin extends BasePlugin<BaseRNActivity> {
    /**
     * Kept as a field because the asynchronous reply callback reads it. A later call without
     * "content" reuses the previous map.
     */
    Map<String,Object> content = null;
    public PrintCpglPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback cb) {

        if(data.containsKey("content")){
            content = (Map<String,Object>)data.get("content");
        }


        // Both values come from the preferences written by ConnectBluetooth. The name is read only
        // inside the reply callback, to choose a branch.
        String defDeviceName = LmmSharePreferencesUtil.getValue(activity.getApplication(), "bluetoothname");
        String defaultAddress = LmmSharePreferencesUtil.getValue(activity.getApplication(), "bluetoothaddress");

        GetDeviceTypeAction.getDeviceType(defaultAddress, new TaskCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {

                    JSONObject jsonObject = new JSONObject(data);
                    // Any result other than 200 prints nothing, and a JSONException is only
                    // logged.
                    if (jsonObject.getInt("result") == 200) {
                        int value = jsonObject.getInt("value");
                        if (value == 1) {
                            String content = PrintCpglPlugin.this.content.get("content").toString();
                            ((MainActivity) activity).connectAndPrintMessage(content, "", "printerCpgl", null);
                        } else if (defDeviceName.startsWith("QR") && defDeviceName.trim().length() > 13) {
                            // Reached for a "QR" name longer than 13 characters after trimming. It
                            // sends the same "380" list as the final else branch.
                            ArrayList list = (ArrayList) PrintCpglPlugin.this.content.get("380");
                            ((MainActivity) activity).connectAndPrintMessage(list, "printerCpgl");
                        } else if (defDeviceName.startsWith("ULT")) {
                            String content = PrintCpglPlugin.this.content.get("content").toString();
                            ((MainActivity) PrintCpglPlugin.this.activity).connectAndPrintMessage(content, "", "printerCpgl", null);
                        } else {
                            ArrayList list = (ArrayList) PrintCpglPlugin.this.content.get("380");
                            ((MainActivity) activity).connectAndPrintMessage(list, "printerCpgl");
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
