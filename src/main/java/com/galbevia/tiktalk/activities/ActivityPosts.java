/*
 * Reads the city from the "location" extra and uses it twice: as the toolbar title and as the
 * argument to FragmentHome.getInstance, which builds the feed inside R.id.container. The toolbar's
 * up arrow is handled as Back.
 */
package com.galbevia.tiktalk.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.fragments.FragmentHome;
import com.galbevia.tiktalk.utils.FontHelper;

/**
 * The posts of the city in the "location" extra, as the home feed's cards.
 */
public class ActivityPosts extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);
        FontHelper.applyFont(this, findViewById(R.id.layout), "Font.ttf");
        String location = getIntent().getStringExtra("location");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setTitle(location);
        setSupportActionBar(toolbar);
        // The arrow this enables reports android.R.id.home, which onOptionsItemSelected turns into
        // Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A restored activity keeps the fragment it had.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentHome.getInstance(location))
                    .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Handled as Back, so the screen underneath resumes rather than a new one being
            // started.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
