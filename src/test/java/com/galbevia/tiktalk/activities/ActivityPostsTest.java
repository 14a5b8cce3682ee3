/*
 * Checks that ActivityPosts, opened for one city, lists only that city's posts with the newest
 * first. Two posts go to cityA and one to cityB, and the list must hold exactly the two cityA
 * posts, with "newer" above "older".
 */
package com.galbevia.tiktalk.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.R;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ActivityPostsTest extends AppTest {

    @Test
    public void showsOnlyTheCitysPostsNewestFirst() throws Exception {
        // The nanoTime suffixes make both city names unique, so posts left by other tests or runs
        // can't join the list.
        String cityA = "Cityx" + System.nanoTime(), cityB = "Cityy" + System.nanoTime();
        signUp("Asha");
        ParseObject first = post("older", cityA, 0, false);
        post("other", cityB, 0, false);
        // The pause saves "newer" measurably later than "older", so the newest-first order has
        // only one right answer.
        Thread.sleep(20);
        post("newer", cityA, 0.5, false);
        Intent intent = new Intent(context(), ActivityPosts.class)
                .putExtra("location", cityA).putExtra("objectId", first.getObjectId());
        ActivityPosts activity = Robolectric.buildActivity(ActivityPosts.class, intent).setup().get();
        assertEquals(cityA, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.cardList);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("newer", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("older", ((TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());
    }
}
