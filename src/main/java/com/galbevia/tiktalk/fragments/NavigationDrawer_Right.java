/*
 * Builds the right navigation drawer: eight fixed entries, each with a title and a normal and
 * black icon. After the shared font is applied to the inflated layout, MyAdapter shows them with
 * the "right" flag in a vertical list. The host calls setUp with its DrawerLayout and Toolbar to
 * attach a drawer toggle, which rebuilds the options menu when the drawer opens or closes.
 */
package com.galbevia.tiktalk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.utils.FontHelper;
import com.galbevia.tiktalk.utils.Information;
import com.galbevia.tiktalk.utils.MyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */

public class NavigationDrawer_Right extends Fragment {

    RecyclerView mRecyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    View view;

    private DrawerLayout mDrawerLayout;
    public NavigationDrawer_Right() {
        // Required empty public constructor
    }

    /**
     * Static, so the entries can be built without a fragment instance. Entries pair by index and
     * the loop runs to title.length, so each icon array needs at least eight entries in title
     * order.
     */
    public static List<Information> getData() {

        List<Information> data = new ArrayList<>();
        String[] title = {"Invite your friends", "Rate Tik Talk", "Follow Us on Twitter", "Like Us on Facebook", "Visit Google+ page", "Follow Us on Instagram", "Pin it", "Developer's Website"};
        int[] icon_id = {R.drawable.icon_share, R.drawable.icon_rate, R.drawable.icon_twitter, R.drawable.icon_facebook, R.drawable.icon_gplus, R.drawable.icon_instagram, R.drawable.icon_pinterest, R.drawable.icon_developer_website};
        int[] icon_id_black = {R.drawable.icon_share_black, R.drawable.icon_rate_black, R.drawable.icon_twitter_black, R.drawable.icon_facebook_black, R.drawable.icon_gplus_black, R.drawable.icon_instagram_black, R.drawable.icon_pinterest_black, R.drawable.icon_developer_website_black};
        for (int i = 0; i < title.length; i++) {
            Information current = new Information();
            current.title = title[i];
            current.icon_id = icon_id[i];
            current.icon_id_black = icon_id_black[i];
            data.add(current);
        }
        return data;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.navigationdrawer_right, container, false);
        FontHelper.applyFont(getActivity(), view, "Font.ttf");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.drawerListRight);
        // Unlike the left drawer, no item animator is set here, so the RecyclerView keeps its
        // default.
        MyAdapter mAdapter = new MyAdapter(getActivity(), getData(), "right");
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }


    /**
     * Same wiring as the left drawer. It calls supportInvalidateOptionsMenu on the fragment's
     * activity on open and close, so the fragment must be attached when the drawer changes state.
     */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar)
    {
        mDrawerLayout=drawerLayout;
        mDrawerToggle= new ActionBarDrawerToggle(getActivity(), drawerLayout,toolbar,R.string.drawer_opened, R.string.Drawer_closed)
        {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();

            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Posting syncState defers it until after the current layout work, so the toggle icon
        // reflects the drawer's actual state.
        mDrawerLayout.post(new Runnable() {

            @Override
            public void run() {
                mDrawerToggle.syncState();

            }
        });
    }
}
