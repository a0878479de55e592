/*
 * Subclasses supply the JS root component name and register their plugins. addPlugins runs only
 * after super.onCreate has returned.
 */
package com.zenmetix.cg.zjgzhcg.rn;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.dialog.WaitDialog;

import java.util.HashMap;

/**
 * RN宿主页面：创建时注册插件，按桥接方法保存回调，显示/隐藏等待框（可在任意线程调用）
 */
public abstract class BaseRNActivity extends ReactActivity {

    /**
     * One callback per bridge method name. A later put for the same name replaces the earlier
     * callback, and get returns null for a name that was never added.
     */
    private final HashMap<String, Callback> callBacks = new HashMap<>();
    private final WaitDialog waitDialog = new WaitDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPlugins();
    }

    @Override
    protected String getMainComponentName() {
        // Used as the main component name, so it must match the name the JS side registers.
        return getJsRootName();
    }

    public abstract String getJsRootName();

    public abstract void addPlugins();

    public void addCallBack(String method, Callback cb) {
        callBacks.put(method, cb);
    }

    public Callback getCallBack(String method) {
        return callBacks.get(method);
    }

    public void showWaitDialog(final String msg) {
        // The dialog is touched only on the UI thread, so bridge code running on a background
        // thread can call this directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog.show(BaseRNActivity.this, msg);
            }
        });
    }

    public void hideWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog.hide();
            }
        });
    }
}
