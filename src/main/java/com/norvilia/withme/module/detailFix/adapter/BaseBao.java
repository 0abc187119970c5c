/*
 * Adds an abstract sign method to GsonBean, which every subclass must implement.
 */
package com.norvilia.withme.module.detailFix.adapter;

import com.norvilia.withme.model.GsonBean;

public abstract class BaseBao extends GsonBean {

    public abstract String sign();

}
