/*
 * Holds the fixed choices a capture is built from: one resolution of 640 by 480 pixels and one
 * quality with a video bit rate of 1,000,000 bits per second.
 */
package com.norvilia.withme.ui.videorecorder.configuration;

/**
 * The video sizes and qualities a CaptureConfiguration is made of.
 */
public class PredefinedCaptureConfigurations {

    public enum CaptureResolution {
        RES_480P(640, 480);

        public final int width;
        public final int height;

        CaptureResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum CaptureQuality {
        LOW(1000000);

        /**
         * Video bit rate, in bits per second.
         */
        public final int bitrate;

        CaptureQuality(int bitrate) {
            this.bitrate = bitrate;
        }
    }
}
