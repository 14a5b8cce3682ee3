/*
 * Tests the Replies screen for one post, which it finds by the objectId extra. line reads a row's
 * text; reply taps the reply control next to the list, enters text in the dialog and confirms;
 * confirm presses the positive button of the latest MaterialDialog. The tests check the post's
 * text, toolbar and map, a reply saved into the post's replies list, and a report that sets
 * flagStatus and records the reporter. They also check that a reply to a deleted post is refused
 * and that a missing objectId shows the fail image.
 */
package com.galbevia.tiktalk.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.R;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RepliesTest extends AppTest {

    private static String line(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * The reply control is found as the fourth child of the list's parent, so reordering that
     * layout's children breaks this helper.
     */
    private static void reply(RecyclerView list, String text) {
        ((ViewGroup) list.getParent()).getChildAt(3).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_text)).setText(text);
        confirm();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void showsPostTakesReplyAndReport() throws Exception {
        ParseUser user = signUp("Asha");
        ParseObject po = post("chai time", "Pune", 0, false);
        Replies replies = Robolectric.buildActivity(Replies.class,
                new Intent().putExtra("objectId", po.getObjectId())).setup().get();
        TextView text = (TextView) replies.findViewById(R.id.text);
        RecyclerView list = (RecyclerView) replies.findViewById(R.id.repliesList);
        // With no replies the list holds one placeholder row, so a child count of one means
        // loading has finished.
        await(() -> list.getChildCount() == 1);
        assertEquals("chai time", text.getText().toString());
        assertEquals("Its empty here...\nBe the first one to comment.", line(list, 0));
        Toolbar toolbar = (Toolbar) replies.findViewById(R.id.toolbar);
        assertEquals("@chai time", toolbar.getTitle());
        // The post helper stored the handle "@chai time", the city "Pune" and the country "India",
        // and these make up the title and the subtitle.
        assertEquals("Pune, India", toolbar.getSubtitle());
        TextView map = (TextView) replies.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The map fragment's view here is a TextView, and its text must begin with the post's
        // point. Since dLat was 0, that point is the test's own lat and lng.
        assertTrue(map.getText().toString().startsWith("Map " + new LatLng(lat, lng) + " zoom"));

        // The spaces must be trimmed, and the reply takes the first row in place of the
        // placeholder.
        reply(list, " so good ");
        await(() -> "so good".equals(line(list, 0)));
        ParseQuery<ParseObject> q = ParseQuery.getQuery("Posts");
        assertEquals("so good", q.get(po.getObjectId()).getList("replies").get(0));

        replies.onOptionsItemSelected(new RoboMenuItem(R.id.flag));
        confirm();
        await(() -> q.get(po.getObjectId()).getBoolean("flagStatus"));
        assertEquals(user.getUsername(), q.get(po.getObjectId()).getList("flag").get(0));
    }

    @Test
    public void replyToADeletedPostIsRefused() throws Exception {
        signUp("Asha");
        ParseObject po = post("gone soon", "Pune", 0, false);
        Replies replies = Robolectric.buildActivity(Replies.class,
                new Intent().putExtra("objectId", po.getObjectId())).setup().get();
        RecyclerView list = (RecyclerView) replies.findViewById(R.id.repliesList);
        await(() -> list.getChildCount() == 1);
        // The post is deleted on the server after the screen has loaded, so only the reply's save
        // runs into the missing row.
        po.delete();
        reply(list, "hello?");
        await(() -> "Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutObjectIdShowsFailImage() {
        Replies replies = Robolectric.buildActivity(Replies.class).setup().get();
        assertEquals(View.VISIBLE, replies.findViewById(R.id.imageViewFail).getVisibility());
    }
}
