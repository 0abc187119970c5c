/*
 * Holds one voice-call coupon as plain fields and prints itself through `Utils.toStringDo`.
 * `wrapper()` converts a subset of those fields into a `BriberyMoneyWrapper` for display, or
 * returns null when the coupon is filtered out. Callers of `wrapper()` must therefore handle a
 * null result.
 */
package com.norvilia.withme.module.telchat.model;

import com.norvilia.dblib.util.Utils;
import com.norvilia.withme.model.GsonBean;

public class VoiceCoupon extends GsonBean {
	private String activityDesc;
	private int activityType;
	private int activityValue;
	private int status;
	private int couponStatus;
	/**
	 * Both dates are kept as longs; `wrapper()` passes `expDate` through unchanged and ignores
	 * `startDate`.
	 */
	private long expDate;
	private long startDate;
	private String uid;
	private int levelMax;
	private String couponRemark;
	private int drawCount;
	private int couponId;
	
	public String getActivityDesc() {
		return activityDesc;
	}
	public void setActivityDesc(String activityDesc) {
		this.activityDesc = activityDesc;
	}
	public int getActivityType() {
		return activityType;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public int getActivityValue() {
		return activityValue;
	}
	public void setActivityValue(int activityValue) {
		this.activityValue = activityValue;
	}
	public int getCouponStatus() {
		return couponStatus;
	}
	public void setCouponStatus(int couponStatus) {
		this.couponStatus = couponStatus;
	}
	public long getExpDate() {
		return expDate;
	}
	public void setExpDate(long expDate) {
		this.expDate = expDate;
	}
	public long getStartDate() {
		return startDate;
	}
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getLevelMax() {
		return levelMax;
	}
	public void setLevelMax(int levelMax) {
		this.levelMax = levelMax;
	}
	public String getCouponRemark() {
		return couponRemark;
	}
	public void setCouponRemark(String couponRemark) {
		this.couponRemark = couponRemark;
	}
	public int getDrawCount() {
		return drawCount;
	}
	public void setDrawCount(int drawCount) {
		this.drawCount = drawCount;
	}
	public int getCouponId() {
		return couponId;
	}
	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}
	
	@Override
	public String toString() {
		// The whole text is built by `Utils.toStringDo` from this object.
		return Utils.toStringDo(this);
	}
	
	/**
	 * The wrapper's value comes from `drawCount`, not `activityValue`. `startDate`, `uid`,
	 * `levelMax`, `couponId` and `activityValue` are not carried over. The wrapper is filled
	 * before the filter runs, so a coupon with status 1 and couponStatus 9 is fully built and then
	 * still returns null.
	 */
	public BriberyMoneyWrapper wrapper() {
		BriberyMoneyWrapper briberyMoneyWrapper = new BriberyMoneyWrapper();
		briberyMoneyWrapper.setDesc(activityDesc);
		briberyMoneyWrapper.setExpDate(expDate);
		briberyMoneyWrapper.setRemark(couponRemark);
		briberyMoneyWrapper.setStatus(status);
		briberyMoneyWrapper.setType(activityType);
		briberyMoneyWrapper.setValue(drawCount);
		// no wrapper when status is 0 or coupon status is 9
		if (status == 0 || couponStatus == 9) {
			briberyMoneyWrapper = null;
		}
		return briberyMoneyWrapper;
	}
}
