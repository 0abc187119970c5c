// Stand-in for the AMap (Gaode) 2D map SDK, which these machines cannot have: map control switches; the plain map has no controls to show, only the gesture switch counts.
package com.amap.api.maps2d;

public final class UiSettings {
    boolean gesturesEnabled = true;

    /**
     * Ignored in this stub; the SDK shows or hides the control.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
