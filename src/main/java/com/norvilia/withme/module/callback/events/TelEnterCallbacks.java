/*
 * Named handle on the registry tagged "TelEnter"; create wraps that shared registry, so all
 * instances register into and run the same runnables.
 */
package com.norvilia.withme.module.callback.events;

import com.norvilia.withme.module.callback.core.CallbackRegistries;
import com.norvilia.withme.module.callback.core.Callbacks;
import com.norvilia.withme.module.callback.core.ForwardingCallbacks;

// TelEnter 事件
public class TelEnterCallbacks extends ForwardingCallbacks {

    private TelEnterCallbacks(Callbacks delegate) {
        super(delegate);
    }

    public static TelEnterCallbacks create(){
        return  new TelEnterCallbacks(CallbackRegistries.getRegistry("TelEnter"));
    }

}
