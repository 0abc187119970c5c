/*
 * Gson-shaped friend record whose toContacts copies each public field into a Contacts entity.
 */
package com.norvilia.withme.handler.model;

import com.norvilia.dblib.android.Contacts;
import com.norvilia.withme.model.GsonBean;

public class UContacts extends GsonBean {
    public int friendType;
    public String friendUid;// 好友UID
    public int installStatus;
    public String mobile;// 好友手机
    public String nickName;// 好友昵称
    public String photo;// 好友照片
    public String realName;// 好友真实姓名
    public String remark;// 好友备注

    /**
     * Names switch from camelCase to the entity's snake_case setters; nothing is checked or
     * defaulted, so null strings pass through.
     */
    public Contacts toContacts() {
        Contacts contacts = new Contacts();
        contacts.setFriend_type(friendType);
        contacts.setFriend_uid(friendUid);
        contacts.setInstall_status(installStatus);
        contacts.setMobile(mobile);
        contacts.setPhoto(photo);
        contacts.setNick_name(nickName);
        contacts.setReal_name(realName);
        contacts.setRemark(remark);
        return contacts;
    }

}
