/*
 * Serializable contact entry: phone number, name, name pinyin and country; toString omits country.
 */
package com.norvilia.withme.model;

public class ContactsInfo extends GsonBean  {

    /**
     * 电话号码
     */
    public String phone;
    /**
     * 联系人名字
     */
    public String name;
    /**
     * 联系人名字拼音
     */
    public String pingyin;

    public String country;


    @Override
    public String toString() {
        return "ContactsInfo{" +
                "phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", pingyin='" + pingyin + '\'' +
                '}';
    }
}
