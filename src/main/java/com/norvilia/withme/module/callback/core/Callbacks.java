package com.norvilia.withme.module.callback.core;

/**
 * 回调接口
 */
public interface Callbacks {

    // 调用所有回调
    void runAll();

    // 注册
    void register(int hash , Runnable runnable );

}
