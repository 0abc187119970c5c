/*
 * Reads the timeline from the local node cache on a background task. It stores the result in the
 * shared static NodeHolder.nodes and then reports to the given callback.
 */
package com.norvilia.withme.module.dataloading;

import android.content.Context;

import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.module.home.NodeHolder;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.ResultCallback;

public class ContactsImporter {

    public static void importContacts(final Context context, ResultCallback handler) {
        NATIVE_REQUEST.execute( new NATIVE_REQUEST.Task(){
            @Override
            public Object call() {
                // The nodes reach other code only through this static field. The task's own return
                // value is a constant 0.
                NodeHolder.nodes = NodeCache .getInstance(context).listTimeline(-1L, 8);
                return 0;
            }
        } ,handler);
    }

}
