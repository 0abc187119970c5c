/*
 * Produces a random four-digit key from 0000 to 0999, redrawing until the photo map, when
 * non-null, holds no entry for that key.
 */
package com.norvilia.withme.module.publish.view;

import com.norvilia.withme.model.WMPhoto;

import java.util.HashMap;
import java.util.Random;

public class PhotoKeyGenerator {

    public static String generateKey(HashMap<String, WMPhoto> photoMap) {
        Random random = new Random();
        String key;

        do {
            key = String.format("%04d", random.nextInt(1000));
        } while (photoMap != null && photoMap.get(key) != null);

        return key;
    }
}
