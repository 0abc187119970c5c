/*
 * A holder of a type code and data object that stamps sign with its own hashCode() value in both
 * constructors.
 */
package com.norvilia.withme.module.app.base;

import com.norvilia.withme.model.GsonBean;

/**
 * Fragment TYPE;
 */
public class PageType extends GsonBean {


    public int type;
    public Object data;

    public int sign;

    public PageType(int type, Object data) {
        this.type = type;
        this.data = data;
        this.sign = this.hashCode();
    }

    public PageType() {
        this.sign = this.hashCode();
    }
}
