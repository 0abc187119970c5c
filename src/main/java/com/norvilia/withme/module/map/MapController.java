/*
 * Wraps an AMap 2D map around a single tracked point. A one-shot location fix, calls to
 * moveToLatLng and the end of each camera move all pass through updateTarget, which stores the
 * point in target and in the shared Location and blanks its address. Each such change then starts
 * an asynchronous reverse-geocode, and its listener writes the trimmed address back into that same
 * Location. An optional marker follows the camera while markerVisible is set. startLocation may be
 * called repeatedly, and destroy must be the last call because it nulls the map.
 */
package com.norvilia.withme.module.map;

import android.view.MotionEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;

public class MapController {

    public static final String TAG = MapController.class.getSimpleName();

    /**
     * Set once in the constructor and nulled by destroy, after which any method that touches the
     * map throws.
     */
    private AMap aMap;
    private Marker marker;
    /**
     * Point used by the marker and by address lookups; it stays at (0, 0) until a fix, a move or a
     * camera change replaces it.
     */
    private LatLng target = new LatLng(0d, 0d);
    /**
     * Last zoom applied by moveCamera or reported by the camera; moveToLatLng and the location
     * listener reuse it.
     */
    private float zoomLevel = 19f;
    private AddressCallback addressCallback;

    private boolean markerVisible = false;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Two lookup clients keep results apart: geocodeSearch serves touch, location fixes and
     * moveToLatLng, while cameraGeocodeSearch serves camera moves. Only the first one notifies
     * addressCallback.
     */
    private GeocodeSearch geocodeSearch = null;
    private GeocodeSearch cameraGeocodeSearch  = null;
    /**
     * Shared with callers through getLocation; updateTarget rewrites its point and blanks its
     * address, and the geocode listeners fill the address in later.
     */
    private Location location = new Location();

    public MapController(AMap map) {
        aMap = map;
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Masking with ACTION_MASK strips the pointer-index bits, so ACTION_UP still
                // matches on multi-touch events.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // Looks up the address of the current target when the finger lifts.
                        requestAddress(geocodeSearch, target);
                        break;
                }
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Records the zoom the user reached so later moves keep it, then adopts the new
                // centre as target before looking up its address.
                zoomLevel = cameraPosition.zoom;
                updateTarget(cameraPosition.target);
                requestAddress(cameraGeocodeSearch, cameraPosition.target);
            }
        });

        geocodeSearch = new GeocodeSearch(AppInitializer.appContext);
        geocodeSearch.setOnGeocodeSearchListener(
                new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        // The result is used only while the Location's point lies within 0.01
                        // degrees of target on both axes.
                        if (regeocodeResult != null && Math.abs(location.getLatLng().latitude - target.latitude) < 0.01 && Math.abs(location.getLatLng().longitude - target.longitude) < 0.01) {
                            String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                            // The address is trimmed to the text after the first "市": with "市" at
                            // index 3, the text from index 4 on is kept. A blank address, or "市"
                            // at index 0, is stored unchanged.
                            int index = StringUtil.isBlank(address) ? -1 : address.indexOf("市");
                            if (index > 0) {
                                location.setAddress(address.substring(index + 1));
                            } else {
                                location.setAddress(address);
                            }
                            // Passes the full RegeocodeAddress rather than the trimmed string.
                            if (addressCallback != null) {
                                addressCallback.onAddressResolved(regeocodeResult.getRegeocodeAddress());
                            }
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        Logger.e(TAG, "onGeocodeSearched " + geocodeResult);
                    }
                }
        );
        cameraGeocodeSearch = new GeocodeSearch(AppInitializer.appContext);
        cameraGeocodeSearch.setOnGeocodeSearchListener(
                new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        // Trims the address the same way as the other listener but makes no
                        // callback, so camera moves update the address silently.
                        if (regeocodeResult != null && Math.abs(location.getLatLng().latitude - target.latitude) < 0.01 && Math.abs(location.getLatLng().longitude - target.longitude) < 0.01) {
                            String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                            int index = StringUtil.isBlank(address) ? -1 : address.indexOf("市");
                            if (index > 0) {
                                location.setAddress(address.substring(index + 1));
                            } else {
                                location.setAddress(address);
                            }
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                    }
                }
        );

    }

    /**
     * Runs before each lookup so the old address is never read together with the new point.
     */
    private void updateTarget(LatLng latLng) {
        target = latLng;
        location.setLatLng(latLng);
        location.setAddress("");
    }

    public void setGesturesEnabled(boolean enabled) {
        aMap.getUiSettings().setAllGesturesEnabled(enabled);
    }

    /**
     * Hiding destroys the marker outright; showing creates it at the current target through
     * updateMarker.
     */
    public void setMarkerVisible(boolean visible) {
        markerVisible = visible;
        if (!markerVisible && marker != null) {
            marker.hideInfoWindow();
            marker.destroy();
            marker = null;
        }
        if (markerVisible) {
            updateMarker(target);
        }
    }

    /**
     * Asks for a single high-accuracy fix without address data, since addresses come from the
     * reverse geocoding instead.
     */
    private void initLocationClient() {
        locationClient = new AMapLocationClient(AppInitializer.appContext);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(false);
        locationOption.setOnceLocation(true);
        locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(locationOption);
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Logger.e(TAG, "onLocationChanged:" + aMapLocation);
            if (aMapLocation != null) {
                // Error code 0 is the library's success value; any other code is ignored and not
                // retried.
                if (aMapLocation.getErrorCode() == 0) {
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    updateTarget(latLng);
                    requestAddress(geocodeSearch, latLng);
                    // Centres on the fix at the current zoom, then stops the client and saves the
                    // coordinates to UserStore as strings.
                    moveCameraAndMarker(target, getZoomLevel());
                    locationClient.stopLocation();
                    UserStore.setLat(String.valueOf(target.latitude));
                    UserStore.setLon(String.valueOf(target.longitude));
                }
            }
        }
    };

    /**
     * Creates the client on first use; later calls reuse it and request another fix.
     */
    public void startLocation() {
        if (locationClient == null) {
            initLocationClient();
        }
        locationClient.startLocation();
    }


    public void moveToLatLng(LatLng latLng) {
        // Points with |longitude| <= 1 or latitude 0 count as unset. (0, 0) only re-applies
        // zoomLevel, while (31.2, 121.5) becomes the target, gets an address lookup and moves the
        // camera and marker.
        if (Math.abs(latLng.longitude) > 1d && Math.abs(latLng.latitude) > 0d) {
            updateTarget(latLng);
            requestAddress(geocodeSearch, latLng);
            moveCameraAndMarker(latLng, zoomLevel);
        } else {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }

    }

    private void requestAddress(GeocodeSearch geocodeSearch, LatLng latLng) {
        if (latLng != null && geocodeSearch != null) {
            // Searches within a radius of 200 (metres per the library) around the point, in the
            // library's "autonavi" coordinate type.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, "autonavi");
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * Creates the marker only when none exists and markerVisible is set; an existing marker is
     * just moved, and with no marker nothing is drawn.
     */
    private void updateMarker(LatLng latLng) {
        if (latLng != null) {
            if (marker == null && markerVisible) {
                // Anchor (0.5, 0.5) centres the icon on the point.
                marker = aMap.addMarker(
                        new MarkerOptions()
                                .anchor(0.5f, 0.5f)
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker))
                );
                marker.showInfoWindow();
                marker.setPosition(latLng);
            }
            if (marker != null) {
                marker.setPosition(latLng);
            }
        }
    }

    private void moveCamera(LatLng latLng, float zoom) {
        // Pans and zooms as two separate immediate updates, then records the zoom.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        zoomLevel = zoom;
    }

    private void  moveCameraAndMarker(LatLng latLng, float zoom){
        moveCamera(latLng,zoom);
        updateMarker(latLng);
    }

    public AMap getAMap() {
        return aMap;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Releases the location client if one was created, clears all overlays and drops the
     * references; the controller must not be used afterwards.
     */
    public void destroy() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        aMap.clear();
        aMap = null;
        if (marker != null) {
            marker.destroy();
        }
        marker = null;
    }

    /**
     * Receives the full reverse-geocode result for lookups started by touch, location fixes and
     * moveToLatLng.
     */
    public interface AddressCallback {

        void onAddressResolved(RegeocodeAddress address);

    }

}
