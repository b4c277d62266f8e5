// Stand-in for Google Maps' UiSettings: remembers the gesture switch.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public boolean areAllGesturesEnabled() { return allGesturesEnabled; }
}
