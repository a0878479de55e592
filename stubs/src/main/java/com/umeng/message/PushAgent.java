// Stand-in for Umeng's push SDK (com.umeng.umsdk:push): its classes fail the JVM's bytecode verifier
// and its push server can't be had here. register() hands back this install's device token: 32
// random bytes made at the first registration, kept in the SDK's own preferences and handed back
// on every later start, as the server would.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }
}
