/*
 * Exercises the post dialog that TabsActivity opens from its post menu item. The helper post fills
 * in the text, the handle and the share-location checkbox and then confirms; sent queries the
 * Posts saved under a user's username. One test checks that a saved post keeps trimmed text and
 * the signed-up user's city, country and point. The other checks that blank text with no picture
 * is refused with a toast and nothing is saved.
 */
package com.galbevia.tiktalk.activities;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.R;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostDialogTest extends AppTest {

    private void post(String text, String handle, boolean share) {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.post));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_text)).setText(text);
        ((EditText) dialog.findViewById(R.id.editText_handle)).setText(handle);
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(share);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private List<ParseObject> sent(ParseUser user) throws Exception {
        return ParseQuery.getQuery("Posts").whereEqualTo("senderId", user.getUsername()).find();
    }

    @Test
    public void postIsSavedWithTheUsersPlace() throws Exception {
        ParseUser user = signUp("Asha");
        // The leading and trailing spaces are passed on purpose; the saved text must come back
        // trimmed as "Hello Pune".
        post(" Hello Pune ", "@asha", true);
        await(() -> sent(user).size() == 1);
        ParseObject row = sent(user).get(0);
        assertEquals("Hello Pune", row.getString("text"));
        assertEquals("@asha", row.getString("handle"));
        // "Pune", "India" and the point are the values signUp stored on the user; none of them is
        // typed into the dialog.
        assertEquals("Pune", row.getString("city"));
        assertEquals("India", row.getString("country"));
        assertTrue(row.getBoolean("shareLoc"));
        assertFalse(row.getBoolean("featured"));
        ParseGeoPoint at = row.getParseGeoPoint("location");
        assertEquals(lat, at.getLatitude(), 1e-6);
        assertEquals(lng, at.getLongitude(), 1e-6);
    }

    @Test
    public void emptyTextWithoutPictureIsRefused() throws Exception {
        ParseUser user = signUp("Asha");
        post("   ", "@asha", false);
        assertEquals("Oops,enter text!!", ShadowToast.getTextOfLatestToast());
        // Both the looper and real time run for a second, so a save that went out anyway would
        // reach the server before the empty check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        assertTrue(sent(user).isEmpty());
    }
}
