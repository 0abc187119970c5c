/*
 * Holds one album day string and builds its sign text from that value alone.
 */
package com.norvilia.withme.module.detailFix.adapter;

public class AlbumBao extends BaseBao {

    public String albumDay;

    @Override
    public String sign() {
        return "AlbumBao{" +
                "albumDay='" + albumDay + '\'' +
                '}';
    }
}
