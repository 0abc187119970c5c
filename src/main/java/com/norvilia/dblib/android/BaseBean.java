/*
 * Common supertype that makes every entity Parcelable, Serializable and Cloneable; the subclasses
 * supply the Parcelable methods and CREATOR.
 */
package com.norvilia.dblib.android;

import android.os.Parcelable;

import java.io.Serializable;

/** Base of all entities: parcelable, serializable and cloneable for the helpers' caches. */
public abstract class BaseBean implements Parcelable, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Shallow field-by-field copy of this bean. */
    @Override
    public BaseBean clone() {
        try {
            return (BaseBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; the checked exception is
            // turned into an error rather than declared.
            throw new AssertionError(e);
        }
    }
}
