/*
 * Static helpers keyed by a version string: they build the APK path under the FileCache apks
 * directory, open the system package installer on a file, and remove a downloaded APK.
 */
package com.norvilia.withme.module.apkupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.module.app.support.FileCache;

import java.io.File;

public class ApkFiles {

    public static String getApkPath(String version){
        // For version "12" this gives <apksDir>/withme12.apk; deleteApk builds the same path by
        // hand, so the two must stay in step.
        return FileCache.getInstance(AppInitializer.appContext).getApksDir() + "/withme" + version + ".apk";
    }

    public static void install(Context context,String apkPath){
        Uri uri = Uri.fromFile(new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because callers may pass a non-Activity context, such as the service's
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    public static void deleteApk(String version){
        String path = FileCache.getInstance(AppInitializer.appContext).getApksDir() + "/withme" + version + ".apk";
        File file = new File(path);
        if( file.exists()) {
            file.delete();
        }
    }

}
