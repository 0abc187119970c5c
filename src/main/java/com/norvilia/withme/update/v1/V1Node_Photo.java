/*
 * Holds a record of seven fields, id, uid, node_id, native_id, photo_id, source_addr and
 * device_token, built through one of three constructors and read or changed through getters and
 * setters. Every setter stores its argument unchanged, null included, so no field is ever
 * normalised here.
 */
package com.norvilia.withme.update.v1;

public class V1Node_Photo {

    private Long id;
	private String uid;	
	private String node_id;
    private String native_id;
	private String photo_id;
	private String source_addr;
	private String device_token;
	public V1Node_Photo() {

	}
	public V1Node_Photo(Long id) {
		this.id = id;
	}
	/**
	 * After id come six String parameters in the order uid, node_id, native_id, photo_id,
	 * source_addr, device_token; the compiler cannot catch two of them being swapped.
	 */
	public V1Node_Photo(Long id, String uid, String node_id,String native_id, String photo_id, String source_addr, String device_token) {
		this.id = id;
		this.uid = uid;
		this.node_id = node_id;
        this.native_id = native_id;
		this.photo_id = photo_id;
		this.source_addr = source_addr;
		this.device_token = device_token;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNode_id() {
		return node_id;
	}
	public void setNode_id(String node_id) {
		this.node_id = node_id;
	}
	public String getNative_id() {
		return native_id;
	}
	public void setNative_id(String native_id) {
		this.native_id = native_id;
	}
	public String getPhoto_id() {
		return photo_id;
	}
	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}
	public String getSource_addr() {
		return source_addr;
	}
	public void setSource_addr(String source_addr) {
		this.source_addr = source_addr;
	}
	public String getDevice_token() {
		return device_token;
	}
	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}

    @Override
    public String toString() {
        // id is printed bare and every String field inside single quotes, so a record made by the
        // no-arg constructor prints id=null and each String as 'null'.
        return "V1Node_Photo{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", node_id='" + node_id + '\'' +
                ", native_id='" + native_id + '\'' +
                ", photo_id='" + photo_id + '\'' +
                ", source_addr='" + source_addr + '\'' +
                ", device_token='" + device_token + '\'' +
                '}';
    }
}
