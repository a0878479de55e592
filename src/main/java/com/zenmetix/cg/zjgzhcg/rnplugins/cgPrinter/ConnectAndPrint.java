/*
 * Task callback for a print request: on success it looks up the callback registered on the
 * activity under the data's "type" value and invokes it with an empty map. On failure or finish it
 * hides the wait dialog, posting through runOnUiThread so the dialog is touched only on the UI
 * thread.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenmetix.cg.zjgzhcg.MainActivity;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;

import java.util.HashMap;

public class ConnectAndPrint extends TaskCallBack<HashMap<String,String>> {
   MainActivity activity;

   public ConnectAndPrint(MainActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onSuccess(HashMap<String, String> data) {
      // The "type" entry selects which named callback on the activity receives the result.
      String commPlugin = data.get("type");

      WritableMap writableMap = Arguments.createMap();
      // Exceptions from the lookup or the invoke are caught here and not passed on.
      try {
         Callback cb = activity.getCallBack(commPlugin);
         cb.invoke(writableMap);
      } catch (Exception ex) {

      }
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
