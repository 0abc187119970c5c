/*
 * Holds a voice angel's account, earnings, call, profile and review data as a Gson-mapped bean,
 * with nested holders for photos, labels and tip information. Photos and labels arrive wrapped in
 * Vps and Lbs objects, and the accessors unwrap them. getPhotos puts a photo built from the main
 * photo and uid in front of the extra photos. getVoiceExtra copies the identity fields into a
 * VoiceExtra.
 */
package com.norvilia.withme.module.telchat.model;

import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.module.telchat.support.ViolationTips;

import java.util.ArrayList;
import java.util.List;

public class VoiceAngel extends GsonBean {
	
	private int age;
	private String accid;
	private String alipay;
	/**
	 * 阿里账号锁定状态
	 */
	private int alipayLockStatus;
	/**
	 * 天使等级
	 */
	private int angelLevel;
	/**
	 * 天使状态
	 */
	private int angelStatus;
	/**
	 * 审核状态
	 */
	private int checkStatus;
	private String earnMoney;
	private int evaluate;
	private int goodEvaluate;
	/**
	 * 天使头像
	 */
	private String photo;
	/**
	 * 天使呢称
	 */
	private String nickName;
	private String uid;
	private int onlineTime;
	private float payMoney;
	private String mobile;
	private String price;
	private String realName;
	/**
	 * 剩余应提现金额
	 */
	private String remainMoney;
	private String availableRmb;
	private int callStatus;
	private int answerType;
	/**
	 * 试听
	 */
	private String audition;
	/**
	 * 性别
	 */
	private int sex;
	private int missCallCount;//未接电话
	private String incomePrice;
	
	/**
	 * These are named values for callStatus; nothing in this class checks that callStatus holds
	 * one of them.
	 */
	public static final int CALL_STATUS_OFFLINE = 0;
	public static final int CALL_STATUS_OK = 1;
	public static final int CALL_STATUS_CALLING = 2;

	public AngelTips getAngelTips() {
		return angelTips;
	}

	public void setAngelTips(AngelTips angelTips) {
		this.angelTips = angelTips;
	}

	/**
	 * This is null unless set or supplied in the data; AngelTips.isError decides whether its code
	 * counts as an error.
	 */
	private AngelTips angelTips;

	private int constellation;
	private int marryType;
	private String liveAddress;

	private String signature;

	/**
	 * getPhotos builds this from photo and uid on its first call, then reuses it.
	 */
	private VoiceAngelPhoto selfPhoto;
	/**
	 * Photos and labels are kept inside holder objects rather than plain lists, and each setter
	 * below always replaces the holder.
	 */
	private Vps voiceAngelPhotos;
	private Lbs voiceAngelLabels;

	private List<VoiceCoupon> voiceCoupons;
	public String getAccid() {
		// A missing accid becomes an empty string, so getVoiceExtra always passes a non-null id.
		return accid==null?"":accid;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public int getAlipayLockStatus() {
		return alipayLockStatus;
	}

	public void setAlipayLockStatus(int alipayLockStatus) {
		this.alipayLockStatus = alipayLockStatus;
	}

	public int getAngelLevel() {
		return angelLevel;
	}

	public void setAngelLevel(int angelLevel) {
		this.angelLevel = angelLevel;
	}

	public int getAngelStatus() {
		return angelStatus;
	}

	public void setAngelStatus(int angelStatus) {
		this.angelStatus = angelStatus;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAudition() {
		return audition;
	}

	public void setAudition(String audition) {
		this.audition = audition;
	}

	public String getAvailableRmb() {
		return availableRmb;
	}

	public void setAvailableRmb(String availableRmb) {
		this.availableRmb = availableRmb;
	}

	public int getCallStatus() {
		return callStatus;
	}

	public void setCallStatus(int callStatus) {
		this.callStatus = callStatus;
	}

	public String getEarnMoney() {
		return earnMoney;
	}

	public void setEarnMoney(String earnMoney) {
		this.earnMoney = earnMoney;
	}

	public int getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}

	public int getGoodEvaluate() {
		return goodEvaluate;
	}

	public void setGoodEvaluate(int goodEvaluate) {
		this.goodEvaluate = goodEvaluate;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(int onlineTime) {
		this.onlineTime = onlineTime;
	}

	public float getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(float payMoney) {
		this.payMoney = payMoney;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getRemainMoney() {
		return remainMoney;
	}

	public void setRemainMoney(String remainMoney) {
		this.remainMoney = remainMoney;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getMissCallCount() {
		return missCallCount;
	}

	public void setMissCallCount(int missCallCount) {
		this.missCallCount = missCallCount;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIncomePrice() {
		return incomePrice;
	}

	public void setIncomePrice(String incomePrice) {
		this.incomePrice = incomePrice;
	}

	public int getMarryType() {
		return marryType;
	}

	public void setMarryType(int marryType) {
		this.marryType = marryType;
	}

	public int getConstellation() {
		return constellation;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}

	public int getAnswerType() {
		return answerType;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getLiveAddress() {
		return liveAddress;
	}

	public void setLiveAddress(String liveAddress) {
		this.liveAddress = liveAddress;
	}

	public List<VoiceAngelPhoto> getPhotos() {
		List<VoiceAngelPhoto> list = new ArrayList<>();
		// The self photo is created only on the first call, so later changes to photo or uid are
		// not reflected in it.
		if (selfPhoto==null){
			selfPhoto = new VoiceAngelPhoto();
			selfPhoto.setPhoto(this.photo);
			selfPhoto.setUid(this.uid);
		}
		// The self photo always comes first. For example, two extra photos give a list of three
		// that starts with the main photo.
		list.add(selfPhoto);
		if (voiceAngelPhotos!=null && voiceAngelPhotos.voiceAngelPhotos!=null){
			list.addAll(voiceAngelPhotos.voiceAngelPhotos);
		}
		return list;
	}

	public List<VoiceAngelPhoto> getVoiceAngelPhotos() {
		// Unlike getPhotos and getVoiceAngelLabels, this returns the stored list itself, or null
		// when there is no holder.
		return voiceAngelPhotos==null?null:voiceAngelPhotos.voiceAngelPhotos;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public List<VoiceAngelLabel> getVoiceAngelLabels() {
		// Returns a new list, empty when nothing is stored, so callers can change it without
		// touching this object.
		List<VoiceAngelLabel> list = new ArrayList<>();
		if (voiceAngelLabels!=null && voiceAngelLabels.voiceAngelLabels!=null){
			list.addAll(voiceAngelLabels.voiceAngelLabels);
		}
		return list;
	}

	public int photoSize(){
		// Counts the self photo plus Vps.size rather than the list length. For example, three
		// extra photos passed to setVoiceAngelPhotos give 4, and with no holder the result is 1.
		return (voiceAngelPhotos==null?0:voiceAngelPhotos.size)+1;
	}

	public VoiceExtra getVoiceExtra(){
		VoiceExtra voiceExtra = new VoiceExtra();
		voiceExtra.setAssid(getAccid());
		voiceExtra.setNickName(getNickName());
		voiceExtra.setPhoto(getPhoto());
		voiceExtra.setUid(getUid());
		return voiceExtra;
	}

	public void setVoiceAngelPhotos(List<VoiceAngelPhoto> voiceAngelPhotos) {
		this.voiceAngelPhotos = new Vps();
		this.voiceAngelPhotos.voiceAngelPhotos = voiceAngelPhotos;
		// A null list is stored as is, with size 0.
		this.voiceAngelPhotos.size = voiceAngelPhotos==null?0:voiceAngelPhotos.size();
	}
	public void setVoiceAngelLabels(List<VoiceAngelLabel> voiceAngelLabels) {
		this.voiceAngelLabels = new Lbs();
		// Unlike the photo setter, this records no size. A null list leaves getVoiceAngelLabels
		// returning an empty list.
		this.voiceAngelLabels.voiceAngelLabels = voiceAngelLabels;
	}

	public static class Lbs extends GsonBean {
		public List<VoiceAngelLabel> voiceAngelLabels;
	}

	private int role;

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
	/**
	 * size is a separate count, set by setVoiceAngelPhotos or by the mapped data, and photoSize
	 * reads it instead of the list.
	 */
	public static class Vps extends GsonBean {
		public List<VoiceAngelPhoto> voiceAngelPhotos;
		public int size;
	}


	public List<VoiceCoupon> getVoiceCoupons() {
		return voiceCoupons;
	}

	public void setVoiceCoupons(List<VoiceCoupon> voiceCoupons) {
		this.voiceCoupons = voiceCoupons;
	}

	public static class AngelTips extends GsonBean {
		public int tipsCode;
		public String tipsDesc;
		/**
		 * True for code -39, or for any code that ViolationTips.createTipSpan turns into a
		 * non-null span; every other code counts as no error.
		 */
		public boolean isError(){
			return tipsCode==-39 || ViolationTips.createTipSpan(tipsCode)!=null;
		}
	}

}
