package com.norvilia.social.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares an image file through the system intent of the WeChat app: 8 = chat, 9 = moments.
 */
public class ShareIntentUtil {

    public static void shareImageFile(Activity activity, int type, String path) {
        // A null path returns without starting anything.
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only type 9 selects the timeline screen; 8 and any other value go to the image share
        // screen.
        intent.setComponent(new ComponentName("com.tencent.mm",
                type == 9 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // Without the WeChat app nothing can take the intent, and nothing is started.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
