// Stand-in for Umeng's analytics agent (com.umeng.umsdk:common): its classes target Android's
// runtime and fail the JVM's bytecode verifier. Each event is written to the log, tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i("MobclickAgent", "event " + eventId + " " + map);
    }
}
