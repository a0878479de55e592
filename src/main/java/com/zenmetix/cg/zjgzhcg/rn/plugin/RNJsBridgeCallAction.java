/*
 * Single entry point the bridge module calls with the converted arguments and the JavaScript
 * callback.
 */
package com.zenmetix.cg.zjgzhcg.rn.plugin;

import com.facebook.react.bridge.Callback;

import java.util.Map;

public interface RNJsBridgeCallAction {
    public void call(Map<String, Object> args, Callback cb);
}
