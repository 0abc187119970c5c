/*
 * One day's images with a time label and a selection flag; a null list counts as empty.
 */
package com.norvilia.withme.model;

import java.util.List;

public class DayImages extends GsonBean {

    public boolean isSelected = false;

    public String time;

    public List<ImageInfo> imageList;

    public boolean isEmpty(){
        return imageList == null || imageList.isEmpty();
    }

}
