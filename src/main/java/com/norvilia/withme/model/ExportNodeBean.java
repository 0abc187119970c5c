/*
 * Data for one exported node, built by generateObj and then filled segment by segment through
 * addType.
 */
package com.norvilia.withme.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One exported node: its day, time, the poster's avatar and its segments in content order.
 */
public class ExportNodeBean {

    public String date;
    public String time;
    public String photo;
    public List<ExportTypeBean> types = new ArrayList<>();

    /**
     * The new node's types list starts empty. Each addType appends, so segments keep the order in
     * which they are added.
     */
    public static ExportNodeBean generateObj(String date, String time, String photo) {
        ExportNodeBean bean = new ExportNodeBean();
        bean.date = date;
        bean.time = time;
        bean.photo = photo;
        return bean;
    }

    public void addType(ExportTypeBean type) {
        types.add(type);
    }
}
