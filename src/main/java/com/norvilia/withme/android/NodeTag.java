/*
 * Holds one tag record: its own local and remote ids, the node it belongs to, the user, an update
 * time and a status. NodeTagDao reads and writes these fields as rows of NODE_TAG, and the
 * seven-argument constructor takes them in that table's column order.
 */
package com.norvilia.withme.android;

import com.norvilia.withme.model.GsonBean;

public class NodeTag extends GsonBean
{

    /**
     * Null until insertion; NodeTagDao.assignKey fills it from the row id that SQLite generates.
     */
    private Long id;  //自增id

    private String native_tag_id;
    
    private String native_node_id; //关联Node 本地Rowid

    private String node_tag_id;

    private String uid;  //用户id

    /**
     * Stored as an INTEGER column by NodeTagDao.
     */
    private Long updateTimestamp; //标示更新时间
    
    private Integer status;

    
    public NodeTag()
    {
        // The key-only and full-field constructors do not run EntityInitializer.init; only this
        // one does.
        EntityInitializer.init(this);
    }


    public NodeTag(Long id)
    {
        this.id = id;
    }

    /**
     * NodeTagDao.readNodeTag passes cursor columns 0 to 6 in exactly this argument order, so
     * reordering parameters silently swaps values between columns of the same type.
     */
    public NodeTag(Long id, String native_tag_id, String native_node_id, String node_tag_id, String uid, Long updateTimestamp, Integer status)
    {
        this.id = id;
        this.native_tag_id = native_tag_id;
        this.native_node_id = native_node_id;
        this.node_tag_id = node_tag_id;
        this.uid = uid;
        this.updateTimestamp = updateTimestamp;
        this.status = status;
    }


    public Long getId()
    {
        return id;
    }

    public String getNative_node_id()
    {
        return native_node_id;
    }

    public String getNative_tag_id()
    {
        return native_tag_id;
    }

    public String getNode_tag_id() 
    {
        return node_tag_id;
    }

    public Integer getStatus()
    {
        return status;
    }

    public String getUid()
    {
        return uid;
    }

    public Long getUpdateTimestamp()
    {
        return updateTimestamp;
    }


    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * The parameter name differs from the field, so the assignment works without this.
     */
    public void setNative_node_id(String node_id)
    {
        native_node_id = node_id;
    }


    public void setNative_tag_id(String native_tag_id)
    {
        this.native_tag_id = native_tag_id;
    }


    public void setNode_tag_id(String node_tag_id)
    {
        this.node_tag_id = node_tag_id;
    }


    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public void setUpdateTimestamp(Long updateTimestamp)
    {
        this.updateTimestamp = updateTimestamp;
    }


    @Override
    public String toString()
    {
        return "NodeTag{" +
                "id=" + id +
                ", native_tag_id='" + native_tag_id + '\'' +
                ", native_node_id='" + native_node_id + '\'' +
                ", node_tag_id='" + node_tag_id + '\'' +
                ", uid='" + uid + '\'' +
                ", updateTimestamp=" + updateTimestamp +
                ", status=" + status +
                '}';
    }
}
