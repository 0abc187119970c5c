/*
 * JSON-filled pair of an upload token and a photo value.
 */
package com.norvilia.withme.model;

public class QNToken extends GsonBean {
    public String token;
    public String photo;
}
