// Stand-in for Google Maps' Marker: a marker added to the map stand-in.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() { return options.getPosition(); }
}
