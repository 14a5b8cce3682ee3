/*
 * Shows a feed of up to 30 Parse Posts as cards: either the posts nearest the user or, when the
 * fragment is built with a city argument, that city's newest posts. onCreateView sets up the list
 * and the wait animation. It takes a location from the first provider with a last known fix,
 * stores it on the user, then calls loadItems, which swipe-to-refresh also calls. loadItems checks
 * connectivity and queries in the background, turning the returned posts into parallel lists that
 * createList zips into ContactInfo items for a ContactAdapter. Status images for offline, empty
 * and failed loads, together with setUIToWait, decide what shows around the list.
 */
package com.galbevia.tiktalk.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.cards.ContactAdapter;
import com.galbevia.tiktalk.cards.ContactInfo;
import com.galbevia.tiktalk.utils.ConnectionDetector;
import com.galbevia.tiktalk.utils.TimeAgo;
import com.galbevia.tiktalk.utils.WaveDrawable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentHome extends Fragment {


    private RecyclerView recList;
    private ImageView iv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last known location from the first provider that had one; null means no provider had a fix,
     * which blocks the nearby feed.
     */
    private Location loc;
    private WaveDrawable waveDrawable;
    private ImageView effectPic, fail, disconnected, connection_problem;
    /**
     * Point used by whereNear: it starts as the user's stored geoPoint and is replaced by a fresh
     * fix when one exists.
     */
    private ParseGeoPoint point;
    /**
     * Non-null only when the fragment was built by getInstance(String); it switches loadItems to
     * the city query.
     */
    private String city;


    /**
     * No arguments are set, so city stays null and the feed depends on a location fix.
     */
    public static FragmentHome getInstance() {

        return new FragmentHome();
    }

    /**
     * A feed of one city's posts, newest first, which needs no location fix.
     */
    public static FragmentHome getInstance(String city) {
        FragmentHome myFragment = new FragmentHome();
        Bundle args = new Bundle();
        // Read back under the same key in onCreateView.
        args.putString("city", city);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_home, container, false);
        if (getArguments() != null)
            city = getArguments().getString("city");
        recList = (RecyclerView) layout.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        effectPic = (ImageView) layout.findViewById(R.id.imageView5);
        fail = (ImageView) layout.findViewById(R.id.imageViewFail);
        disconnected = (ImageView) layout.findViewById(R.id.imageViewDisconnected);
        connection_problem = (ImageView) layout.findViewById(R.id.imageViewConnectionError);

        // Wave animation drawn behind effectPic; setUIToWait shows it while a query runs.
        waveDrawable = new WaveDrawable(Color.parseColor("#066ea3"), 720);
        Interpolator interpolator = new LinearInterpolator();
        waveDrawable.setWaveInterpolator(interpolator);
        waveDrawable.startAnimation();
        iv = (ImageView) layout.findViewById(R.id.imageView6);
        ParseUser pu = ParseUser.getCurrentUser();
        // The profile image loads only when the user has an ImageFile. Picasso shows the profile
        // drawable while loading and missing on error, fitted inside 150 by 150.
        if (pu.getParseFile("ImageFile") != null)
            Picasso.with(getActivity()).load(pu.getParseFile("ImageFile").getUrl())
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.missing).centerInside().resize(150, 150)
                    .into(iv);

        effectPic.setBackgroundDrawable(waveDrawable);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        recList.setItemAnimator(new DefaultItemAnimator());

        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


        List<String> providersList = lm.getAllProviders();
        point = ParseUser.getCurrentUser().getParseGeoPoint("geoPoint");
        // Providers are tried in getAllProviders order and the first non-null last known location
        // wins, even if another provider's is newer. Example: if the first provider has no fix and
        // the second has one, the second's point is saved to the user with saveEventually, which
        // Parse queues when offline.
        for (String provider : providersList) {

            Location availableLoc = lm.getLastKnownLocation(provider);
            if (availableLoc != null) {
                loc = availableLoc;
                point = new ParseGeoPoint(loc.getLatitude(), loc.getLongitude());
                pu.put("geoPoint", point);
                pu.saveEventually();

                break;

            }
        }
        // loc stays null when no provider has a fix, even if a stored geoPoint exists. Nothing
        // loads and the location settings screen opens instead, unless this is a city feed.
        if (loc == null && city == null) {
            Toast.makeText(getActivity(), "Enable location", Toast.LENGTH_LONG).show();
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(myIntent);
        } else loadItems();
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // loc is not recomputed here, so a fix that appears after onCreateView
                        // counts only once the view is created again.
                        if (loc == null && city == null) {
                            Toast.makeText(getActivity(), "Enable location", Toast.LENGTH_LONG).show();
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                        } else
                            loadItems();
                        // The spinner stops at once; progress is shown by setUIToWait instead.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        return layout;
    }


    /**
     * INVISIBLE rather than GONE keeps each view's space, so the layout doesn't shift when the
     * list and the wait pictures swap.
     */
    private void setUIToWait(boolean wait) {
        if (wait) {
            // show
            iv.setVisibility(View.VISIBLE);
            effectPic.setVisibility(View.VISIBLE);
            recList.setVisibility(View.INVISIBLE);
        } else {
            // hide
            recList.setVisibility(View.VISIBLE);
            iv.setVisibility(View.INVISIBLE);
            effectPic.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Offline, only the disconnected image shows and no query is sent. Online, all three status
     * images hide and the wait animation runs until the callback finishes.
     */
    void loadItems() {

        ConnectionDetector cd = new ConnectionDetector(getActivity());
        if (!cd.isConnectingToInternet()) {
            disconnected.setVisibility(View.VISIBLE);
            fail.setVisibility(View.GONE);
            connection_problem.setVisibility(View.GONE);
            setUIToWait(false);
        } else {
            fail.setVisibility(View.GONE);
            disconnected.setVisibility(View.GONE);
            connection_problem.setVisibility(View.GONE);
            // show animation
            setUIToWait(true);
            ParseQuery<ParseObject> q = ParseQuery.getQuery("Posts");
            Log.d("cw", "load");


            // whereNear returns the nearest posts first, capped at 30. A city feed takes that
            // city's newest posts instead.
            if (city != null) {
                q.whereEqualTo("city", city);
                q.orderByDescending("createdAt");
            } else
                q.whereNear("location", point);

            q.setLimit(30);
            // The callback fills parallel lists, one entry per post at the same index. Every
            // branch below adds exactly one value to each list, so createList can pair the values
            // by index.
            q.findInBackground(new FindCallback<ParseObject>() {
                ArrayList<String> post = new ArrayList<String>();
                ArrayList<String> handle = new ArrayList<String>();
                ArrayList<Date> time = new ArrayList<Date>();
                ArrayList<String> objectId = new ArrayList<String>();
                ArrayList<String> up = new ArrayList<String>();
                ArrayList<Boolean> upstatus = new ArrayList<Boolean>();

                ArrayList<String> down = new ArrayList<String>();
                ArrayList<String> attachment = new ArrayList<String>();
                ArrayList<Boolean> downstatus = new ArrayList<Boolean>();
                ArrayList<String> replies = new ArrayList<String>();


                @Override
                public void done(List<ParseObject> li, ParseException e) {
                    // Three outcomes: posts to show; no error but no posts, which shows fail; or
                    // an error, which shows connection_problem.
                    if (e == null && li != null && li.size() > 0) {
                        for (ParseObject po : li) {
                            post.add(po.getString("text"));
                            handle.add(po.getString("handle"));
                            time.add(po.getCreatedAt());
                            objectId.add(po.getObjectId());
                            if (po.getParseFile("attachment") != null) {
                                attachment.add(po.getParseFile("attachment").getUrl());

                            } else attachment.add(null);
                            // Reply label from the size of the replies array: 3 gives "3 Replies",
                            // 1 gives "1 Reply", and a missing or empty array gives "Reply".
                            if (po.getList("replies") != null && po.getList("replies").size() > 1)
                                replies.add(po.getList("replies").size() + " Replies");
                            else if (po.getList("replies") != null && po.getList("replies").size() == 1)
                                replies.add(po.getList("replies").size() + " Reply");
                            else replies.add("Reply");
                            // Counts become decimal strings, which ContactAdapter later parses.
                            // The flag is true when the current username is in the array, the same
                            // string ContactAdapter adds or removes.
                            if (po.getList("likes") != null) {
                                up.add("" + po.getList("likes").size());
                                if (po.getList("likes").contains(ParseUser.getCurrentUser().getUsername()))
                                    upstatus.add(true);
                                else upstatus.add(false);
                            } else {
                                upstatus.add(false);
                                up.add("0");
                            }
                            if (po.getList("dislikes") != null) {
                                down.add("" + po.getList("dislikes").size());
                                if (po.getList("dislikes").contains(ParseUser.getCurrentUser().getUsername()))
                                    downstatus.add(true);
                                else downstatus.add(false);
                            } else {
                                down.add("0");
                                downstatus.add(false);
                            }
                        }

                    } else if (e == null) {

                        connection_problem.setVisibility(View.GONE);
                        fail.setVisibility(View.VISIBLE);
                        disconnected.setVisibility(View.GONE);

                    } else {
                        fail.setVisibility(View.GONE);
                        connection_problem.setVisibility(View.VISIBLE);
                        disconnected.setVisibility(View.GONE);
                    }

                    // The adapter is replaced on every load, including empty and failed ones. In
                    // those cases the lists are empty and the old cards disappear.
                    ContactAdapter ca = new ContactAdapter(getActivity(), createList(post, handle, time, objectId, up, down, upstatus, downstatus, replies, attachment));
                    recList.setAdapter(ca);

                    setUIToWait(false);

                }


            });
        }

    }


    /**
     * The settings item is consumed with no action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Zips the parallel lists by index, looping over post, so each other list must be at least as
     * long.
     */
    private List<ContactInfo> createList(ArrayList<String> post, ArrayList<String> handle, ArrayList<Date> time, ArrayList<String> objectId, ArrayList<String> up, ArrayList<String> down, ArrayList<Boolean> upstatus, ArrayList<Boolean> downstatus, ArrayList<String> replies, ArrayList<String> attachment) {
        List<ContactInfo> result = new ArrayList<ContactInfo>();
        for (int i = 0; i < post.size(); i++) {
            ContactInfo ci = new ContactInfo();
            ci.name = post.get(i);
            ci.objectId = objectId.get(i);
            ci.handle = handle.get(i);
            ci.down = down.get(i);
            ci.attachment = attachment.get(i);
            ci.up = up.get(i);
            ci.upstatus = upstatus.get(i);
            ci.replies = replies.get(i);
            ci.downstatus = downstatus.get(i);
            // Logs each post's creation time in three formats.
            Log.e("normal", time.get(i).toString());
            Log.e("gmt", time.get(i).toGMTString());
            Log.e("loc", time.get(i).toLocaleString());
            try {
                // A new TimeAgo is built for each post; any exception falls back to the date's
                // locale string.
                ci.time = new TimeAgo(getActivity()).timeAgo(time.get(i));
            } catch (Exception e) {
                e.printStackTrace();
                ci.time = time.get(i).toLocaleString();
            }
            result.add(ci);
        }

        return result;
    }
}
