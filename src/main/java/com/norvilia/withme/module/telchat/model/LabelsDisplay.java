/*
 * Holds the female and male label lists for display. Each getter lazily puts one cached random
 * label at the front of its list.
 */
package com.norvilia.withme.module.telchat.model;

import com.norvilia.withme.model.GsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 显示用的标签列表
 *
 */
public class LabelsDisplay extends GsonBean {

	private List<VoiceAngelLabel> voiceFemaleLabels;

	private List<VoiceAngelLabel> voiceMaleLabels;

	private VoiceAngelLabel femaleRandom;
	private VoiceAngelLabel maleRandom;

	/**
	 * Reads the fields directly and is true when either list is null or empty. Once a getter has
	 * run, its list holds at least the random label.
	 */
	public boolean isEmpty(){
		return voiceFemaleLabels==null || voiceFemaleLabels.size()==0 ||voiceMaleLabels==null || voiceMaleLabels.size()==0;
	}

	public List<VoiceAngelLabel> getVoiceFemaleLabels() {
		if (femaleRandom==null){
			femaleRandom = VoiceAngelLabel.newRandomLabel();
		}
		if (voiceFemaleLabels==null){
			voiceFemaleLabels = new ArrayList<>();
		}
		// The check uses the same cached random instance, so repeated calls don't add it twice.
		// For example, three stored labels become four, with random at index 0. The stored list
		// itself is changed and returned.
		if (!voiceFemaleLabels.contains(femaleRandom)){
			voiceFemaleLabels.add(0,femaleRandom);
		}
		return voiceFemaleLabels;
	}

	public List<VoiceAngelLabel> getVoiceMaleLabels() {
		if (maleRandom==null){
			maleRandom =  VoiceAngelLabel.newRandomLabel();
		}
		if (voiceMaleLabels==null){
			voiceMaleLabels = new ArrayList<>();
		}
		if (!voiceMaleLabels.contains(maleRandom)){
			voiceMaleLabels.add(0,maleRandom);
		}
		return voiceMaleLabels;
	}

}
