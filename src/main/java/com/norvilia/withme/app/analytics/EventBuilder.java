/*
 * Fluent builder that collects parameters as strings in an EventParams and sends them through
 * EventAgent.logEventWithParams.
 */
package com.norvilia.withme.app.analytics;

public class EventBuilder {

	private String eventName;

	private EventParams params = new EventParams();

	private boolean enabled = true;

	private EventBuilder(){}

	public static EventBuilder create(String eventName){
		EventBuilder builder = new EventBuilder();
		builder.eventName=eventName;
		return builder;
	}

	public EventBuilder setEnabled(boolean enabled){
		this.enabled=enabled;
		return this;
	}

	/**
	 * setEnabled(false) skips only the next addParam, so in
	 * setEnabled(false).addParam("a",1).addParam("b",2) only b is stored.
	 */
	public EventBuilder addParam(String key, Object value){
		if(enabled) params.put(key,String.valueOf(value));
		//每次自动重置标志
		enabled=true;
		return this;
	}

	public void send(){
		EventAgent.logEventWithParams(eventName,params);
	}


}
