/*
 * Base for request handlers. It keeps only the application context taken from whatever context is
 * passed in.
 */
package com.norvilia.withme.handler;

import android.content.Context;

public abstract class BaseHandler {

    private Context appContext;

    public BaseHandler(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public Context getContext() {
        return this.appContext;
    }
}
