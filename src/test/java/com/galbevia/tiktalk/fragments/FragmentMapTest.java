/*
 * Checks that the map tab shows a marker for each of the user's posts around the device. The map
 * fragment's view is a TextView listing the camera and markers, so the test reads it as text. It
 * waits for two marker lines and expects each marker at the device latitude plus the post's
 * offset.
 */
package com.galbevia.tiktalk.fragments;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.activities.TabsActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class FragmentMapTest extends AppTest {

    @Test
    public void myPostsAreMarkersAroundMyPlace() throws Exception {
        signUp("Asha");
        post("first talk", "Pune", 0.01, false);
        post("second talk", "Pune", 0.02, false);
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(2);
        TextView map = (TextView) tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentMap).findFirst().get().getView();
        // Splitting on the marker prefix gives the header plus one piece per marker, so 3 means
        // two markers.
        await(() -> map.getText().toString().split("\nMarker ").length == 3);
        String shown = map.getText().toString();
        assertTrue(shown.startsWith("Map " + new LatLng(lat, lng) + " zoom 12.0"));
        assertTrue(shown.contains("\nMarker first talk " + new LatLng(lat + 0.01, lng)));
        assertTrue(shown.contains("\nMarker second talk " + new LatLng(lat + 0.02, lng)));
    }
}
