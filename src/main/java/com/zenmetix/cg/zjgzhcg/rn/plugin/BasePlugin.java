/*
 * Base for plugins that register themselves with the shared bridge manager as they are
 * constructed, under their RNPlugin method name. Each call stores the JavaScript callback on the
 * activity under that name and then runs the subclass action. That lets getCallBack fetch the same
 * callback from the activity later.
 */
package com.zenmetix.cg.zjgzhcg.rn.plugin;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;

import java.util.Map;

public abstract class BasePlugin<T extends BaseRNActivity> implements RNJsBridgeCallAction {

    public T activity = null;
    /**
     * Stays empty when the annotation is absent. The plugin is then registered under an empty
     * name, and call stores no callback.
     */
    String method = "";
    public BasePlugin(T activity) {
        this.activity = activity;
        if (getClass().isAnnotationPresent(RNPlugin.class)) {
            RNPlugin res = getClass()
                    .getAnnotation(RNPlugin.class);
            method = res.method();
        }

        RNJsBridgeManager.get().registerAction(method, this);
    }

    public void call(Map<String, Object> args, Callback cb) {
        if(method.length() > 0) {
            activity.addCallBack(method, cb);
        }

        doAction(args, cb);
    }

    public Callback getCallBack() {
        return activity.getCallBack(method);
    }


    protected abstract void doAction(Map<String, Object> args, Callback cb);
}
