/*
 * Holds an angel's profile (ids, media strings, integer codes, age, address, signature and labels)
 * and carries it between Android components as a Parcelable. A Parcel has no field names, so
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * types. CREATOR is how the platform reaches that constructor. getLabelJson turns the label list
 * into a JSON array of label ids.
 */
package com.norvilia.withme.module.telchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.android.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Angel extends BaseBean implements Parcelable {

	public String uid;
	public String nickName;
	public String photo;
	public String photoSource;
	public String audition;
	public String audioSource;
	public int sex;
	public int role;
	public int answerType;
	public int marryType;
	public int constellation;
	public int checkStatus;

	public int age;
	public String liveAddress;

	/**
	 * Unlike the public fields above, this is reachable only through getLabels and setLabels.
	 * After unparceling it is always a non-null list, though it may be empty.
	 */
	private List<VoiceAngelLabel> labels;
	public String signature;
	public Angel() {

	}

	public String getAudition() {
		return audition;
	}

	public void setAudition(String audition) {
		this.audition = audition;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAudioSource() {
		return audioSource;
	}

	public void setAudioSource(String audioSource) {
		this.audioSource = audioSource;
	}

	public String getPhotoSource() {
		return photoSource;
	}

	public void setPhotoSource(String photoSource) {
		this.photoSource = photoSource;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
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

	public String getLiveAddress() {
		return liveAddress;
	}

	public void setLiveAddress(String liveAddress) {
		this.liveAddress = liveAddress;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public List<VoiceAngelLabel> getLabels() {
		return labels;
	}

	public void setLabels(List<VoiceAngelLabel> labels) {
		this.labels = labels;
	}

	/**
	 * Builds one JSON object per label holding only its lid. For example, labels with lids 5 and 7
	 * give [{"lid":5},{"lid":7}], and a null or empty list gives "[]".
	 */
	public String getLabelJson() {
		JSONArray array = new JSONArray();
		try {
			if (labels != null && labels.size() > 0) {
				for (VoiceAngelLabel label : labels) {
					JSONObject object = new JSONObject();
					object.put("lid", label.getLid());
					array.put(object);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcel constructor reads these values back one for one in this order. Adding, removing
	 * or reordering a field here needs the same change there, or every later value lands in the
	 * wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.audition);
		dest.writeString(this.photo);
		dest.writeInt(this.sex);
		dest.writeString(this.signature);
		dest.writeString(this.uid);
		dest.writeString(this.nickName);
		dest.writeInt(this.role);
		dest.writeString(this.audioSource);
		dest.writeString(this.photoSource);
		dest.writeInt(this.checkStatus);
		dest.writeInt(this.marryType);
		dest.writeInt(this.constellation);
		dest.writeInt(this.answerType);
		dest.writeString(this.liveAddress);
		dest.writeInt(this.age);
		// Labels go last as a generic list, so each element must be a type that Parcel.writeList
		// can write.
		dest.writeList(this.labels);
	}

	public static final Creator<Angel> CREATOR = new Creator<Angel>() {
		@Override
		public Angel createFromParcel(Parcel source) {
			return new Angel(source);
		}

		@Override
		public Angel[] newArray(int size) {
			return new Angel[size];
		}
	};

	protected Angel(Parcel in) {
		this.audition = in.readString();
		this.photo = in.readString();
		this.sex = in.readInt();
		this.signature = in.readString();
		this.uid = in.readString();
		this.nickName = in.readString();
		this.role = in.readInt();
		this.audioSource = in.readString();
		this.photoSource = in.readString();
		this.checkStatus = in.readInt();
		this.marryType = in.readInt();
		this.constellation = in.readInt();
		this.answerType = in.readInt();
		this.liveAddress = in.readString();
		this.age = in.readInt();
		// A fresh list is created first because readList appends into an existing list. The
		// element class loader lets the parcel rebuild VoiceAngelLabel objects.
		this.labels = new ArrayList<>();
		in.readList(labels, VoiceAngelLabel.class.getClassLoader());
	}
}
