/*
 * Holds one angel photo's fields (photo, pid, primary, uid and photoStatus) for Gson mapping.
 * VoiceAngel.getPhotos builds one of these from the profile's main photo and uid and puts it in
 * front of the extra photos.
 */
package com.norvilia.withme.module.telchat.model;

import com.norvilia.dblib.util.Utils;
import com.norvilia.withme.model.GsonBean;

public class VoiceAngelPhoto extends GsonBean{

	private String photo;
	private int pid;
	private int primary;
	private String uid;
	private int photoStatus;
	
	public String getPhoto() {
		return photo;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public int getPid() {
		return pid;
	}
	
	public void setPid(int pid) {
		this.pid = pid;
	}
	
	public int getPrimary() {
		return primary;
	}
	
	public void setPrimary(int primary) {
		this.primary = primary;
	}
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getPhotoStatus() {
		return photoStatus;
	}

	public void setPhotoStatus(int photoStatus) {
		this.photoStatus = photoStatus;
	}
	
	/**
	 * Formatting is left to Utils.toStringDo, as in VoiceAngelLabel.
	 */
	@Override
	public String toString() {
		return Utils.toStringDo(this);
	}

}
