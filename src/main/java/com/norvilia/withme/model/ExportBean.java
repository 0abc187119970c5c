/*
 * Gathers user info and a list of exported nodes. isFull turns true at 500 nodes, but addNode does
 * not check the limit itself, so callers test isFull before adding.
 */
package com.norvilia.withme.model;

import java.util.ArrayList;
import java.util.List;

public class ExportBean {

    /**
     * With 500 nodes held, isFull returns true.
     */
    private static final int maxNodeSize = 500;

    public ExportUserInfoBean userInfo;

    private List<ExportNodeBean> nodes;

    public ExportBean(){
        userInfo = new ExportUserInfoBean();
        nodes = new ArrayList<>();
    }

    public boolean isFull(){
        return nodes.size() >= maxNodeSize;
    }

    public void addNode(ExportNodeBean node){
        nodes.add(node);
    }

    public ExportUserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setStartAt(String time){
        userInfo.setStartAt(time);
    }

    public void setEndAt(String time){
        userInfo.setEndAt(time);
    }

    public List<ExportNodeBean> getNodes() {
        return nodes;
    }
}
