/*
 * Process-wide registry that maps bridge method names to their handlers. Registering a name again
 * replaces the earlier handler, and getActions returns the live map, not a copy.
 */
package com.zenmetix.cg.zjgzhcg.rn.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 集中管理桥接方法名与处理插件
 */
public class RNJsBridgeManager {
    private static final RNJsBridgeManager instance = new RNJsBridgeManager();

    private final Map<String, RNJsBridgeCallAction> actions = new HashMap<>();

    public static RNJsBridgeManager get() {
        return instance;
    }

    public void registerAction(String name, RNJsBridgeCallAction action) {
        actions.put(name, action);
    }

    public Map<String, RNJsBridgeCallAction> getActions() {
        return actions;
    }
}
