/*
 * Holds a single voice label with its name, lid, status, owner uid and use count. Two factories
 * build the placeholder labels that LabelChoose and LabelsDisplay insert into their slots and
 * lists.
 */
package com.norvilia.withme.module.telchat.model;

import com.dalriria.util.ResourceUtils;
import com.norvilia.dblib.util.Utils;
import com.norvilia.withme.R;
import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.module.telchat.store.AngelStore;

public class VoiceAngelLabel extends GsonBean {

	private String labelName;
	// 主键id
	private int lid;
	private int status;
	private String uid;
	private int useCount;
	
	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getUseCount() {
		return useCount;
	}

	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	/**
	 * Both factories set status 1, lid 0 and the current uid from AngelStore, and differ only in
	 * name: the localized random string here and the literal "Empty" below. Because lid is 0,
	 * Angel.getLabelJson writes {"lid":0} for either placeholder.
	 */
	public static VoiceAngelLabel newRandomLabel(){
		VoiceAngelLabel label = new VoiceAngelLabel();
		label.setLabelName(ResourceUtils.getString(R.string.random));
		label.setStatus(1);
		label.setLid(0);
		label.setUid(AngelStore.getUid());
		return label;
	}
	/**
	 * 创建一个空标签
	 */
	public static VoiceAngelLabel newEmptyLabel(){
		VoiceAngelLabel label = new VoiceAngelLabel();
		label.setLabelName("Empty");
		label.setStatus(1);
		label.setLid(0);
		label.setUid(AngelStore.getUid());
		return label;
	}

	@Override
	public String toString() {
		return Utils.toStringDo(this);
	}
}
