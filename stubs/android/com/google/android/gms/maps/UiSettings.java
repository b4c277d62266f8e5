// Stand-in for Google Maps' UiSettings: takes the gesture switch; the placeholder map has no gestures.
package com.google.android.gms.maps;

public class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
