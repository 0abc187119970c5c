/*
 * One subscriber for a single key; it holds the observed object only through a soft reference, so
 * the subscription does not keep that object alive.
 */
package com.norvilia.dblib.observer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public abstract class ObserverItem implements Serializable {
    public ObserverItem(String observerKey, Object obj) {
        this.observerKey = observerKey;
        this.softReference = new SoftReference<>(obj);
    }

    public String getObserverKey() {
        return observerKey;
    }

    public Object getObserverObj() {
        return softReference.get();
    }

    protected abstract void notifyChanged(String observerKey, Object obj);

    public final void notifyChanged() {
        Log.i(DbObserver.TAG , "ObserverItem->notifyChanged:observerKey=" + observerKey + ";getObserverObj()=" + getObserverObj());
        // The subclass callback always runs on the main thread: calls from other threads are
        // posted there, and the object is read again when the post runs, so it may be null by
        // then.
        if(Looper.myLooper() != Looper.getMainLooper()){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyChanged(getObserverKey() , getObserverObj());
                }
            });
        }else{
            notifyChanged(getObserverKey() , getObserverObj());
        }
    }

    private String observerKey;
    private SoftReference<Object> softReference;
}
