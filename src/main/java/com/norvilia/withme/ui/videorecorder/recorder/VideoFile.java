/*
 * Names one recording after its creation time in milliseconds, so that a video and its thumbnail
 * share one base name. It builds their .mp4 and .jpg paths in the FileCache photos folder each
 * time a getter is called.
 */
package com.norvilia.withme.ui.videorecorder.recorder;

import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.module.app.support.FileCache;

import java.io.File;

/**
 * Where one recording and its thumbnail go, in the app's photo folder.
 */
public class VideoFile {

    private final String name;

    public VideoFile() {
        name = "VID_" + System.currentTimeMillis();
    }

    public String getVideoPath() {
        return new File(FileCache.getInstance(AppInitializer.appContext).getPhotosPath(), name + ".mp4").getPath();
    }

    public String getThumbnailPath() {
        return new File(FileCache.getInstance(AppInitializer.appContext).getPhotosPath(), name + ".jpg").getPath();
    }
}
