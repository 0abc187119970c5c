/*
 * Decides whether the device supports audio: API level 17 always passes, the five listed model
 * names pass after spaces are stripped, and any other model falls back to the stored
 * PublicPrefs.hasEditBug flag.
 */
package com.norvilia.withme.module.publish;

import android.os.Build;
import android.util.Log;

import com.norvilia.withme.app.config.PublicPrefs;

public class DeviceAudioSupport {

    public static boolean isAudioSupported(){
        Log.i("", android.os.Build.MODEL.replace(" ", ""));
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1){
            return true;
        }else{
            // Spaces are removed before matching, so a model reported with internal spaces still
            // matches its listed name.
            switch (android.os.Build.MODEL.replace(" ", "")){
                case "YQ601": break;
                case "SM703": break;
                case "M353":break;
                case "\u9524\u5b50T1":break;
                case "\u9524\u5b50T2":break;
                default: return PublicPrefs.hasEditBug();
            }
        }
        return true;
    }
}
