/*
 * Tests the cities tab: it lists posts' cities, searches them by typed text and opens a city's
 * posts. Cities carry a nanoTime suffix so that other rows in the backend cannot match them, and
 * both posts are deleted in finally. cards() reads every item's title from the adapter, and
 * choose() runs the location dialog.
 */
package com.galbevia.tiktalk.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.activities.ActivityPosts;
import com.galbevia.tiktalk.activities.TabsActivity;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentPeekTest extends AppTest {

    /**
     * Binds a fresh holder for each position instead of reading laid-out children, so rows off
     * screen are read too. Gives an empty list while no adapter is set. Uses view type 0 for every
     * row.
     */
    private static List<String> cards(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString());
        }
        return names;
    }

    /**
     * Opens the location dialog from the footer, switches it to typed text, enters typed and
     * confirms.
     */
    private static void choose(View peek, String typed) {
        peek.findViewById(R.id.footer).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioButtonEnterText).performClick();
        ((EditText) dialog.findViewById(R.id.editText_loc)).setText(typed);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void citiesSearchAndOpenCity() throws Exception {
        signUp("Asha");
        long id = System.nanoTime();
        ParseObject amber = post("a", "Amber" + id + " Town", 0, true);
        ParseObject coral = post("c", "Coral" + id + " Bay", 1, true);
        try {
            TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
            ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
            View peek = tabs.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof FragmentPeek).findFirst().get().getView();
            RecyclerView list = (RecyclerView) peek.findViewById(R.id.cardList);
            // Titles are expected in upper case, e.g. "Coral<id> Bay" is listed as "CORAL<id>
            // BAY".
            await(() -> cards(list).containsAll(Arrays.asList("AMBER" + id + " TOWN", "CORAL" + id + " BAY")));

            choose(peek, "");
            assertEquals("Please enter location.", ShadowToast.getTextOfLatestToast());

            // The search text is lower case, so the match must ignore case. The wait also needs
            // one laid-out child, because the tap below reads its bounds.
            choose(peek, "coral" + id);
            await(() -> cards(list).equals(Arrays.asList("CORAL" + id + " BAY")) && list.getChildCount() == 1);
            View card = list.getChildAt(0);
            float x = card.getX() + card.getWidth() / 2f, y = card.getY() + card.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // Sends a down and an up at the card's centre through the list's touch handling,
            // rather than calling performClick on the item.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            Intent next = shadowOf(tabs).getNextStartedActivity();
            assertEquals(ActivityPosts.class.getName(), next.getComponent().getClassName());
            // The extra keeps the city's stored case, unlike the upper-case title.
            assertEquals("Coral" + id + " Bay", next.getStringExtra("location"));
            assertEquals(coral.getObjectId(), next.getStringExtra("objectId"));
        } finally {
            amber.delete();
            coral.delete();
        }
    }
}
