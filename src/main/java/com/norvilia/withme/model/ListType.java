/*
 * Pairs an int type tag with an untyped data object.
 */
package com.norvilia.withme.model;

public class ListType {

    public int type;

    public Object data;

    public ListType(int type, Object object){
        this.type = type;
        this.data = object;
    }
}
