/*
 * Image size presets whose toString gives a URL query suffix; for example, SIZE_L renders
 * "?imageView2/3/w/500/h/500".
 */
package com.norvilia.withme.utils;

public enum ImageSize {
    SIZE_L(3, 500, 500),
    SIZE_S(3, 200, 200),
    SIZE_SSS(3, 200, 200),
    O_SIZE_XL(4, 600, 600),
    O_SIZE_XL2(4, 900, 900);

    private int type;
    private int height;
    private int width;

    /**
     * Arguments come as type, width, height, an order that differs from the field order.
     */
    ImageSize(int type, int width, int height) {
        this.type = type;
        this.height = height;
        this.width = width;
    }

    @Override
    public String toString() {
        return "?imageView2/" + type + "/w/" + width + "/h/" + height;
    }
}
