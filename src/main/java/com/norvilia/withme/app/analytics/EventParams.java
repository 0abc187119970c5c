/*
 * Holds a string map of event parameters, pre-filled with the SDK level and app version, with
 * values normalised on insert.
 */
package com.norvilia.withme.app.analytics;

import android.os.Build;

import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.utils.StringUtil;

import java.util.HashMap;

public class EventParams {

	private HashMap<String,String> params   = new HashMap<String,String>();

	public EventParams(){
		putInt("sdk",Build.VERSION.SDK_INT);
		put("version",AppInitializer.version);
	}


	public EventParams put(String key,String value){
		// Values that StringUtil.isBlank reports as blank are stored as "no data" rather than
		// dropped, and hyphens become underscores, so "1.2-beta" is stored as "1.2_beta".
		if(!StringUtil.isBlank(value)){
			params.put(key,value.replace("-","_"));
		}else{
			params.put(key,"no data");
		}
		return this;
	}

	public EventParams putInt(String key,int value){
		return put(key,String.valueOf(value));
	}


	public HashMap<String, String> getParams() {
		return params;
	}
}
