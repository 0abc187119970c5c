/*
 * Reads one flag per user and reward type from the coupon_config preferences; a type never stored
 * counts as enabled.
 */
package com.norvilia.withme.app.config;

import android.content.Context;

import com.norvilia.withme.module.telchat.model.CouponType;

/**
 * Per user and reward (activity) type: whether that reward may be offered. Needs
 * AppInitializer.init first.
 */
public class CouponConfig {

    public static boolean isEnabled(CouponType type) {
        // Key example: uid "u1" with type 3 gives "u1_3".
        return AppInitializer.appContext.getSharedPreferences("coupon_config", Context.MODE_PRIVATE)
                .getBoolean(type.getUid() + "_" + type.getType(), true);
    }
}
