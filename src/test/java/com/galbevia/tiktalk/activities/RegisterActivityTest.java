/*
 * Tests sign-up on RegisterActivity, with DeviceGeocoder answering the app's geocoder lookups.
 * start seeds the geocoder with a "new delhi" address, places the device at the test's point, sets
 * a phone number and opens the activity, so the location and mobile fields arrive prefilled. fill
 * types the name, the e-mail and both passwords. The tests cover a full sign-up with a gallery
 * picture, the refusal of unusable pictures, and a password mismatch that stops sign-up before any
 * account is created.
 */
package com.galbevia.tiktalk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.DeviceGeocoder;
import com.galbevia.tiktalk.GalleryProvider;
import com.galbevia.tiktalk.R;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = DeviceGeocoder.class)
public class RegisterActivityTest extends AppTest {

    private RegisterActivity reg;
    /**
     * The e-mail is built from uniqueEmail with its domain swapped. Its nanoTime part keeps it
     * unique, so the username queries later on find only this test's account.
     */
    private final String email = uniqueEmail().replace("example.com", "tik-talk.example");

    private void start() {
        Address delhi = new Address(Locale.US);
        delhi.setLocality("new delhi");
        // The locality is given in lower case, and the location field must show it capitalised as
        // "New Delhi".
        DeviceGeocoder.found = Collections.singletonList(delhi);
        deviceAt(lat, lng);
        TelephonyManager phone = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("5550123");
        reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void fill(String confirm) {
        ((EditText) reg.findViewById(R.id.name)).setText("Asha");
        ((EditText) reg.findViewById(R.id.etEmail)).setText(email);
        ((EditText) reg.findViewById(R.id.etPassword)).setText("secret");
        ((EditText) reg.findViewById(R.id.etConfirmPassword)).setText(confirm);
    }

    @Test
    public void signsUpWithPrefillsAndGalleryPicture() throws Exception {
        GalleryProvider.install();
        start();
        assertEquals("New Delhi", ((EditText) reg.findViewById(R.id.reg_location)).getText().toString());
        assertEquals("5550123", ((EditText) reg.findViewById(R.id.etMobile)).getText().toString());
        // Picking an image must start an ACTION_PICK intent. Its result is fed back with the
        // provider's PICTURE URI, whose DATA path ends in pic.png, and the wait dialog must close
        // before the form is filled.
        reg.selectImage(reg.findViewById(R.id.imageView1));
        Intent pick = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryProvider.PICTURE));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        fill("secret");
        ((Spinner) reg.findViewById(R.id.spinnerCountry)).setSelection(2);
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        reg.findViewById(R.id.buttonLogin).performClick();
        await(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertEquals(TabsActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        ParseUser user = ParseUser.getQuery().whereEqualTo("username", email).getFirst();
        assertEquals("Asha", user.getString("name"));
        assertEquals("5550123", user.getString("mobile"));
        assertEquals("UK", user.getString("country"));
        assertEquals("New Delhi", user.getString("location"));
        assertEquals(lat, user.getParseGeoPoint("geoPoint").getLatitude(), 1e-6);
        assertEquals(lng, user.getParseGeoPoint("geoPoint").getLongitude(), 1e-6);
        assertTrue(user.getParseFile("ImageFile").getName().endsWith("pic.png"));
        assertTrue(user.getParseFile("ImageFile").getData().length > 0);
    }

    @Test
    public void badPicturesAreRefused() {
        GalleryProvider.install();
        start();
        // Each of the two bad pictures gets a fresh pick, started through selectImage with a null
        // view.
        GalleryProvider.refusesBadPictures(reg, () -> reg.selectImage(null));
    }

    @Test
    public void firstFailingCheckIsReported() throws Exception {
        start();
        fill("other");
        reg.findViewById(R.id.buttonLogin).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The other fields are valid, so the password mismatch is the first check to fail. The
        // count below confirms that no account reached the server.
        assertEquals("Your passwords do not match", dialog.getContentView().getText().toString());
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertEquals(0, ParseUser.getQuery().whereEqualTo("username", email).count());
    }
}
