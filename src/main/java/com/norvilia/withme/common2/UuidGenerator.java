/*
 * Supplies random (version 4) UUID strings from java.util.UUID in the standard 36-character
 * hyphenated form.
 */
package com.norvilia.withme.common2;

import java.util.UUID;

/**
 * UUID 生成器
 *
 */
public class UuidGenerator {


    /**
     * 生成随机 UUID
     */
    public static String randomUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

}
