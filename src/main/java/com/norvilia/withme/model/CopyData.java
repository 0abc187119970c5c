/*
 * Serializable base whose subclasses must implement copying from another CopyData.
 */
package com.norvilia.withme.model;

public abstract class CopyData extends GsonBean {
    public abstract void copy(CopyData copyData);
}
