/* Google Maps stand-in (no renderer, no Play services): the map's gesture switch. */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
