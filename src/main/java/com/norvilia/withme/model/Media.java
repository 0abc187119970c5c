/*
 * Base for media models. It fixes the type codes 1 for image, 2 for video and 3 for audio, and
 * leaves subclasses to expose their own type.
 */
package com.norvilia.withme.model;

public abstract class Media extends GsonBean {

    public static final int TYPE_IMG = 1;           //图片
    public static final int TYPE_VIDEO = 2;         //视频
    public static final int TYPE_AUDIO = 3;         //音频

    public abstract Integer getType();

    public abstract void setType(Integer t);


    /**
     * True only for codes 1, 2 and 3. Any other int, including 0, returns false.
     */
    public static boolean supportNode(int t) {
        return t == Media.TYPE_IMG
                || t == Media.TYPE_VIDEO
                || t == Media.TYPE_AUDIO;
    }
}
