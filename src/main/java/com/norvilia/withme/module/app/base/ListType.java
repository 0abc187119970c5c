/*
 * A holder pairing an int type code with any data object; sign stays 0 until a caller sets it.
 */
package com.norvilia.withme.module.app.base;

import com.norvilia.withme.model.GsonBean;

/**
 * 列表项类别;
 */
public class ListType extends GsonBean {

    public int type;
    public Object data;

    public int sign;

    public ListType(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
