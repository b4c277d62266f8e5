// Stand-in for Google Maps' GoogleMap: records markers and camera so a test can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate camera;

    /**
     * Ignores the type, while the real GoogleMap switches its tiles and returns it from
     * getMapType.
     */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public List<Marker> getMarkers() { return markers; }

    public CameraUpdate getCamera() { return camera; }
}
