/*
 * Shows an AMap map in one of two modes chosen by the "type" extra. Mode 0 displays a position
 * with a marker. Mode 1 lets the user pick a position under a fixed centre marker and return it.
 * Both modes build a MapController on the map. They either move to the passed LatLng or, if it is
 * missing or has a zero coordinate, start locating the device. The MapView lifecycle calls are
 * forwarded from the activity's own lifecycle methods.
 */
package com.norvilia.withme.module.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;

public class MapActivity extends BaseBarActivity implements View.OnClickListener {

    private MapView mapView;
    private MapController mapController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        onScreenLockChanged(true);
        setTitle(R.string.location);
        mapView = (MapView) findViewTyped(R.id.map);
        // The MapView receives the saved state here, matching the forwarding in
        // onSaveInstanceState.
        mapView.onCreate(savedInstanceState);
        // With no type extra, the activity opens in display mode 0.
        switch (getIntent().getIntExtra("type", 0)) {
            case 0:
                setIconsVisible(new Integer[]{R.id.action_back});
                LatLng latLng = getIntent().getParcelableExtra("data");
                mapController = new MapController(mapView.getMap());
                mapController.setMarkerVisible(true);
                setViewVisible(R.id.center_marker, false);
                // A zero latitude or longitude counts as no location; for example, (0, 0) starts
                // locating instead of moving the map.
                if (latLng != null && Math.abs(latLng.longitude) > 0.0 && Math.abs(latLng.latitude) > 0.0) {
                    mapController.moveToLatLng(latLng);
                } else {
                    mapController.startLocation();
                }
                break;
            case 1:
                setLeftTitleAction(R.string.hide, this);
                setIconsVisible(new Integer[]{R.id.action_text_menu});
                setMenuText(getResources().getString(R.string.show), this);
                latLng = getIntent().getParcelableExtra("data");
                mapController = new MapController(mapView.getMap());
                mapController.setMarkerVisible(false);
                // In picking mode the fixed centre marker shows the point being chosen, so the
                // controller's own marker is hidden.
                setViewVisible(R.id.center_marker, true);
                if (latLng != null && Math.abs(latLng.longitude) > 0.0 && Math.abs(latLng.latitude) > 0.0) {
                    mapController.moveToLatLng(latLng);
                } else {
                    mapController.startLocation();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_left_title:
                Intent data = new Intent();
                // Hiding returns (0, 0), the same value the zero check above treats as no
                // location, together with the current zoom.
                data.putExtra("data", new LatLng(0.0, 0.0));
                data.putExtra("zoom", mapController.getZoomLevel());
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.action_text_menu:
                data = new Intent();
                // Returns the controller's current coordinate and address along with the zoom
                // level.
                data.putExtra("data", mapController.getLocation().getLatLng());
                data.putExtra("address", mapController.getLocation().getAddress());
                data.putExtra("zoom", mapController.getZoomLevel());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is destroyed before the map view it was built on.
        mapController.destroy();
        mapView.onDestroy();
    }
}
