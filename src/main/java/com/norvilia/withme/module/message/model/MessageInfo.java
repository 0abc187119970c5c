/*
 * Holds a list of parsed WMMessage objects together with lastDate and lastId, and toString prints
 * all three.
 */
package com.norvilia.withme.module.message.model;

import com.norvilia.withme.model.GsonBean;

import java.util.ArrayList;
import java.util.List;

public class MessageInfo extends GsonBean {
    public String lastDate;
    public String lastId;
    /**
     * Starts empty, so toString can call messages.toString() without a null check unless the list
     * is replaced with null.
     */
    public List<WMMessage> messages = new ArrayList<>(8);

    public MessageInfo() {

    }


    @Override
    public String toString() {
        return "MessageInfo{" +
                "lastDate=" + lastDate +
                ", lastId=" + lastId +
                ", messages=" + messages.toString() +
                '}';
    }
}
