// Stand-in for the AMap (Gaode) location SDK, which these machines cannot have: told of each location fix (on the main thread).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
