// Stand-in for the AMap (Gaode) 2D map SDK, which these machines cannot have: a marker icon, kept as its drawable resource id.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
