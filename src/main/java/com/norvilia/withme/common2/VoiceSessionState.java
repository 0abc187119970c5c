/*
 * Holds process-wide state for the current voice call in static fields: the session key, the voice
 * extra, a pending count, a timestamp, a coupon count and the call's list of red packets (红包).
 * resetSession clears the scalar fields, clearBriberyMoneys drops the list, and resetAll does
 * both. The list is created lazily by addBriberyMoney, which keeps at most one wrapper per type
 * and refuses a type that already has a coupon in AngelStore.
 */
package com.norvilia.withme.common2;

import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.norvilia.withme.module.telchat.model.BriberyMoneyWrapper;
import com.norvilia.withme.module.telchat.model.VoiceCoupon;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceSessionState {

    /**
     * 本次通话sessionKey
     */
    private static String sessionKey;
    /**
     * 语音的额外信息
     */
    private static VoiceExtra voiceExtra;
    private static int pendingCount;
    /**
     * 本次通话的红包列表
     */
    private static List<BriberyMoneyWrapper> briberyMoneys;

    private static long timestamp;

    private static int couponCount;

    /**
     * 重置所有状态
     */
    public static void resetAll() {
        resetSession();
        clearBriberyMoneys();
    }

    public static void resetSession() {
        sessionKey = null;
        voiceExtra = null;
        timestamp = 0L;
        pendingCount = 0;
        couponCount = 0;

    }

    /**
     * The list is emptied before the reference is dropped, so a caller still holding the list from
     * getBriberyMoneys sees it become empty.
     */
    public static void clearBriberyMoneys() {
        if (briberyMoneys != null) {
            briberyMoneys.clear();
            briberyMoneys = null;
        }
    }


    public static void setVoiceExtra(VoiceExtra extra) {
        voiceExtra = extra;
    }


    public static int getPendingCount() {
        return pendingCount;
    }

    public static void setPendingCount(int pendingCount) {
        VoiceSessionState.pendingCount = pendingCount;
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static void setTimestamp(long timestamp) {
        VoiceSessionState.timestamp = timestamp;
    }

    /**
     * Even a null wrapper creates the empty list. A wrapper is ignored when one of the same type
     * is already stored, or when AngelStore holds a coupon whose activity type equals that type;
     * if type 2 is present, adding another type 2 does nothing.
     */
    public static void addBriberyMoney(BriberyMoneyWrapper briberyMoneyWrapper) {
        if (briberyMoneys == null) {
            briberyMoneys = new ArrayList<BriberyMoneyWrapper>();
        }
        if (briberyMoneyWrapper != null) {
            if (!ListUtils.isEmpty(briberyMoneys)) {
                for (BriberyMoneyWrapper existing : briberyMoneys) {
                    if (existing.getType() == briberyMoneyWrapper.getType()) {
                        return;
                    }
                }
            }
            List<VoiceCoupon> couponList = AngelStore.getCoupons();
            if (!ListUtils.isEmpty(couponList)) {
                for (VoiceCoupon coupon : couponList) {
                    if (coupon.getActivityType() == briberyMoneyWrapper.getType()) {
                        return;
                    }
                }
            }
            briberyMoneys.add(briberyMoneyWrapper);
        }
    }

    public static int getCouponCount() {
        return couponCount;
    }

    public static void setCouponCount(int couponCount) {
        VoiceSessionState.couponCount = couponCount;
    }

    /**
     * Returns the live list, not a copy. It is null until the first addBriberyMoney call after a
     * clear.
     */
    public static List<BriberyMoneyWrapper> getBriberyMoneys() {
        return briberyMoneys;
    }

    /**
     * Removes the first wrapper of that type and returns at once; continuing the for-each after
     * remove would throw ConcurrentModificationException. Since addBriberyMoney keeps one wrapper
     * per type, at most one can match.
     */
    public static void removeBriberyMoney(int type) {
        if (!ListUtils.isEmpty(briberyMoneys)) {
            for (BriberyMoneyWrapper wrapper : briberyMoneys) {
                if (wrapper.getType() == type) {
                    briberyMoneys.remove(wrapper);
                    return;
                }
            }
        }
    }
}
