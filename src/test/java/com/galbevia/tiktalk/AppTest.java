package com.galbevia.tiktalk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: they run the app under Robolectric against the local Parse backend
 * (stubs/parse-server). Data is kept apart per test by unique e-mails and a random place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final Random RANDOM = new Random();
    /** A place of this test's own, far from other tests' posts. */
    protected final double lat = RANDOM.nextDouble() * 120 - 60, lng = RANDOM.nextDouble() * 340 - 170;

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where the SDK posts its callbacks, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static String uniqueEmail() {
        return "u" + System.nanoTime() + "@example.com";
    }

    /** Signs up (and so signs in) a user as RegisterActivity would have stored it. */
    protected ParseUser signUp(String name) throws ParseException {
        ParseUser user = new ParseUser();
        String email = uniqueEmail();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret");
        user.put("name", name);
        user.put("mobile", "5550100");
        user.put("country", "India");
        user.put("location", "Pune");
        user.put("geoPoint", new ParseGeoPoint(lat, lng));
        user.signUp();
        return user;
    }

    protected ParseObject post(String text, String city, double dLat, boolean featured) throws ParseException {
        ParseObject po = new ParseObject("Posts");
        po.put("text", text);
        po.put("handle", "@" + text);
        po.put("city", city);
        po.put("country", "India");
        po.put("featured", featured);
        po.put("senderId", ParseUser.getCurrentUser().getUsername());
        po.put("location", new ParseGeoPoint(lat + dLat, lng));
        po.save();
        return po;
    }

    protected void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
