// Stand-in for the AndroidMP3Recorder library (com.czt.mp3recorder, LAME in native code), which
// these machines cannot have: there is no microphone here, so start() only creates the target file
// and marks the recorder as recording, and stop() clears the mark.
package com.czt.mp3recorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {

    private final File file;
    private boolean recording;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        file.createNewFile();
        recording = true;
    }

    public void stop() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }
}
