/*
 * Shows one post from the Parse "Posts" class, picked by the "objectId" intent extra, with its
 * text, its replies as a list and its location on a map that takes no gestures. Each onResume
 * checks connectivity, fetches the post and rebuilds the toolbar, list and map from it. Replying
 * goes from the reply dialog into sendMessage, which saves the new array and then calls onResume
 * so that this same fetch redraws the screen. Reporting goes from the flag menu item into a query
 * that marks the post. The fetch must set location before setUpMapIfNeeded reads it, and only the
 * latest dialog from setUIToWait is kept in progressDialog.
 */
package com.galbevia.tiktalk.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.cards.ContactInfo;
import com.galbevia.tiktalk.fragments.ConversationAdapter;
import com.galbevia.tiktalk.utils.ConnectionDetector;
import com.galbevia.tiktalk.utils.FontHelper;

import java.util.ArrayList;
import java.util.List;

public class Replies extends ActionBarActivity {

    /**
     * Set from the post's "location" field on each successful fetch, just before the map is placed
     * on it.
     */
    private ParseGeoPoint location;
    private TextView share;
    ParseObject po;

    private SupportMapFragment fragment;
    /**
     * Stays null until the first successful fetch; that null decides whether setUpMapIfNeeded uses
     * zoom 12 or zoom 15.
     */
    private GoogleMap mMap;
    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    /**
     * Holds only the most recent dialog from setUIToWait(true), so an earlier dialog would no
     * longer be reachable for dismissal.
     */
    private ProgressDialog progressDialog;
    private ImageView disconnected , fail;
    FrameLayout fl;
    private List<Object> li;
    private String objectId;
    /**
     * Either the post's own "replies" list or a new list holding one placeholder line, rebuilt on
     * every fetch.
     */
    private ArrayList<String> replies;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replies);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Replies");
        toolbar.setLogo(R.mipmap.ic_launcher);
        setSupportActionBar(toolbar);
        fail = (ImageView) findViewById(R.id.imageViewFail);
        disconnected = (ImageView)findViewById(R.id.imageViewDisconnected);
        fl = (FrameLayout)findViewById(R.id.frameLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FontHelper.applyFont(this, findViewById(R.id.layout), "Font.ttf");
        // Stays null when the extra is missing, and onResume then shows the fail image instead of
        // querying.
        objectId = getIntent().getStringExtra("objectId");

        FragmentManager fm = getSupportFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

        mRecyclerView = (RecyclerView)findViewById(R.id.repliesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        if (fragment == null) {
            // No map fragment attached yet, so create one and add it.
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction()
                    .replace(R.id.map,fragment)
                    .commit();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_report,menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the flag, including the up arrow enabled in onCreate, closes the
        // screen through back navigation.
        if(item.getItemId() != R.id.flag){
            Replies.this.onBackPressed();
        }
        else{
            new MaterialDialog.Builder(Replies.this)
                    .title("Report Talk")
                    .icon(getResources().getDrawable(R.drawable.flag_icon_dialogue))
                    .content("Do you want to report this content?")
                    .negativeText("Cancel")
                    .negativeColor(Color.BLACK)
                    .contentColor(Color.parseColor("#066ea3"))
                    .positiveText("Yes")
                    .positiveColor(Color.parseColor("#066ea3"))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts");
                            // objectId is unique, so getFirstInBackground returns this post or
                            // nothing.
                            query.whereEqualTo("objectId", objectId);
                            query.getFirstInBackground(new GetCallback<ParseObject>() {
                                public void done(ParseObject object, ParseException e) {
                                    // When the query fails or finds no post, nothing is shown to
                                    // the user.
                                    if (e == null && object!=null) {
                                        // addUnique stores each username at most once, so
                                        // reporting twice from one account leaves a single entry.
                                        // The toast appears as soon as the save starts, not when
                                        // it finishes.
                                        object.addUnique("flag", ParseUser.getCurrentUser().getUsername());
                                        object.put("flagStatus",true);
                                        object.saveInBackground();
                                        Toast.makeText(Replies.this,"Talk reported",Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }).build().show();
        }


        // Both branches end here, so the superclass still sees the selected item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends the reply text to the post's "replies" array and saves it. The wait dialog opened
     * here is closed by the fetch that onResume starts after the save, or at once when the post
     * cannot be read.
     */
    private void sendMessage(final String text)
    {

        setUIToWait(true);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts");
        query.whereEqualTo("objectId", objectId);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null && objects.size() > 0) {

                    ParseObject p = objects.get(0);
                    if(objects.size() >0){
                        List<Object> ary_replies;
                        // getList returns null when the post has no "replies" field yet; the new
                        // list then becomes the first array.
                        if(p.getList("replies")!=null)
                        {
                            ary_replies = p.getList("replies");
                        }
                        else
                        {
                            ary_replies = new ArrayList<Object>();
                        }
                        if(ary_replies!=null)
                        {
                            // The text is added to the local copy and the whole list is written
                            // back, so the saved array replaces the one on the server.
                            ary_replies.add(text);
                            p.put("replies", ary_replies);
                            p.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null) {
                                        Toast.makeText(Replies.this, "Try again", Toast.LENGTH_LONG).show();
                                    }
                                    // Called whether or not the save worked: the refetch closes
                                    // the wait dialog and, after a failure, redraws the list as
                                    // the server still holds it.
                                    onResume();
                                }
                            });
                        }
                        else
                        {
                            ary_replies.add(text);
                            p.put("replies", ary_replies);
                            p.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    onResume();
                                }
                            });
                        }
                    }
                    else {
                        p.addUnique("replies", text);
                        p.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    onResume();
                                } else {
                                    Toast.makeText(Replies.this, "Try again", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                } else {
                    // The post could not be read, or it is gone: the reply is not stored.
                    setUIToWait(false);
                    Toast.makeText(Replies.this, "Try again", Toast.LENGTH_LONG).show();
                }
            }
        });


    }
    @Override
    protected void onResume() {
        super.onResume();
        // When offline, the content frame is hidden and no fetch is made.
        if (!(new ConnectionDetector(Replies.this).isConnectingToInternet())) {
            disconnected.setVisibility(View.VISIBLE);
            fl.setVisibility(View.GONE);
        } else {

            fl.setVisibility(View.VISIBLE);
            disconnected.setVisibility(View.GONE);
            fail.setVisibility(View.GONE);
            ParseQuery<ParseObject> q = ParseQuery.getQuery("Posts");
            if(objectId!=null) {
                Log.d("cw","load");
                q.whereEqualTo("objectId", objectId);
                q.getFirstInBackground(new GetCallback<ParseObject>() {
                    public void done(ParseObject object, ParseException e) {
                        // Runs before the result is checked, so the wait dialog closes on success
                        // and on failure alike; on the first resume there is no dialog and the
                        // null check in setUIToWait covers that.
                        setUIToWait(false);
                        if (e == null && object != null) {
                            po = object;
                            replies = new ArrayList<String>();

                            String handle= object.getString("handle");
                            // With a non-empty handle the title is the handle and the subtitle
                            // reads "city, country"; without one the title is the city and the
                            // subtitle the country.
                            if(handle !=null && handle.length()>0)
                            {
                                toolbar.setTitle(handle);
                                toolbar.setSubtitle(object.getString("city")+", "+object.getString("country"));
                            }
                            else
                            {
                                toolbar.setTitle(object.getString("city"));
                                toolbar.setSubtitle(object.getString("country"));
                            }
                            li = object.getList("replies");
                            if (li!= null && li.size()>0) {
                                // The stored list is used as it stands, so every element is
                                // expected to be a String for createList.
                                replies = (ArrayList) li;

                            } else {
                                // A missing or empty array shows this single placeholder row
                                // instead of an empty list.
                                replies.add("Its empty here...\nBe the first one to comment.");
                            }

                            TextView tv = (TextView) Replies.this.findViewById(R.id.text);
                            tv.setText(object.getString("text").trim());


                            location = object.getParseGeoPoint("location");
                            // A new adapter is built on every fetch, so a new reply shows up when
                            // onResume runs again after sendMessage.
                            RecyclerView.Adapter adapter = new ConversationAdapter(Replies.this, createList(replies));
                            mRecyclerView.setAdapter(adapter);
                            setUpMapIfNeeded();
                        } else {
                            fail.setVisibility(View.VISIBLE);
                            fl.setVisibility(View.GONE);
                        }
                    }
                });
            }
            else
            {
                fail.setVisibility(View.VISIBLE);
                fl.setVisibility(View.GONE);
            }
        }
    }
    private void setUpMapIfNeeded()
    {
        // The first call takes the map from the fragment and zooms to 12; every later call reuses
        // it and zooms to 15. moveCamera centres the map at once, then animateCamera changes only
        // the zoom.
        if (mMap == null) {
            mMap = fragment.getMap();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            // All gestures are turned off, so the map stays where the post's location puts it.
            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.animateCamera(CameraUpdateFactory.zoomTo(12));
        }
        else {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        }


    }
    private void setUIToWait(boolean wait) {
        if (wait) {
            // Opens a dialog with no title or message, then replaces its content with the loader
            // layout.
            progressDialog = ProgressDialog.show(Replies.this, null, null);
            progressDialog.setContentView(R.layout.loader);
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Wraps each string into its own ContactInfo in the same order; an empty list gives an empty
     * result, and for ["a", "b"] there are two cards named "a" and "b".
     */
    private List<ContactInfo> createList(ArrayList<String> texts) {

        List<ContactInfo> result = new ArrayList<ContactInfo>();
        for (int i=0; i < texts.size(); i++) {
            ContactInfo ci = new ContactInfo();
            ci.name = texts.get(i);
            result.add(ci);

        }

        return result;
    }

    /**
     * Takes a View so that it matches the signature a layout onClick handler needs; the view
     * itself is not used.
     */
    public void reply(View v)
    {
        reply();
    }

    private void reply()
    {

        new MaterialDialog.Builder(this)
                .title("Type below")
                .icon(getResources().getDrawable(R.drawable.reply_black))
                .customView(R.layout.reply_dialogue,true)
                .negativeText("Cancel")
                .negativeColor(Color.BLACK)
                .positiveText("Reply")
                .positiveColor(Color.parseColor("#066ea3"))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText etText = (EditText)dialog.findViewById(R.id.editText_text);
                        // The text is trimmed, so input made only of spaces counts as empty and is
                        // rejected below.
                        final String text = etText.getText().toString().trim();

                        if(text.length()>0)  {
                            // The reply is shown back in a toast before sendMessage starts the
                            // save.
                            Toast.makeText(Replies.this, text, Toast.LENGTH_LONG).show();
                            sendMessage(text);
                        }
                        else {
                            Toast.makeText(Replies.this,"Oops,enter text!!",Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build()
                .show();

    }





}
