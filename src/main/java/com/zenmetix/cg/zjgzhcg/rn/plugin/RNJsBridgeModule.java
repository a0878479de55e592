/*
 * Exposes a React Native module named RNJsBridge. Its invoke method routes a JavaScript call to
 * the action registered under that name in the shared manager. The options are first converted
 * recursively into plain Java values, so handlers receive a HashMap instead of bridge types. An
 * action name with no registered handler is ignored, and its callback is never called.
 */
package com.zenmetix.cg.zjgzhcg.rn.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableNativeMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RNJsBridgeModule extends ReactContextBaseJavaModule {
    public RNJsBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNJsBridge";
    }

    @ReactMethod
    public void invoke(String action, ReadableMap options, final Callback cb) {
        // 转为Map
        Map<String, Object> args = toHashMap((ReadableNativeMap) options);
        // 集中管理注册处理函数
        RNJsBridgeCallAction execAction = RNJsBridgeManager.get().getActions().get(action);
        // With no handler registered, nothing runs and the JavaScript side waits without a reply.
        if (execAction != null) {
            execAction.call(args, cb);
        }
    }

    public HashMap<String, Object> toHashMap(ReadableNativeMap options) {
        ReadableMapKeySetIterator iterator = options.keySetIterator();
        HashMap<String, Object> hashMap = new HashMap();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (options.getType(key)) {
                case Null:
                    // A null value is still stored under its key, so containsKey reports it.
                    hashMap.put(key, null);
                    break;
                case Boolean:
                    hashMap.put(key, options.getBoolean(key));
                    break;
                case Number:
                    // 超出int范围的整数(如毫秒时间戳)以long传入
                    if (options.getDouble(key) == (int) options.getDouble(key)) {
                        hashMap.put(key,options.getInt(key));
                    } else if (options.getDouble(key) % 1 == 0) {
                        hashMap.put(key,(long) options.getDouble(key));
                    } else {
                        hashMap.put(key,options.getDouble(key));
                    }
                    break;
                case String:
                    hashMap.put(key, options.getString(key));
                    break;
                case Map:
                    // Nested maps are converted recursively with the same number rules.
                    HashMap<String, Object> obj = toHashMap(options.getMap(key));
                    hashMap.put(key, obj);
                    break;
                case Array:
                    // Arrays go through the bridge's own toArrayList rather than this method, so
                    // the number rules above are not applied to their elements.
                    List<Object> list = options.getArray(key).toArrayList();
                    hashMap.put(key, list);
                    break;
                default:
                    // Any type not handled above aborts the whole conversion, so invoke never
                    // reaches the action.
                    throw new IllegalArgumentException("Could not convert object with key: "
                            + key + ".");
            }
        }
        return hashMap;
    }
}
