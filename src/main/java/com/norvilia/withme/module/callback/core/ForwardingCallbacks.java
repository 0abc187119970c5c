/*
 * Wrapper that passes runAll and register straight to a delegate Callbacks, so subclasses can put
 * a fixed registry behind a named type.
 */
package com.norvilia.withme.module.callback.core;

/**
 * 装饰实现
 */
public class ForwardingCallbacks implements Callbacks{

    private Callbacks delegate;

    // 构造函数
    public ForwardingCallbacks( Callbacks delegate ){
        this.delegate = delegate;
    }

    // 调用
    @Override
    public void runAll() {
        delegate.runAll();
    }

    // 注册
    @Override
    public void register(int hash, Runnable runnable) {
        delegate.register(hash, runnable);
    }
}
