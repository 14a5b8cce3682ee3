/*
 * Tests the like and dislike arrows on a post card in ActivityPosts. openCard opens the city's
 * list and keeps its only card; shown and icon read a counter's text and an arrow's drawable;
 * awaitList waits until the server copy of the post holds the expected list. The tests check that
 * the card updates at once and that the server follows. One test turns a like into a dislike; the
 * other withdraws a dislike with a second tap.
 */
package com.galbevia.tiktalk.cards;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.activities.ActivityPosts;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactAdapterTest extends AppTest {

    /**
     * Each test instance gets a unique city, so the card list holds only that test's single post.
     */
    private String city = "Cityl" + System.nanoTime();
    private View card;

    private void openCard(ParseObject po) throws Exception {
        Intent intent = new Intent(context(), ActivityPosts.class)
                .putExtra("location", city).putExtra("objectId", po.getObjectId());
        ActivityPosts activity = Robolectric.buildActivity(ActivityPosts.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.cardList);
        await(() -> list.getChildCount() == 1);
        card = list.getChildAt(0);
    }

    private String shown(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void awaitList(ParseObject po, String key, List<?> expected) throws Exception {
        await(() -> {
            List<Object> got = ParseQuery.getQuery("Posts").get(po.getObjectId()).getList(key);
            // A key that was never set reads as null, and it is treated as an empty list so that
            // an emptied list can be awaited too.
            return expected.equals(got == null ? Collections.emptyList() : got);
        });
    }

    @Test
    public void likeThenDislikeMovesTheUser() throws Exception {
        String me = signUp("Asha").getUsername();
        ParseObject po = post("talk", city, 0, false);
        // "b" adds another liker ahead of time, so the post starts with one like and the user's
        // own tap brings it to two.
        po.put("likes", Arrays.asList("b"));
        po.save();
        openCard(po);
        card.findViewById(R.id.imageViewArrow_up).performClick();
        assertEquals("2", shown(R.id.txtRatingUp));
        assertEquals(R.drawable.liked, icon(R.id.imageViewArrow_up));
        awaitList(po, "likes", Arrays.asList("b", me));
        assertEquals(2, ParseQuery.getQuery("Posts").get(po.getObjectId()).getInt("likesCount"));

        // Disliking a post the user has liked also removes the like: the up count drops back to 1
        // while the down count rises to 1.
        card.findViewById(R.id.imageViewArrow_down).performClick();
        assertEquals("1", shown(R.id.txtRatingUp));
        assertEquals("1", shown(R.id.txtRatingDown));
        assertEquals(R.drawable.like, icon(R.id.imageViewArrow_up));
        assertEquals(R.drawable.disliked, icon(R.id.imageViewArrow_down));
        awaitList(po, "likes", Arrays.asList("b"));
        awaitList(po, "dislikes", Arrays.asList(me));
        assertEquals(1, ParseQuery.getQuery("Posts").get(po.getObjectId()).getInt("likesCount"));
    }

    @Test
    public void secondDislikeTakesItBack() throws Exception {
        String me = signUp("Asha").getUsername();
        ParseObject po = post("talk", city, 0, false);
        // The user already dislikes the post, so the card opens with the filled dislike icon and a
        // count of 2, and tapping down again withdraws that dislike.
        po.put("dislikes", Arrays.asList("c", me));
        po.save();
        openCard(po);
        assertEquals("2", shown(R.id.txtRatingDown));
        assertEquals(R.drawable.disliked, icon(R.id.imageViewArrow_down));
        card.findViewById(R.id.imageViewArrow_down).performClick();
        assertEquals("1", shown(R.id.txtRatingDown));
        assertEquals(R.drawable.dislike, icon(R.id.imageViewArrow_down));
        awaitList(po, "dislikes", Arrays.asList("c"));
        // Withdrawing the dislike leaves the like count untouched at 0.
        assertEquals("0", shown(R.id.txtRatingUp));
    }
}
