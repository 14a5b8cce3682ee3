package com.galbevia.tiktalk;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder, for tests that name it in @Config(shadows): present, it answers every
 * lookup (from whichever Geocoder the app makes) with {@link #found} and keeps the point asked.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    public static List<Address> found = new ArrayList<>();
    public static double[] asked;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        asked = new double[]{latitude, longitude};
        return found;
    }
}
