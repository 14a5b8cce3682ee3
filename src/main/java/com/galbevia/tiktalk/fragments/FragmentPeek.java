/*
 * Shows a list of cities taken from "Posts" records on Parse: featured posts by default, or posts
 * whose city contains a location the user typed. Each city becomes one row. The parallel lists
 * title and objectID hold each row's city and the objectId of the first post kept for it. Tapping
 * a row opens ActivityPosts with both values. The footer card opens a dialog to choose featured
 * posts, the map screen, or typed text. setUIToWait swaps the list for the animated wave and
 * profile picture while a query runs, and three status images report offline, empty or failed
 * results.
 */
package com.galbevia.tiktalk.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.activities.ActivityPosts;
import com.galbevia.tiktalk.cards.ContactInfo;
import com.galbevia.tiktalk.utils.ConnectionDetector;
import com.galbevia.tiktalk.utils.FontHelper;
import com.galbevia.tiktalk.utils.RecyclerItemClickListener;
import com.galbevia.tiktalk.utils.Utils;
import com.galbevia.tiktalk.utils.WaveDrawable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentPeek extends Fragment {
    private RecyclerView mRecyclerView;
    private WaveDrawable waveDrawable;
    /**
     * fail shows when a query succeeds with no rows, ivDisconnected when there is no connection,
     * connection_problem when the query returns an error, and iv holds the user's profile picture
     * shown while waiting.
     */
    private ImageView effectPic,fail,ivDisconnected,connection_problem,iv;
    private CardView btnLocation;
     /**
      * Parallel lists: index i in both describes row i of the adapter. Both are replaced on every
      * completed query and stay null until the first one.
      */
     ArrayList<String> objectID,title;
     private Location loc;
    /**
     * Returns a new fragment each call, with no arguments bundle.
     */
    public static FragmentPeek getInstance() {
        return new FragmentPeek();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_peek, container, false);

        FontHelper.applyFont(getActivity(),layout,"Font.ttf");
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.cardList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Fixed size tells the RecyclerView that adapter changes do not alter its own size, so
        // swapping adapters does not re-measure the view.
        mRecyclerView.setHasFixedSize(true);

        effectPic=(ImageView)layout.findViewById(R.id.imageView5);
        fail=(ImageView)layout.findViewById(R.id.imageViewFail);
        ivDisconnected=(ImageView)layout.findViewById(R.id.imageViewDisconnected);
        connection_problem=(ImageView)layout.findViewById(R.id.imageViewConnectionError);
        // The wave animation starts once here and keeps running; setUIToWait only hides or shows
        // the view that carries it.
        waveDrawable = new WaveDrawable(Color.parseColor("#066ea3"), 720);
        Interpolator interpolator = new LinearInterpolator();
        waveDrawable.setWaveInterpolator(interpolator);
        waveDrawable.startAnimation();
        effectPic.setBackgroundDrawable(waveDrawable);
        iv=(ImageView)layout.findViewById (R.id.imageView6);
        btnLocation=(CardView)layout.findViewById(R.id.footer);
        ParseUser pu= ParseUser.getCurrentUser();

        // Requires a logged-in user. Without an "ImageFile", iv keeps whatever drawable the layout
        // gives it.
        if (pu.getParseFile("ImageFile") != null) {

            // Picasso shows the profile drawable while loading and the missing drawable on error,
            // scaled to fit 150x150.
            Picasso.with(getActivity()).load(pu.getParseFile("ImageFile").getUrl()).placeholder(R.drawable.profile).error(R.drawable.missing).centerInside().resize(150,150).into(iv);

        }
        // When offline at creation no query runs: the disconnected image shows and the list
        // stays empty until a location is chosen again.
        if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            fail.setVisibility(View.GONE);
            ivDisconnected.setVisibility(View.VISIBLE);
            setUIToWait(false);

        } else {
            loadItems(null);
        }

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               new MaterialDialog.Builder(getActivity())
                        .title("Choose location")
                        .icon(getResources().getDrawable(R.drawable.location_dialog))
                        .customView(R.layout.loation_dialogue, true)
                        .negativeText("Cancel")
                        .negativeColor(Color.BLACK)
                        .positiveText("Select")
                        .positiveColor(Color.parseColor("#066ea3"))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // If no radio button is checked, getCheckedRadioButtonId returns
                                // -1, which falls through to the final "Please try again." branch.
                                RadioGroup radioGroup = (RadioGroup)dialog.findViewById(R.id.locationRadioGroup);
                                int id=radioGroup.getCheckedRadioButtonId();
                                EditText et=(EditText)dialog.findViewById(R.id.editText_loc);
                                String loc=et.getText().toString().trim();
                                if (id == R.id.radioButtonFeatured){
                                    loadItems(null);
                                }else if (id == R.id.radioButtonMap){
                                    // The map screen is started without a result, so this list is
                                    // not refreshed when the user comes back.
                                    startActivity(new Intent(getActivity(),MapsActivity.class));
                                }else if (id == R.id.radioButtonEnterText && loc.length() > 0){
                                    // The text is lowercased before title-casing so that mixed
                                    // input such as "pARis" is normalised from a uniform base.
                                    // loadItems title-cases it again before querying.
                                    loadItems(Utils.toTitleCase(loc.toLowerCase()));
                                } else if (id == R.id.radioButtonEnterText){
                                    Toast.makeText(getActivity(),"Please enter location.",Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(getActivity(),"Please try again.",Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .build()
                        .show();

            }
        });

        mRecyclerView.setLayoutManager(layoutManager);

        // Positions line up with title and objectID because createList builds exactly one card per
        // title entry, in the same order.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),mRecyclerView,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {

                    Intent i = new Intent(getActivity(), ActivityPosts.class);

                // The extra carries the city as stored on the post, title-cased, while the row
                // itself shows it upper-cased.
                i.putExtra("location", Utils.toTitleCase(title.get(position)));
                i.putExtra("objectId", objectID.get(position));
                startActivity(i);
            }

            // Long clicks are deliberately ignored.
            @Override public void onItemLongClick(View view, int position) {

            }
        }));

        return layout;
    }

    /**
     * Builds one card per city, upper-cased, in input order. For example, ["Paris","Rome"] gives
     * cards "PARIS" and "ROME", and an empty list gives no cards.
     */
    private List<ContactInfo> createList(ArrayList<String> name) {

        List<ContactInfo> result = new ArrayList<ContactInfo>();
        for (int i=0; i < name.size(); i++) {
            ContactInfo ci = new ContactInfo();
            ci.name = name.get(i).toUpperCase();
            result.add(ci);

        }

        return result;
    }

    /**
     * true shows the picture and wave and hides the list. false does the reverse. INVISIBLE keeps
     * the list's layout space. The status images are not touched here.
     */
    private void setUIToWait(boolean wait) {
        if (wait) {
            iv.setVisibility(View.VISIBLE);
            effectPic.setVisibility(View.VISIBLE);

            mRecyclerView.setVisibility(View.INVISIBLE);

        }
        else {
            mRecyclerView.setVisibility(View.VISIBLE);
            iv.setVisibility(View.INVISIBLE);
            effectPic.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * A null location loads featured posts. Any other value loads posts whose city contains it,
     * newest first. When offline, only the status images change: no query runs and the wait state
     * is not altered.
     */
    void loadItems(String location) {
        if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            ivDisconnected.setVisibility(View.VISIBLE);
            fail.setVisibility(View.GONE);
            connection_problem.setVisibility(View.GONE);
        } else {
            fail.setVisibility(View.GONE);
            connection_problem.setVisibility(View.GONE);
            ivDisconnected.setVisibility(View.GONE);
            // The wait state is set before the query and cleared first thing in each callback,
            // whatever the outcome.
            setUIToWait(true);
            ParseQuery<ParseObject> q = ParseQuery.getQuery("Posts");
            if (location == null) {
                Log.d("cw", "load");
                // No sort order is set, so rows follow the order in which the server returns
                // featured posts.
                q.whereEqualTo("featured", true);
                q.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> li, ParseException e) {
                        setUIToWait(false);
                        // Three outcomes: rows to show; no error but no rows, which shows the fail
                        // image; or an error, which shows the connection_problem image.
                        if (e == null && li != null && li.size() > 0) {
                            title = new ArrayList<String>();
                            objectID = new ArrayList<String>();

                            // one entry per distinct city
                            for (int i = 0; i < li.size(); i++) {
                                // Deduplication is a linear contains check, and the first post of
                                // each city keeps its objectId. For example, cities [Rome, Paris,
                                // Rome] with ids [a, b, c] give title [Rome, Paris] and objectID
                                // [a, b].
                                if (!title.contains(li.get(i).getString("city"))) {
                                    title.add(li.get(i).getString("city"));
                                    objectID.add(li.get(i).getObjectId());
                                }
                            }
                            mRecyclerView.setVisibility(View.VISIBLE);
                            // Each successful load installs a new adapter, replacing the previous
                            // rows.
                            mRecyclerView.setAdapter(new ConversationAdapter(getActivity(), createList(title)));
                        } else {
                            if (e == null) {
                                connection_problem.setVisibility(View.GONE);
                                fail.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.INVISIBLE);
                                ivDisconnected.setVisibility(View.GONE);
                            } else {
                                fail.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.INVISIBLE);
                                connection_problem.setVisibility(View.VISIBLE);
                                ivDisconnected.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            } else {
                Log.d("cw", "load");
                // Newest first, so the objectId kept for each city is that of its most recent
                // matching post.
                q.orderByDescending("createdAt");
                // This is a substring match, so "York" matches both "York" and "New York", and
                // each becomes its own row.
                q.whereContains("city", Utils.toTitleCase(location));
                q.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> li, ParseException e) {
                        setUIToWait(false);
                        // The lists are emptied before the outcome is checked, so after an error
                        // or empty result they stay empty.
                        title = new ArrayList<String>();
                        objectID = new ArrayList<String>();
                        if (e == null && li != null && li.size() > 0) {
                            title = new ArrayList<String>();
                            objectID = new ArrayList<String>();
                            for (int i = 0; i < li.size(); i++) {
                                if (!title.contains(li.get(i).getString("city"))) {
                                    title.add(li.get(i).getString("city"));
                                    objectID.add(li.get(i).getObjectId());
                                }
                            }
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mRecyclerView.setAdapter(new ConversationAdapter(getActivity(), createList(title)));
                        } else {

                            // Same outcomes as the featured branch. ivDisconnected was already
                            // hidden earlier in this method.
                            fail.setVisibility(e == null ? View.VISIBLE : View.GONE);
                            connection_problem.setVisibility(e == null ? View.GONE : View.VISIBLE);
                            mRecyclerView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

        }
    }
}
