/*
 * Tests where SplashActivity leads once its delay is over; startAndWait gets past that delay by
 * idling the main looper for three seconds of virtual time. With no user it opens ActivityLogin
 * and finishes. With a signed-in user it opens TabsActivity and saves the device's point and an ip
 * on the user. Offline it stays put and swaps its layout for a single connection-error view.
 */
package com.galbevia.tiktalk.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.galbevia.tiktalk.R;

import com.galbevia.tiktalk.AppTest;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    private SplashActivity startAndWait() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void noUserGoesToLogin() {
        SplashActivity splash = startAndWait();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUserGoesToTabsWithIpAndPlaceSaved() throws Exception {
        final ParseUser user = signUp("Asha");
        // The device is placed half a degree north of the point signUp stored. A geoPoint at lat +
        // 0.5 can therefore only come from the splash screen's save.
        deviceAt(lat + 0.5, lng);
        SplashActivity splash = startAndWait();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), next.getComponent().getClassName());
        final ParseQuery<ParseUser> query = ParseUser.getQuery();
        await(() -> {
            ParseGeoPoint saved = query.get(user.getObjectId()).getParseGeoPoint("geoPoint");
            return saved != null && Math.abs(saved.getLatitude() - (lat + 0.5)) < 1e-6;
        });
        // The test checks only that some ip was stored, not its value.
        assertNotNull(query.get(user.getObjectId()).getString("ip"));
    }

    @Test
    public void offlineShowsConnectionError() {
        offline();
        SplashActivity splash = startAndWait();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // connection_error replaced the splash layout
        assertNull(splash.findViewById(R.id.layout));
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        // The content frame holds exactly one child, the view that replaced the splash layout.
        assertEquals(1, content.getChildCount());
    }
}
