/*
 * Looks up a constellation name in a fixed table, and the bounds check keeps an unset stored value
 * from throwing.
 */
package com.norvilia.withme.utils;

/**
 * The twelve constellations by 0-based index, Aries first. The stored values are 1-based, with 0
 * for unset, so callers pass value - 1.
 */
public class ConstellationUtils {

    /**
     * The order matters: position n must hold the constellation for stored value n + 1.
     */
    private static final String[] NAMES = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    /**
     * "" for an index outside 0 to 11, e.g. -1 for an unset value.
     */
    public static String getName(int index) {
        return index >= 0 && index < NAMES.length ? NAMES[index] : "";
    }
}
