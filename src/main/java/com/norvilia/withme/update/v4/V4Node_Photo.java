/*
 * Holds a five-field record, id, uid, native_node_id, native_photo_id and status, filled through
 * constructors or setters that store each value as given. Next to V1Node_Photo it keeps uid, drops
 * node_id, photo_id, source_addr and device_token, and adds a status field.
 */
package com.norvilia.withme.update.v4;

public class V4Node_Photo {

    private Long id;
	private String uid;	
	private String native_node_id;
    private String native_photo_id;
    /**
     * Boxed Integer, so it stays null until set and needs a null check before unboxing.
     */
    private Integer status;
	public V4Node_Photo() {

	}
	public V4Node_Photo(Long id) {
		this.id = id;
	}
	/**
	 * The two String identifiers after uid are native_node_id then native_photo_id; being the same
	 * type, a swap is not caught at compile time.
	 */
	public V4Node_Photo(Long id, String uid, String native_node_id,String native_photo_id,Integer status) {
		this.id = id;
		this.uid = uid;
        this.native_node_id = native_node_id;
        this.native_photo_id = native_photo_id;
        this.status = status;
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

    public String getNative_node_id() {
        return native_node_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public String getNative_photo_id() {
        return native_photo_id;
    }

    public void setNative_photo_id(String native_photo_id) {
        this.native_photo_id = native_photo_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "V4Node_Photo{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", native_node_id='" + native_node_id + '\'' +
                ", native_photo_id='" + native_photo_id + '\'' +
                ", status=" + status +
                '}';
    }
}
