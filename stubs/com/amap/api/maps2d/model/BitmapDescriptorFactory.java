// Stand-in for the AMap (Gaode) 2D map SDK, which these machines cannot have: marker icons from drawable resources.
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
