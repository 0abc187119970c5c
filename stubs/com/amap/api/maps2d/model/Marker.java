// Stand-in for the AMap (Gaode) 2D map SDK, which these machines cannot have: a marker on the map; it has no info window content, so showing one does nothing.
package com.amap.api.maps2d.model;

public final class Marker {

    /** Told when the marker moves or goes away, so the map redraws. */
    public interface Owner {
        void markerChanged(Marker marker, boolean removed);
    }

    private final Owner owner;
    private final MarkerOptions options;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        owner.markerChanged(this, false);
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }

    public void destroy() {
        owner.markerChanged(this, true);
    }
}
