/*
 * Keeps one CallbackRegistry per tag string in a shared static map and creates it on the first
 * lookup. It also lets a caller remove its hash from every registry at once.
 */
package com.norvilia.withme.module.callback.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 注册管理
 */
public class CallbackRegistries {

    // 注册管理对象
    private static Map<String,CallbackRegistry> registries = new ConcurrentHashMap<String, CallbackRegistry>();

    // 获取注册列表
    public static CallbackRegistry getRegistry( String tag ){
        CallbackRegistry registry = registries.get(tag);
        if(registry == null){
            registry = new CallbackRegistry();
            registries.put(tag , registry );
        }
        return registry;
    }

    // 取消注册
    public static void unregisterAll( int hash ){
        // Goes over every tag, so one call clears a hash that was registered under several tags.
        for (Map.Entry<String, CallbackRegistry> entry : registries.entrySet()) {
            if(entry.getValue() != null ){
                entry.getValue().unregister(hash);
            }
        }
    }
}
