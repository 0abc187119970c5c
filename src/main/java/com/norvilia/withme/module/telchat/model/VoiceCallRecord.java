/*
 * Holds one voice-call bill entry: its start time, its money amounts as strings, its int flags,
 * and the two `Angel` participants. It can be passed between Android components as a `Parcelable`.
 * `writeToParcel` and the `Parcel` constructor must handle the same fields in the same order, and
 * `CREATOR` is the entry point Android uses to rebuild the record. There is no logic beyond field
 * access, so callers parse and interpret the amount strings and int codes.
 */
package com.norvilia.withme.module.telchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.withme.model.GsonBean;

public class VoiceCallRecord extends GsonBean implements Parcelable {
	/**
	 * Amounts and the start time are kept as raw strings. Nothing here parses or checks them, so
	 * any arithmetic or formatting happens in the code that reads them.
	 */
	private String callStart;
	private int accepted;
	private int callWait;
	private String consume;
	private String duration;
	private String income;
	private String price;
	private int status;
	private int type;
	private String remainMoney;
	private String earnMoney;
	
	/**
	 * These two fields are written as nested parcelables, which requires `Angel` to implement
	 * `Parcelable` itself.
	 */
	private Angel voiceCallee;
	private Angel voiceCaller;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCallStart() {
		return callStart;
	}
	public void setCallStart(String callStart) {
		this.callStart = callStart;
	}
	public String getConsume() {
		return consume;
	}
	public void setConsume(String consume) {
		this.consume = consume;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getEarnMoney() {
		return earnMoney;
	}
	public void setEarnMoney(String earnMoney) {
		this.earnMoney = earnMoney;
	}
	public String getIncome() {
		return income;
	}
	public void setIncome(String income) {
		this.income = income;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getRemainMoney() {
		return remainMoney;
	}
	public void setRemainMoney(String remainMoney) {
		this.remainMoney = remainMoney;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Angel getVoiceCallee() {
		return voiceCallee;
	}
	public void setVoiceCallee(Angel voiceCallee) {
		this.voiceCallee = voiceCallee;
	}
	public Angel getVoiceCaller() {
		return voiceCaller;
	}
	public void setVoiceCaller(Angel voiceCaller) {
		this.voiceCaller = voiceCaller;
	}
	public int getAccepted() {
		return accepted;
	}
	public void setAccepted(int accepted) {
		this.accepted = accepted;
	}
	public int getCallWait() {
		return callWait;
	}
	public void setCallWait(int callWait) {
		this.callWait = callWait;
	}
	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is a contract with the `Parcel` constructor below. Swapping `accepted`
		// and `callWait` in only one place would silently exchange their values, because both are
		// ints. Moving a string past an int would shift every later field out of place.
		dest.writeString(this.callStart);
        dest.writeInt(this.accepted);
        dest.writeInt(this.callWait);
        dest.writeString(this.consume);
        dest.writeString(this.duration);
        dest.writeString(this.income);
        dest.writeString(this.price);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        dest.writeString(this.remainMoney);
        dest.writeString(this.earnMoney);
        dest.writeParcelable(this.voiceCallee, flags);
        dest.writeParcelable(this.voiceCaller, flags);
	}
	
	/**
	 * Leaves the strings and `Angel` references null and the ints 0 until the setters fill them.
	 */
	public VoiceCallRecord() {
    }
	
	protected VoiceCallRecord(Parcel in) {
        this.callStart = in.readString();
        this.accepted = in.readInt();
        this.callWait = in.readInt();
        this.consume = in.readString();
        this.duration = in.readString();
        this.income = in.readString();
        this.price = in.readString();
        this.status = in.readInt();
        this.type = in.readInt();
        this.remainMoney = in.readString();
        this.earnMoney = in.readString();
        // `Angel`'s class loader lets `readParcelable` locate its `CREATOR`. A null written by
        // `writeParcelable` comes back as null.
        this.voiceCallee = in.readParcelable(Angel.class.getClassLoader());
        this.voiceCaller = in.readParcelable(Angel.class.getClassLoader());
    }
	
	/**
	 * Android looks up this public static field by the name `CREATOR` when unparcelling.
	 * `newArray` only allocates a typed array of the requested size.
	 */
	public static final Creator<VoiceCallRecord> CREATOR = new Creator<VoiceCallRecord>() {
        @Override
        public VoiceCallRecord createFromParcel(Parcel source) {
            return new VoiceCallRecord(source);
        }

        @Override
        public VoiceCallRecord[] newArray(int size) {
            return new VoiceCallRecord[size];
        }
    };
}
