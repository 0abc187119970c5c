/*
 * Shadows Robolectric's context so each startService call copies its intent into a shared static
 * list before the normal handling runs. take drains that list, so tests see explicit starts apart
 * from binds, and both methods lock on the list itself.
 */
package com.norvilia.withme;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the app's startService calls apart from its binds (Robolectric records both as started
 * services), so that AndroidHost hands onStartCommand only what Android would.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class StartedServices extends ShadowContextImpl {

    private static final List<Intent> started = new ArrayList<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        synchronized (started) {
            // Kept as a copy, so later changes to the caller's intent do not alter what take
            // returns.
            started.add(new Intent(service));
        }
        return super.startService(service);
    }

    /** The intents started since the last call. */
    static List<Intent> take() {
        synchronized (started) {
            // Copying and clearing under the same lock means no start that lands between the two
            // steps is lost or returned twice.
            List<Intent> taken = new ArrayList<>(started);
            started.clear();
            return taken;
        }
    }
}
