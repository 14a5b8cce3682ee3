/*
 * Tests the two side drawers of TabsActivity under Robolectric. Each test calls start() first,
 * which signs a user up, places the device and resumes the activity. tapRow() clicks a drawer row
 * and returns the intent that the click started. The left drawer shows the user's greeting,
 * changes the profile picture and logs out. The right drawer, opened and closed by the filter menu
 * item, opens the rating page.
 */
package com.galbevia.tiktalk.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.GalleryProvider;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.activities.ActivityLogin;
import com.galbevia.tiktalk.activities.TabsActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawersTest extends AppTest {

    private TabsActivity tabs;

    /**
     * Must run before any other helper. setup() takes the activity through create, start and
     * resume. The idle then runs the work those steps posted to the main looper.
     */
    private void start() throws Exception {
        signUp("asha rao");
        deviceAt(lat, lng);
        tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null if the row starts no activity.
     */
    private Intent tapRow(int list, int position) {
        RecyclerView rows = (RecyclerView) tabs.findViewById(list);
        // RecyclerView only makes holders for rows that are laid out. Without the scroll and the
        // idle that follows, findViewHolderForAdapterPosition can return null for a row off
        // screen, and the click would then throw.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(tabs).getNextStartedActivity();
    }

    /** The drawer slides as frames are drawn, as on a screen. */
    private void showFrames() {
        View screen = tabs.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 frames of 16 ms each give about 960 ms of drawer animation.
        for (int i = 0; i < 60; i++) {
            screen.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void leftDrawerGreetsLinksChangesPictureAndLogsOut() throws Exception {
        start();
        String email = ParseUser.getCurrentUser().getEmail();
        // The test expects each word of the signed-up name "asha rao" to be capitalised in the
        // greeting.
        assertEquals("Hi \nAsha Rao!", ((TextView) tabs.findViewById(R.id.textViewName)).getText().toString());
        assertEquals(email, ((TextView) tabs.findViewById(R.id.textViewMail)).getText().toString());
        Intent help = tapRow(R.id.drawerList, 3);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse(tabs.getString(R.string.link_help)), help.getData());
        // The picture is picked through the gallery installed here. receiveResult hands PICTURE
        // back as the chooser's result, and the upload then finishes in the background, so the
        // test awaits the saved file.
        GalleryProvider.install();
        tabs.findViewById(R.id.frame).performClick();
        Intent pick = shadowOf(tabs).getNextStartedActivity();
        shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryProvider.PICTURE));
        String id = ParseUser.getCurrentUser().getObjectId();
        await(() -> ParseUser.getQuery().get(id).getParseFile("ImageFile") != null);
        // Only the end of the stored file name is checked.
        assertTrue(ParseUser.getQuery().get(id).getParseFile("ImageFile").getName().endsWith("pic.png"));
        assertFalse(tabs.isFinishing());
        Intent login = tapRow(R.id.drawerList, 5);
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
        // The default passed here is true, so the check fails both when "status" is missing and
        // when it is still true; only a logout that wrote false passes.
        assertFalse(tabs.getSharedPreferences("SHAREDPREF", 0).getBoolean("status", true));
    }

    @Test
    public void postAndDrawerRefuseBadPictures() throws Exception {
        start();
        GalleryProvider.install();
        // Covers both ways of choosing a picture: selectImage for a post and a click on the frame
        // for the profile picture.
        GalleryProvider.refusesBadPictures(tabs, () -> tabs.selectImage(null));
        GalleryProvider.refusesBadPictures(tabs, () -> tabs.findViewById(R.id.frame).performClick());
    }

    @Test
    public void filterTogglesRightDrawerWhichRates() throws Exception {
        start();
        DrawerLayout drawers = (DrawerLayout) tabs.findViewById(R.id.drawerlayout);
        // The same menu item opens the drawer here and closes it at the second call below. The
        // frames between the calls let the slide finish before isDrawerOpen is read.
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.filterMain));
        showFrames();
        assertTrue(drawers.isDrawerOpen(Gravity.RIGHT));
        Intent rate = tapRow(R.id.drawerListRight, 1);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.galbevia.tiktalk"), rate.getData());
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.filterMain));
        showFrames();
        assertFalse(drawers.isDrawerOpen(Gravity.RIGHT));
    }
}
