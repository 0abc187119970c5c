/*
 * Values are copied from the chosen predefined resolution and quality, plus the limits and the
 * timer flag, and no setter changes them afterwards. Getters convert the limits to milliseconds
 * and bytes, and Parcelable lets the object pass between Android components.
 */
package com.norvilia.withme.ui.videorecorder.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a video is recorded: size, bit rate, the limits (0: none) and whether the screen shows the
 * recording time (the view setting).
 */
public class CaptureConfiguration implements Parcelable {

    private int videoWidth;
    private int videoHeight;
    private int bitrate;
    private int maxDurationSecs;
    private int maxFileSizeMb;
    private boolean showTimer;

    public CaptureConfiguration() {
        // Default: 480p at LOW quality, no duration or size limit, timer shown.
        this(PredefinedCaptureConfigurations.CaptureResolution.RES_480P,
                PredefinedCaptureConfigurations.CaptureQuality.LOW, 0, 0, true);
    }

    public CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution resolution,
                                PredefinedCaptureConfigurations.CaptureQuality quality,
                                int maxDurationSecs, int maxFileSizeMb, boolean showTimer) {
        this.videoWidth = resolution.width;
        this.videoHeight = resolution.height;
        this.bitrate = quality.bitrate;
        this.maxDurationSecs = maxDurationSecs;
        this.maxFileSizeMb = maxFileSizeMb;
        this.showTimer = showTimer;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getMaxDurationMs() {
        // Seconds to milliseconds in int arithmetic, e.g. 30 becomes 30000; 0 stays 0, meaning no
        // limit.
        return maxDurationSecs * 1000;
    }

    public long getMaxFileSizeBytes() {
        // Long arithmetic: 5 MB gives 5,242,880 bytes, and 2048 MB gives 2,147,483,648, which
        // would overflow an int.
        return maxFileSizeMb * 1024L * 1024L;
    }

    public boolean getViewSetting() {
        return showTimer;
    }

    protected CaptureConfiguration(Parcel in) {
        // Read in exactly the order writeToParcel writes: five ints, then the timer flag as a
        // byte.
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        bitrate = in.readInt();
        maxDurationSecs = in.readInt();
        maxFileSizeMb = in.readInt();
        showTimer = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(bitrate);
        dest.writeInt(maxDurationSecs);
        dest.writeInt(maxFileSizeMb);
        dest.writeByte((byte) (showTimer ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel in) {
            return new CaptureConfiguration(in);
        }

        @Override
        public CaptureConfiguration[] newArray(int size) {
            return new CaptureConfiguration[size];
        }
    };
}
