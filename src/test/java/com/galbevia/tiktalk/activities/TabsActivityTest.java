/*
 * Checks TabsActivity's tab strip. With a signed-up user and a device location, the strip must
 * hold three tabs whose titles carry the home, peek and me icons as ImageSpans. The ViewPager must
 * start on page 0 and move to page 1, showing FragmentPeek, when the second tab is tapped.
 */
package com.galbevia.tiktalk.activities;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.fragments.FragmentPeek;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsActivityTest extends AppTest {

    @Test
    public void tappingTheSecondTabShowsPeek() throws Exception {
        signUp("Asha");
        deviceAt(lat, lng);
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // The first child of the tabs view is the strip that holds one view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        int[] icons = {R.drawable.icon_home, R.drawable.icon_peek, R.drawable.icon_me};
        for (int i = 0; i < 3; i++) {
            Spanned title = (Spanned) ((TextView) strip.getChildAt(i).findViewById(R.id.tabText)).getText();
            ImageSpan[] spans = title.getSpans(0, title.length(), ImageSpan.class);
            assertEquals(icons[i], shadowOf(spans[0].getDrawable()).getCreatedFromResId());
        }
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        strip.getChildAt(1).performClick();
        // The page change is posted to the main looper, so the looper is idled before the current
        // item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this looks up page 1's fragment.
        assertTrue(tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1") instanceof FragmentPeek);
    }
}
