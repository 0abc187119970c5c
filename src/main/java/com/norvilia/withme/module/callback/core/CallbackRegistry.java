/*
 * Maps an int hash to a Runnable; runAll invokes each stored runnable on the caller's thread, in
 * no set order.
 */
package com.norvilia.withme.module.callback.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 注册表
 */
public class CallbackRegistry implements Callbacks{

    // 注册列表
    private Map<Integer,Runnable> runnables = new ConcurrentHashMap<Integer, Runnable>();

    /**
     * Package-private, so instances come only from CallbackRegistries.getRegistry.
     */
    CallbackRegistry(){}

    // 调用所有注册
    @Override
    public void runAll() {
        for (Map.Entry<Integer, Runnable> entry : runnables.entrySet()) {
            Runnable runnable = entry.getValue();
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    // 注册
    @Override
    public void register(int hash, Runnable runnable ){
        // Registering the same hash again replaces the earlier runnable.
        runnables.put(hash,runnable);
    }

    // 取消注册
    public void unregister( int hash ){
        runnables.remove(hash);
    }
}
