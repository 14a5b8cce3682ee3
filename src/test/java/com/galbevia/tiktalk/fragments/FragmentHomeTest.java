/*
 * Tests the home tab's card list. home() builds TabsActivity and returns the FragmentHome view,
 * and card() scrolls one position into view before reading it. The first test checks that cards
 * are ordered by distance and show their counts. The other two check that no adapter is set when
 * the device is offline or has no location fix.
 */
package com.galbevia.tiktalk.fragments;

import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.activities.TabsActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FragmentHomeTest extends AppTest {

    private TabsActivity tabs;

    /**
     * Also sets tabs, which the tests read afterwards. Throws AssertionError when no attached
     * fragment is a FragmentHome.
     */
    private View home() {
        tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentHome) return f.getView();
        throw new AssertionError("no FragmentHome");
    }

    private static View card(RecyclerView list, int i) {
        list.scrollToPosition(i);
        // The 100 ms idle lets the scroll lay the row out. Without it, findViewByPosition can
        // return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNearestPostsFirstWithCounts() throws Exception {
        String me = signUp("Asha").getUsername();
        // Posts are created in the order far, near, mid at offsets 0.3, 0.1 and 0.2. The expected
        // order near, mid, far therefore follows distance, not creation order.
        post("far", "Pune", 0.3, false);
        ParseObject near = post("near", "Pune", 0.1, false);
        // The signed-up user is one of the two likers, so the first card's up arrow should use the
        // liked drawable. The user is not among the dislikers, so the down arrow keeps the plain
        // one.
        near.put("likes", Arrays.asList(me, "b"));
        near.put("dislikes", Arrays.asList("c"));
        near.put("replies", Arrays.asList("r1", "r2"));
        near.save();
        ParseObject mid = post("mid", "Pune", 0.2, false);
        mid.put("replies", Arrays.asList("r1"));
        mid.save();
        deviceAt(lat, lng);
        View home = home();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.cardList);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        // Columns are title, likes, dislikes and reply label. The label is "2 Replies" for two
        // replies, "1 Reply" for one and just "Reply" for none.
        String[][] expected = {{"near", "2", "1", "2 Replies"}, {"mid", "0", "0", "1 Reply"}, {"far", "0", "0", "Reply"}};
        for (int i = 0; i < 3; i++) {
            View card = card(list, i);
            assertEquals(expected[i][0], text(card, R.id.tvTitle));
            assertEquals("@" + expected[i][0], text(card, R.id.txtHandle));
            assertEquals("just now", text(card, R.id.txtTime));
            assertEquals(expected[i][1], text(card, R.id.txtRatingUp));
            assertEquals(expected[i][2], text(card, R.id.txtRatingDown));
            assertEquals(expected[i][3], text(card, R.id.txtReply));
        }
        View first = card(list, 0);
        assertEquals(R.drawable.liked, shadowOf(((ImageView) first.findViewById(R.id.imageViewArrow_up)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dislike, shadowOf(((ImageView) first.findViewById(R.id.imageViewArrow_down)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, home.findViewById(R.id.imageViewDisconnected).getVisibility());
    }

    @Test
    public void offlineShowsDisconnectedAndRunsNoQuery() throws Exception {
        signUp("Asha");
        post("here", "Pune", 0.1, false);
        deviceAt(lat, lng);
        offline();
        View home = home();
        // The one second of real time gives any background work a chance to run before the looper
        // is drained. An adapter set late would then still fail the assertNull.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageViewDisconnected).getVisibility());
        assertNull(((RecyclerView) home.findViewById(R.id.cardList)).getAdapter());
    }

    @Test
    public void noFixAsksToEnableLocation() throws Exception {
        // deviceAt is not called here, so the fragment starts without a fix.
        signUp("Asha");
        View home = home();
        assertEquals("Enable location", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(tabs).getNextStartedActivity().getAction());
        assertNull(((RecyclerView) home.findViewById(R.id.cardList)).getAdapter());
    }
}
