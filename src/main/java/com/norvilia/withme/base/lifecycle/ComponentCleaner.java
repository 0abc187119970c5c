/*
 * Releases everything registered on behalf of an Activity or Fragment that is going away. Both
 * public entry points reduce the component to its hashCode and pass that int to one shared
 * routine, which clears state listeners, callbacks, progress listeners, pending permission
 * requests, progress tracking and tasks stored under that key.
 */
package com.norvilia.withme.base.lifecycle;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.norvilia.withme.module.app.support.TaskManager;
import com.norvilia.withme.module.callback.core.CallbackRegistries;
import com.norvilia.withme.module.permission.PermissionManager;
import com.norvilia.withme.module.upload.ProgressNotifier;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.module.upload.progress.ProgressManager;

public class ComponentCleaner {

    public static void releaseActivity(Activity activity) {
        // A null activity maps to key 0, so releaseAll still runs and clears whatever was
        // registered under 0; releaseFragment treats a null fragment the same way.
        int hash = activity == null ? 0 : activity.hashCode();
        releaseAll(hash);
    }

    public static void releaseFragment(Fragment fragment) {
        int hash = fragment == null ? 0 : fragment.hashCode();
        releaseAll(hash);
    }


    private static void releaseAll(int hash) {
        StateNotifier.getInstance().removeListener(hash);
        CallbackRegistries.unregisterAll(hash);
        ProgressNotifier.getInstance().removeListener(hash);
        PermissionManager.getInstance().clearPendingRequests(hash);
        ProgressManager.release(hash);
        TaskManager.cancelAll(hash);
    }

}
