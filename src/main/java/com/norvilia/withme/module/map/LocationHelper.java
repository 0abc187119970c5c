/*
 * Finds the device's position with a single AMap location fix, then reverse-geocodes it to add an
 * address. The callback is called only after both steps succeed. A location-listener fix stores
 * the coordinate in a shared Location and starts the asynchronous geocode. The geocode listener
 * set up in the constructor fills in the address and calls the most recent callback passed to
 * locate.
 */
package com.norvilia.withme.module.map;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.app.config.AppInitializer;

public class LocationHelper {

    public interface LocationCallback {

        void onLocationFound(Location location);
    }

    public static final String TAG = LocationHelper.class.getSimpleName();
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;
    private GeocodeSearch geocoder = null;
    /**
     * One instance is reused across calls, so each callback receives the same object, updated in
     * place.
     */
    private Location location = new Location();
    private LocationCallback callback;

    public LocationHelper() {
        // The geocoder is created eagerly and needs AppInitializer.appContext to be set first.
        geocoder = new GeocodeSearch(AppInitializer.appContext);
        geocoder.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // A null result means the callback is not called at all; rCode is not checked.
                if (regeocodeResult != null) {
                    location.setAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                    if (callback != null)
                        callback.onLocationFound(location);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                Logger.e(TAG, "onGeocodeSearched " + result);
            }
        });
    }

    /**
     * Replaces any earlier callback. The client is built on the first call only, and later calls
     * restart the same client.
     */
    public void locate(LocationCallback callback) {
        this.callback = callback;
        if (locationClient == null) {
            initClient();
        }
        locationClient.startLocation();
    }

    private void initClient() {
        locationClient = new AMapLocationClient(AppInitializer.appContext);
        clientOption = new AMapLocationClientOption();

        // Address lookup by the location service is turned off because the reverse geocode
        // supplies the address; once-only mode asks for a single fix.
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        clientOption.setNeedAddress(false);
        clientOption.setOnceLocation(true);
        locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(clientOption);
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            Logger.e(TAG, "onLocationChanged:" + location);
            if (location != null) {
                // An error code other than 0 is ignored, so no geocode happens and the callback is
                // not called.
                if (location.getErrorCode() == 0) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    LocationHelper.this.location.setLatLng(latLng);
                    reverseGeocode(geocoder, latLng);
                    // Stops the client after the first good fix, so a later locate call can start
                    // it again.
                    locationClient.stopLocation();
                }
            }
        }

    };

    private void reverseGeocode(GeocodeSearch geocodeSearch, LatLng latLng) {
        if (latLng == null) return;
        if (geocodeSearch == null) return;
        // The query uses a 200-metre search radius and treats the point as AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200.0F, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }
}
