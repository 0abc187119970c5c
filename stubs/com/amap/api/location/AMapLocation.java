// Stand-in for the AMap (Gaode) location SDK, which these machines cannot have: one location fix; error code 0 means a good fix.
package com.amap.api.location;

public class AMapLocation extends android.location.Location {

    private int errorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
