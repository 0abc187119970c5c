/*
 * Named handle on the registry tagged "Angel"; every instance from create shares that one
 * registry, so a runnable registered through one is run by any other's runAll.
 */
package com.norvilia.withme.module.callback.events;

import com.norvilia.withme.module.callback.core.CallbackRegistries;
import com.norvilia.withme.module.callback.core.Callbacks;
import com.norvilia.withme.module.callback.core.ForwardingCallbacks;

// Angel 事件
public class AngelCallbacks extends ForwardingCallbacks{

    private AngelCallbacks(Callbacks delegate) {
        super(delegate);
    }

    // 创建实例
    public static AngelCallbacks create(){
        return new AngelCallbacks(CallbackRegistries.getRegistry("Angel"));
    }

}
