// Stand-in for the AndroidMP3Recorder library (com.czt.mp3recorder, LAME in native code), which
// these machines cannot have: there is no microphone here, so it records silence. start() creates
// the target file; stop() writes silent MP3 frames (MPEG-1 Layer III, 32 kbps, 48 kHz, mono: 96
// bytes for each 24 ms) for as long as it recorded, on the app's clock.
package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private static final int FRAME_BYTES = 96;
    private static final int FRAME_MILLIS = 24;

    private final File file;
    private boolean recording;
    private long startedAt;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The file stays empty until stop(), which appends, so an existing file keeps its old
        // bytes; the library writes while recording and overwrites.
        file.createNewFile();
        startedAt = SystemClock.uptimeMillis();
        recording = true;
    }

    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
        frame[2] = (byte) 0x14; // 32 kbps, 48 kHz, no padding
        frame[3] = (byte) 0xC0; // mono
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            for (long t = 0; t + FRAME_MILLIS <= SystemClock.uptimeMillis() - startedAt; t += FRAME_MILLIS) {
                out.write(frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isRecording() {
        return recording;
    }
}
