// Stand-in for the AMap (Gaode) 2D map SDK, which these machines cannot have: the map's state (camera, markers, listeners) behind a plain MapView; camera-change callbacks come afterwards on the main thread, as the SDK's do.
package com.amap.api.maps2d;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap implements Marker.Owner {

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0d, 0d);
    float zoom = 10f;
    private OnMapTouchListener touchListener;
    private OnMapClickListener clickListener;
    private OnCameraChangeListener cameraListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    /**
     * This stub keeps getCameraPosition private, unlike the SDK's AMap, which offers it publicly,
     * so outside code here can learn the camera only through OnCameraChangeListener.
     */
    private CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
        view.invalidate();
        cameraFinished();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    @Override
    public void markerChanged(Marker marker, boolean removed) {
        if (removed) markers.remove(marker);
        view.invalidate();
    }

    // ---- called by MapView ----

    void touched(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
    }

    boolean gesturesEnabled() {
        return uiSettings.gesturesEnabled;
    }

    void clicked(LatLng latLng) {
        if (clickListener != null) clickListener.onMapClick(latLng);
    }

    void dragged(LatLng newTarget) {
        target = newTarget;
        view.invalidate();
        if (cameraListener != null) cameraListener.onCameraChange(getCameraPosition());
    }

    void cameraFinished() {
        final CameraPosition position = getCameraPosition();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) cameraListener.onCameraChangeFinish(position);
            }
        });
    }
}
