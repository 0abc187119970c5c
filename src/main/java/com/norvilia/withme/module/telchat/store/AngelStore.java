/*
 * Caches the current account's voice-chat profile in static fields and writes each change to a
 * per-account SharedPreferences file, so values survive restarts while reads stay in memory. init
 * opens that file and must run before any setter, because the setters write through prefs with
 * commit(). load fills the fields from the file, using UserStore values as defaults for some
 * profile fields, and parses the photo, label and coupon holders from stored JSON. saveVoiceAngel
 * and saveTelUser copy a server model onto the setters on a background thread. They then run the
 * registered AngelCallbacks and the caller's callback on the main thread.
 */
package com.norvilia.withme.module.telchat.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.module.telchat.call.VoiceCallManager;
import com.norvilia.withme.module.telchat.model.TelUser;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.model.VoiceAngelLabel;
import com.norvilia.withme.module.telchat.model.VoiceAngelPhoto;
import com.norvilia.withme.module.telchat.model.VoiceCoupon;
import com.norvilia.withme.utils.ListUtils;
import com.norvilia.withme.utils.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AngelStore {
    /**
     * Opened by init; the setters write through it synchronously with commit(), so calling a
     * setter before init reaches a null reference.
     */
    private static SharedPreferences prefs;

    /**
     * Read from PublicPrefs on every load rather than from this file; both save methods drop any
     * model whose uid differs from it.
     */
    private static String uid;
    private static String accId;
    private static String accToken;
	private static String mobile;
    private static String nickName;
    private static float payMoney;
    private static String photo;
    private static String remainMoney;
    private static String audition;
    private static int sex;
    private static int role;
    private static int angelLevel = 0;     //天使等级
    private static  int onlineTime ;      //在线时长
    private static  int goodEva;      //好评
    private static  String price ;            //价格
    private static String earnMoney ;         //收益
    private static String signature ;       //签名
    private static String availableRmb ;   //可用金额
    private static int checkStatus;
    private static int answerType;
    private static int marryType;
    private static int age;
    private static int constellation;
    private static int alipayLockStatus;
    private static String alipayAccount;
    private static String alipayMobile;
    private static String alipayName;
    private static String incomePrice;
    private static int missCallCount;
    private static String address;

    /**
     * vps, lbs and coupons are kept in prefs as JSON strings under the keys "vps", "lbs" and
     * "coupons", and load parses them back.
     */
    private static VoiceAngel.Vps vps;
    private static VoiceAngel.Lbs lbs;
    private static List<VoiceCoupon> coupons;

    /**
     * Lives in memory only: load resets it to false and the two save methods set it to true, so
     * after init or clear it reads false until server data has been saved.
     */
    private static boolean infoLoaded;
    private static int callStatus;

    /**
     * A fresh or cleared file yields true; while it is true, shouldNotifyLevelUp returns false, so
     * the first level saved never sends the level-up broadcast.
     */
    private static boolean isFirstSaveAngelInfo ;
    /**
     * The file name joins the package name, "_telChat_" and the current uid, so each account gets
     * its own file and a different account needs init again; mode 0 is private mode.
     */
    public static void init(Context context){
        prefs = context.getSharedPreferences(context.getPackageName() + "_telChat_" + PublicPrefs.getUid(), 0);
        load();
    }

    /**
     * Rebuilds every field from prefs; when a key is absent, mobile, nickName, photo and sex
     * default to the UserStore values, so a new file still shows the account's basic profile.
     */
    private static void load() {
        uid = PublicPrefs.getUid();
        accId = prefs.getString("accId", "");
        accToken = prefs.getString("accToken", "");
		mobile = prefs.getString("mobile", UserStore.getMobile());
        nickName = prefs.getString("nickName", UserStore.getNickName());
        payMoney = prefs.getFloat("payMoney", 0);
        photo = prefs.getString("photo", UserStore.getAvatar());
        remainMoney = prefs.getString("remainMoney", "");
        // A stored sex is taken as is, but the fallback maps UserStore sex 1 to 1 and any other
        // value to 2, e.g. 0 becomes 2.
        sex = prefs.getInt("sex", UserStore.getSex() == 1 ? 1 : 2);
        audition = prefs.getString("audition", "");
        role = prefs.getInt("role", 0);
        callStatus = prefs.getInt("callStatus", 0);
        angelLevel = prefs.getInt("angelLevel", 0);
        // The key is "onLineTime" with a capital L, the same key setOnlineTime writes, so both
        // must change together.
        onlineTime = prefs.getInt("onLineTime", 0);
        goodEva = prefs.getInt("goodEva", 0);
        price = prefs.getString("price", "");
        earnMoney = prefs.getString("earnMoney", "");
        signature = prefs.getString("signature", "");
        isFirstSaveAngelInfo = prefs.getBoolean("isFirstSaveAngelInfo" , true);
        checkStatus = prefs.getInt("checkStatus", 0);
        answerType = prefs.getInt("answerType", 1);
        marryType = prefs.getInt("marryType", 1);
        age = prefs.getInt("age", -1);
        constellation = prefs.getInt("constellation", 0);
        incomePrice = prefs.getString("incomePrice", "0");
        missCallCount = prefs.getInt("missCallCount", 0);
        address = prefs.getString("address","");
        availableRmb = prefs.getString("availableRmb", "");
        alipayLockStatus = prefs.getInt("alipayLockStatus", 0);
        alipayAccount = prefs.getString("alipayAccount", "");
        alipayMobile = prefs.getString("alipayMobile", "");
        alipayName = prefs.getString("alipayName", "");

        //vps
        String sVps = prefs.getString("vps", "");
        // A missing or blank entry yields a new empty Vps instead of a parse, so the photo
        // accessors find a holder even on a new file.
        if (!StringUtil.isBlank(sVps)) {
            vps = JSON.parseObject(sVps, VoiceAngel.Vps.class);
        } else {
            vps = new VoiceAngel.Vps();
        }

        //lbs
        String sLbs = prefs.getString("lbs", "");
        if (!StringUtil.isBlank(sLbs)) {
            lbs = JSON.parseObject(sLbs, VoiceAngel.Lbs.class);
        } else {
            lbs = new VoiceAngel.Lbs();
        }

        //coupons
        String sCoupons = prefs.getString("coupons", "");
        if (!StringUtil.isBlank(sCoupons)) {
            // fastjson is given the Type from a Gson TypeToken, so the elements come back as
            // VoiceCoupon objects rather than generic maps.
            coupons = JSON.parseObject(sCoupons, new TypeToken<List<VoiceCoupon>>(){}.getType());
        } else {
            coupons = new ArrayList<>();
        }
        // Reset on every load, so after init or clear the data counts as not yet fetched until a
        // save method runs.
        infoLoaded = false;
    }



    /**
     * Destroys the call manager first, then empties this account's file and reloads, which returns
     * every field to its default, including isFirstSaveAngelInfo back to true.
     */
    public static void clear(){
        VoiceCallManager.getInstance().destroy2();
        prefs.edit().clear().commit();
        load();
    }

    public static int getAngelLevel() {
        return angelLevel;
    }

    private static void setAngelLevel(int angelLevel) {
        // Computed before the field is overwritten, because shouldNotifyLevelUp compares against
        // the old level; e.g. stored 2 and new 3 gives true, while new 2 gives false.
        boolean show = shouldNotifyLevelUp(angelLevel);
        AngelStore.angelLevel = angelLevel;
        prefs.edit().putInt("angelLevel", angelLevel).commit();
        if(show && Looper.getMainLooper() != null) {
            // The Handler runs the broadcast on the main thread 200 ms after the level has been
            // committed.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppInitializer.appContext.sendBroadcast(new Intent("ACTION_ANGEL_LEVEL_UPDATE"));
                }
            }, 200);
        }
    }
   private static void setFirstSaveAngelInfo(boolean isFirstSaveAngelInfo){
       AngelStore.isFirstSaveAngelInfo = isFirstSaveAngelInfo;
       prefs.edit().putBoolean("isFirstSaveAngelInfo" , isFirstSaveAngelInfo).commit();
   }

    /**
     * 是否需要通知天使等级提升
     */
    private static boolean shouldNotifyLevelUp(int newAngelLevel) {
      // Only a strictly higher level counts, and only after a save with role 1 has cleared
      // isFirstSaveAngelInfo.
      return !isFirstSaveAngelInfo && newAngelLevel > angelLevel ;
    }

    public static int getOnlineTime() {
        return onlineTime;
    }

    public static void setOnlineTime(int onlineTime) {
        AngelStore.onlineTime = onlineTime;
        prefs.edit().putInt("onLineTime", onlineTime).commit();
    }

    public static int getGoodEva() {
        return goodEva;
    }

    public static void setGoodEva(int goodEva) {
        AngelStore.goodEva = goodEva;
        prefs.edit().putInt("goodEva", goodEva).commit();
    }

    public static String getPrice() {
        return price;
    }

    public static void setPrice(String price) {
        AngelStore.price = price;
        prefs.edit().putString("price", price).commit();
    }

    public static String getEarnMoney() {
        // Normalises for display: "0" is rewritten to "0.00" in memory only, and null or blank
        // also yields "0.00"; any other value, e.g. "12.5", passes through unchanged.
        if ("0".equals(earnMoney)) {
            earnMoney = "0.00";
        }
        return StringUtil.isBlank(earnMoney) ? "0.00" : earnMoney;
    }

    public static void setEarnMoney(String earnMoney) {
        AngelStore.earnMoney = earnMoney;
        prefs.edit().putString("earnMoney", earnMoney).commit();
    }

    public static String getSignature() {
        return signature;
    }

    public static void setSignature(String signature) {
        AngelStore.signature = signature;
        prefs.edit().putString("signature", signature).commit();
    }

    public static String getAvailableRmb() {
        // Same display rule as getEarnMoney: "0", null and blank all read as "0.00".
        if ("0".equals(availableRmb)) {
            availableRmb = "0.00";
        }
        return StringUtil.isBlank(availableRmb) ? "0.00" : availableRmb;
    }

    public static void setAvailableRmb(String availableRmb) {
        AngelStore.availableRmb = availableRmb;
        prefs.edit().putString("availableRmb", availableRmb).commit();
    }

    public static void saveVoiceAngel(final VoiceAngel angel, final Runnable callback) {
        // Null models and models for a different uid return at once, so another account's data
        // never reaches this account's file and the callback is not run.
        if (angel == null || !getUid().equals(angel.getUid())) {
            return;
        }

        // Runs the setters on a background thread, so each synchronous commit() happens off the
        // caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                setSex(angel.getSex());
                setPhoto(angel.getPhoto());
                setRole(angel.getRole());
                setAlipayLockStatus(angel.getAlipayLockStatus());
                // The alipay mobile and name come from the model's mobile and realName; setMobile
                // is not called, so the mobile field keeps its loaded value.
                setAlipayMobile(angel.getMobile());
                setAlipayName(angel.getRealName());
                setAlipayAccount(angel.getAlipay());
                setRemainMoney(angel.getRemainMoney());
                setAccId(angel.getAccid());
                setInfoLoaded(true);
                setMissCallCount(angel.getMissCallCount());

                setNickName(angel.getNickName());
                setPayMoney(angel.getPayMoney());

                setSex(angel.getSex());

                setCallStatus(angel.getCallStatus());
                setAudition(angel.getAudition());
                setVoiceAngelPhotos(angel.getVoiceAngelPhotos());

                // Runs before setFirstSaveAngelInfo below, so on the first save with role 1 the
                // flag is still true and no broadcast is sent; later saves compare against this
                // stored level.
                setAngelLevel(angel.getAngelLevel());//天使等级
                setOnlineTime(angel.getOnlineTime());//在线时长
                setGoodEva(angel.getGoodEvaluate());   //好评
                setPrice(angel.getPrice());          //价格
                setEarnMoney(angel.getEarnMoney());  //收益
                setSignature(angel.getSignature());   //签名
                setAvailableRmb(angel.getAvailableRmb());   //可用金额
                setCheckStatus(angel.getCheckStatus());
                setAnswerType(angel.getAnswerType());
                setMarryType(angel.getMarryType());
                setAge(angel.getAge());
                setIncomePrice(angel.getIncomePrice());
                setConstellation(angel.getConstellation());
                setSignature(angel.getSignature());
                setAddress(angel.getLiveAddress());

                // Labels are saved and the first-save flag cleared only when role is 1; for other
                // roles the flag stays true and level-ups never broadcast.
                if (getRole() == 1) {
                    setFirstSaveAngelInfo(false);
                    setVoiceAngelLabels(angel.getVoiceAngelLabels());
                }
                // setCoupons keeps the previous list when the model returns null.
                setCoupons(angel.getVoiceCoupons());

                // Posted after every field is written, so the callbacks on the main thread read
                // the updated values.
                if(Looper.getMainLooper() != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AngelCallbacks.create().runAll();
                            if(callback != null) {
                                callback.run();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes a smaller set of fields than saveVoiceAngel (account id, nickname, balances, sex,
     * photo, role, checkStatus) and leaves level, photos, labels and coupons as they were, then
     * notifies in the same way.
     */
    public static void saveTelUser(final TelUser tel, final Runnable callback) {
        if (tel == null || !getUid().equals(tel.getUid())) {
            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                setAccId(tel.getAccid());
                setNickName(tel.getNickName());
                setRemainMoney(tel.getRemainMoney());
                setPayMoney(tel.getPayMoney());
                setSex(tel.getSex());
                setPhoto(tel.getPhoto());
                setRole(tel.getRole());
                setInfoLoaded(true);
                setCheckStatus(tel.getCheckStatus());

                if(Looper.getMainLooper() != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AngelCallbacks.create().runAll();
                            if(callback != null) {
                                callback.run();
                            }
                        }
                    });
                }
            }
        });
    }

    public static String getUid() {
        // Never returns null, so the save methods can call equals on it directly.
        return uid == null ? "" : uid;
    }

    public static String getAccId() {
        return accId == null ? "" : accId;
    }

    /**
     * Blank ids are skipped, so a model with no accid leaves the stored id in place.
     */
    public static void setAccId(String accId) {
        if(!StringUtil.isBlank(accId)) {
            AngelStore.accId = accId;
            prefs.edit().putString("accId", accId).commit();
        }
    }

	public static String getMobile() {
		return mobile;
	}

	public static void setMobile(String mobile) {
		AngelStore.mobile = mobile;
		prefs.edit().putString("mobile", mobile).commit();
	}

    public static String getAudition() {
        return audition;
    }

    public static void setAudition(String audition) {
        AngelStore.audition = audition;
        prefs.edit().putString("audition", audition).commit();
    }

    public static String getNickName() {
        return nickName;
    }

    public static void setNickName(String nickName) {
        AngelStore.nickName = nickName;
        prefs.edit().putString("nickName", nickName).commit();
    }

    public static void setPayMoney(float payMoney) {
        AngelStore.payMoney = payMoney;
        prefs.edit().putFloat("payMoney", payMoney).commit();
    }

    public static String getPhoto() {
        return photo;
    }

    /**
     * Strips the static server prefix from UrlConfig, e.g. prefix plus "a/b.jpg" becomes
     * "a/b.jpg"; a URL without the prefix comes back unchanged.
     */
    public static String getRelativePhoto() {
        return photo.replace(UrlConfig.getStaticUrl(), "");
    }

    public static void setPhoto(String photo) {
        AngelStore.photo = photo;
        prefs.edit().putString("photo", photo).commit();
    }

    public static int getRole() {
        return role;
    }

    public static void setRole(int role) {
        AngelStore.role = role;
        prefs.edit().putInt("role", role).commit();
    }

    public static String getRemainMoney() {
        // Same display rule as getEarnMoney: "0", null and blank all read as "0.00".
        if ("0".equals(remainMoney)) {
            remainMoney = "0.00";
        }

        return StringUtil.isBlank(remainMoney) ? "0.00" : remainMoney;
    }

    public static void setRemainMoney(String remainMoney) {
        AngelStore.remainMoney = remainMoney;
        prefs.edit().putString("remainMoney", remainMoney).commit();
    }

    /**
     * Any stored value other than 1 maps to 2, e.g. 0 or 3 give 2, matching the sex fallback in
     * load.
     */
    public static int getSexValue(){
        return sex == 1 ? 1 : 2;
    }
    public static void setSex(int sex) {
        AngelStore.sex = sex;
        prefs.edit().putInt("sex", sex).commit();
    }

    /**
     * Value 1 gives the male string and anything else the female string, consistent with
     * getSexValue.
     */
    public static String getSexText(){
        return sex == 1 ? ResourceUtils.getString( R.string.male ) : ResourceUtils.getString(R.string.female);
    }

    public static boolean isInfoLoaded() {
        return infoLoaded;
    }

    /**
     * Sets memory only; nothing is written to prefs.
     */
    public static void setInfoLoaded(boolean infoLoaded) {
        AngelStore.infoLoaded = infoLoaded;
    }

    public static int getCallStatus() {
        return callStatus;
    }

    public static void setCallStatus(int callStatus) {
        AngelStore.callStatus = callStatus;
        prefs.edit().putInt("callStatus", callStatus).commit();
    }

    /**
     * Builds a new list whose first entry is the main photo with status 1, followed by the stored
     * vps photos; the entries are the stored objects themselves, so replacing the URL of a
     * status-9 entry also changes that photo inside vps.
     */
    public static List<VoiceAngelPhoto> getAllPhotos() {
        List<VoiceAngelPhoto> photos = new ArrayList<>();

        VoiceAngelPhoto item = new VoiceAngelPhoto();
        item.setPhoto(photo);
        item.setUid(uid);
        item.setPhotoStatus(1);
        photos.add(item);

        if (vps != null && vps.voiceAngelPhotos != null) {
            photos.addAll(vps.voiceAngelPhotos);
        }
        for(int i = 0 ; i < photos.size() ; i ++){
            if(photos.get(i).getPhotoStatus() == 9) {
                photos.get(i).setPhoto("http://static.example/defaultVoiceForbidPhoto01.jpg");
            }
        }

        return photos;
    }
    /**
     * Returns the stored list itself, or null when vps is null, unlike getVoiceAngelLabelList,
     * which always returns a list.
     */
    public static List<VoiceAngelPhoto> getVoiceAngelPhotos() {
        return vps == null ? null : vps.voiceAngelPhotos;
    }

    public static List<VoiceAngelLabel> getVoiceAngelLabels() {
        return lbs == null ? null : lbs.voiceAngelLabels;
    }

    /**
     * Replaces the holder as a whole, so a null list clears the stored photos with size 0; the
     * holder is saved as JSON and read back by load.
     */
    public static void setVoiceAngelPhotos(List<VoiceAngelPhoto> photos) {
        vps = new VoiceAngel.Vps();
        vps.voiceAngelPhotos = photos;
        vps.size = photos == null ? 0 : photos.size();
        prefs.edit().putString("vps", JSON.toJSONString(vps)).commit();
    }

    /**
     * Copies into a new list and returns an empty one when nothing is stored, so callers can
     * modify the result without changing lbs.
     */
    public static List<VoiceAngelLabel> getVoiceAngelLabelList() {
        List<VoiceAngelLabel> labels = new ArrayList<>();

        if (lbs != null && lbs.voiceAngelLabels != null) {
            labels.addAll(lbs.voiceAngelLabels);
        }
        return labels;
    }

    /**
     * A null list leaves memory and file unchanged, unlike setVoiceAngelPhotos, which clears on
     * null.
     */
    public static void setVoiceAngelLabels(List<VoiceAngelLabel> labels) {
        if (lbs == null) {
            lbs = new VoiceAngel.Lbs();
        }

        if (labels != null) {
            lbs.voiceAngelLabels = labels;
            prefs.edit().putString("lbs", JSON.toJSONString(lbs)).commit();
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public static List<VoiceCoupon> getCoupons() {
        return coupons;
    }

    /**
     * Keeps coupons whose status is 0, in stored order; when ListUtils reports the list empty, the
     * result is an empty list.
     */
    public static List<VoiceCoupon> getAvailableCoupons() {
        List<VoiceCoupon> availCoupons = new ArrayList<>();
        if(!ListUtils.isEmpty(coupons)) {
            for(VoiceCoupon coupon : coupons) {
                if(coupon.getCouponStatus() == 0) {
                    availCoupons.add(coupon);
                }
            }
        }
        return availCoupons;
    }

    /**
     * Returns the first status-0 coupon in stored order, or null when there is none.
     */
    public static VoiceCoupon getFirstAvailableCoupon() {
        List<VoiceCoupon> list = getAvailableCoupons();
        return !ListUtils.isEmpty(list) ? list.get(0) : null;
    }

    /**
     * A null argument keeps the current list, creating an empty one if none exists, and writes
     * nothing; a non-null list replaces it and is saved as JSON.
     */
    public static void setCoupons(List<VoiceCoupon> coupons) {
        if (AngelStore.coupons == null) {
            AngelStore.coupons = new ArrayList<>();
        }

        if (coupons != null) {
            AngelStore.coupons = coupons;
            prefs.edit().putString("coupons", JSON.toJSONString(AngelStore.coupons)).commit();
        }
    }

    public static String getAlipayAccount() {
        return alipayAccount;
    }

    public static void setAlipayAccount(String alipayAccount) {
        AngelStore.alipayAccount = alipayAccount;
        prefs.edit().putString("alipayAccount", alipayAccount).commit();
    }

    public static String getAlipayMobile() {
        return alipayMobile;
    }

    public static void setAlipayMobile(String alipayMobile) {
        AngelStore.alipayMobile = alipayMobile;
        prefs.edit().putString("alipayMobile", alipayMobile).commit();
    }

    public static String getAlipayName() {
        return alipayName;
    }

    public static void setAlipayName(String alipayName) {
        AngelStore.alipayName = alipayName;
        prefs.edit().putString("alipayName", alipayName).commit();
    }

    /**
     * Only lock status 1 counts as locked; any other value, e.g. 0 or 2, reads as unlocked.
     */
    public static boolean isAlipayLocked() {
        return 1 == alipayLockStatus;
    }

    public static void setAlipayLockStatus(int alipayLockStatus) {
        AngelStore.alipayLockStatus = alipayLockStatus;
        prefs.edit().putInt("alipayLockStatus", alipayLockStatus).commit();
    }
    public static void setCheckStatus(int checkStatus) {
        AngelStore.checkStatus = checkStatus;
        prefs.edit().putInt("checkStatus" , checkStatus).commit();
    }

    public static int getAnswerType() {
        return answerType;
    }

    public static void setAnswerType(int answerType) {
        AngelStore.answerType = answerType;
        prefs.edit().putInt("answerType", answerType).commit();
    }

    public static int getAge() {
        return age;
    }

    public static void setAge(int age) {
        AngelStore.age = age;
        prefs.edit().putInt("age" , age).commit();
    }

    public static int getMarryType() {
        return marryType;
    }

    public static void setMarryType(int marryType) {
        AngelStore.marryType = marryType;
        prefs.edit().putInt("marryType", marryType).commit();
    }

    public static int getMissCallCount() {
        return missCallCount;
    }

    public static void setMissCallCount(int missCallCount) {
        AngelStore.missCallCount = missCallCount;
        prefs.edit().putInt("missCallCount", missCallCount).commit();
    }

    /**
     * Returned as stored, with no "0.00" display rule like the other money getters; load uses "0"
     * when the key is absent.
     */
    public static String getIncomePrice() {
        return incomePrice;
    }

    public static void setIncomePrice(String incomePrice) {
        AngelStore.incomePrice = incomePrice;
        prefs.edit().putString("incomePrice", incomePrice).commit();
    }
    public static int getConstellation() {
        return constellation;
    }

    public static void setConstellation(int constellation) {
        AngelStore.constellation = constellation;
        prefs.edit().putInt("constellation", constellation).commit();
    }
    public static String getAddress() {
        return address;
    }

    public static void setAddress(String address) {
        AngelStore.address = address;
        prefs.edit().putString("address", address).commit();
    }


}
