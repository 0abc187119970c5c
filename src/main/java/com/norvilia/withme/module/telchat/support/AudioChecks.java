/*
 * Accepts an audio file only when it exists and VoicePlayer.getFileDuration returns at least 3000.
 */
package com.norvilia.withme.module.telchat.support;

import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.audio.VoicePlayer;

public class AudioChecks {
    public static boolean isAudioQualified(String filePath) {
        return FileCache.fileExists(filePath) && VoicePlayer.getFileDuration(filePath) >= 3000;
    }
}
