// Stand-in for the AMap (Gaode) location SDK, which these machines cannot have: reports the location that a setting gives (system properties withme.lat / withme.lon, degrees; default 30.0 / 120.0), once per startLocation, on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener == null) return;
            AMapLocation location = new AMapLocation("withme.setting");
            location.setLatitude(Double.parseDouble(System.getProperty("withme.lat", "30.0")));
            location.setLongitude(Double.parseDouble(System.getProperty("withme.lon", "120.0")));
            location.setTime(System.currentTimeMillis());
            location.setErrorCode(0);
            listener.onLocationChanged(location);
        }
    };

    public AMapLocationClient(Context context) {
    }

    /**
     * The option is ignored in this stub, so a fix comes once per startLocation whatever it says;
     * the SDK keeps reporting unless told to locate once.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void startLocation() {
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stopLocation() {
        main.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
