/*
 * Task callback for a Bluetooth device choice. On success it stores the device address and name in
 * shared preferences under "bluetoothaddress" and "bluetoothname", then returns both to the
 * callback registered as "setBlueThooth". The printer plugins read those stored keys to pick the
 * device and query its type. Failure and finish both hide the wait dialog on the UI thread.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenmetix.cg.zjgzhcg.MainActivity;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;

import java.util.HashMap;

public class ConnectBluetooth extends TaskCallBack<HashMap<String,String>> {
   MainActivity activity;

   public ConnectBluetooth(MainActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onSuccess(HashMap<String, String> data) {
      String address = data.get("address");
      String name = data.get("name");

      // The values are saved before the callback is invoked, so they are already stored when the
      // JavaScript side is answered.
      LmmSharePreferencesUtil.setValue(activity.getApplication(), "bluetoothaddress", address);
      LmmSharePreferencesUtil.setValue(activity.getApplication(), "bluetoothname", name);

      WritableMap writableMap = Arguments.createMap();
      writableMap.putString("address", address);
      writableMap.putString("name", name);

      Callback cb = activity.getCallBack("setBlueThooth");
      cb.invoke(writableMap);

   }

   @Override
   public void onFail(String msg) {
      this.activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {

            activity.hideWaitDialog();
         }
      });
   }

   @Override
   public void onFinish() {
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            activity.hideWaitDialog();
         }
      });
   }
}
