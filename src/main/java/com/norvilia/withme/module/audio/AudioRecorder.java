/*
 * Records audio to a new mp3 file in the app's audio directory, using one static MP3Recorder.
 * startRecord first stops any recording in progress. stopRecord returns the path of the file just
 * finished. It returns an empty string when nothing was recording or when stopping threw.
 */
package com.norvilia.withme.module.audio;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.utils.ToastUtil;

import java.io.File;

public class AudioRecorder {

    private static com.czt.mp3recorder.MP3Recorder recorder;
    private static String currentFilePath;

    public static void startRecord() {

        stopRecord();

        FileCache fc = FileCache.getInstance(AppInitializer.appContext);
        // The current millisecond time gives each start its own file name.
        currentFilePath = fc.getAudiosPath() + File.separator + "AUD_" + System.currentTimeMillis() +
                ".mp3";
        Logger.e("RecordService","startRecord filePath=" + currentFilePath);

        try {
            if (recorder != null && recorder.isRecording())
                recorder.stop();

            recorder = new com.czt.mp3recorder.MP3Recorder(new File(currentFilePath));
            recorder.start();
        } catch (Exception e) {
            // Any exception from creating or starting the recorder shows a toast and is not
            // rethrown.
            ToastUtil.showRes(R.string.recorder_init_fail);
        }

    }

    public static String stopRecord() {
        Logger.e("RecordService","stopRecord");

        if (recorder != null) {

            String filePath = "";
            try {
                recorder.stop();
                recorder = null;
                // The path is read only after stop succeeds, so a failed stop returns "" and
                // leaves recorder set.
                filePath = currentFilePath;
            } catch (Exception e) {
                e.printStackTrace();
            }


            return filePath;
        }

        return "";

    }

}
