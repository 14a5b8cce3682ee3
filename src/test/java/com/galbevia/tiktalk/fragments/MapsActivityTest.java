/*
 * Tests posting by tapping MapsActivity's map, with geocoding answered by DeviceGeocoder. Each
 * test sets DeviceGeocoder.found before tapping, and the geocoder records the coordinates it was
 * asked about. A tap opens the post dialog only when an address comes back, and the saved post
 * takes the city, country and tapped point. The last test checks that bad pictures are refused.
 */
package com.galbevia.tiktalk.fragments;

import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.DeviceGeocoder;
import com.galbevia.tiktalk.GalleryProvider;
import com.galbevia.tiktalk.R;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@Config(shadows = DeviceGeocoder.class)
public class MapsActivityTest extends AppTest {

    /**
     * Expects the camera on the device position at zoom 15, with a "Talk's den" marker at the same
     * point, before tapping.
     */
    private MapsActivity tapMap() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        TextView map = (TextView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(map.getText().toString().startsWith("Map " + new LatLng(lat, lng) + " zoom 15.0"));
        assertTrue(map.getText().toString().contains("\nMarker Talk's den " + new LatLng(lat, lng)));
        tap(map);
        return maps;
    }

    private static void tap(TextView map) {
        // The tap is 40 px right of and 30 px above the centre. The map turns a tap into a point
        // using 360 / (256 · 2^zoom) degrees per pixel, about 4.29e-5 at zoom 15. That gives about
        // +1.72e-3° of longitude, and about +1.29e-3° · cos(lat) of latitude.
        float x = map.getWidth() / 2f + 40, y = map.getHeight() / 2f - 30;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapPostsAtTheTappedPlace() throws Exception {
        ParseUser user = signUp("Asha");
        Address address = new Address(Locale.US);
        address.setLocality("SAN ISIDRO");
        address.setCountryName("Peru");
        DeviceGeocoder.found = Collections.singletonList(address);
        MapsActivity maps = tapMap();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The title joins the geocoder's locality and country as given, while the stored city
        // below is title-cased.
        assertEquals("SAN ISIDRO,Peru", dialog.getTitleView().getText().toString());
        ((EditText) dialog.findViewById(R.id.editText_text)).setText("ceviche");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(maps::isFinishing);
        ParseObject row = ParseQuery.getQuery("Posts").whereEqualTo("senderId", user.getUsername()).getFirst();
        assertEquals("ceviche", row.getString("text"));
        assertEquals("San Isidro", row.getString("city"));
        assertEquals("Peru", row.getString("country"));
        ParseGeoPoint at = row.getParseGeoPoint("location");
        // Shows that the tapped point, not the device position, was geocoded. The stored location
        // must then equal the asked point.
        assertTrue(Math.abs(lat - DeviceGeocoder.asked[0]) > 1e-5);
        assertEquals(DeviceGeocoder.asked[0], at.getLatitude(), 1e-9);
        assertEquals(DeviceGeocoder.asked[1], at.getLongitude(), 1e-9);
    }

    @Test
    public void tapWithoutAddressOpensNoDialog() throws Exception {
        signUp("Asha");
        Address address = new Address(Locale.US);
        address.setLocality("JAIPUR");
        DeviceGeocoder.found = Collections.singletonList(address);
        MapsActivity maps = tapMap();
        // An address with a locality but no country still opens the dialog. It is dismissed with
        // the negative button before the second tap.
        MaterialDialog first = (MaterialDialog) ShadowDialog.getLatestDialog();
        first.getActionButton(DialogAction.NEGATIVE).performClick();
        DeviceGeocoder.found = new ArrayList<>();
        tap((TextView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView());
        assertEquals("Address unavailable", ShadowToast.getTextOfLatestToast());
        // An empty geocoder result only shows a toast; the latest dialog is still the first one.
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void badPicturesAreRefused() throws Exception {
        signUp("Asha");
        GalleryProvider.install();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GalleryProvider.refusesBadPictures(maps, () -> maps.selectImage(null));
    }
}
