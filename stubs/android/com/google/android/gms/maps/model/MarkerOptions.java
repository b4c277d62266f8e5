// Stand-in for Google Maps' MarkerOptions: holds the position (the title is taken and not shown).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public LatLng getPosition() { return position; }
}
