/*
 * Does its work in onActivityCreated, once the map fragment exists. It first centres the camera on
 * the current user's stored point, then queries Parse for "Posts" rows whose senderId is the
 * user's username. When the query returns, it adds one marker per row at that row's "location"
 * point.
 */
package com.galbevia.tiktalk.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * The "Me" tab: a map at the user's stored geoPoint with a marker for each post the user sent,
 * titled with its text.
 */
public class FragmentMap extends SupportMapFragment {

    public static FragmentMap getInstance() {
        return new FragmentMap();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept final so the query callback below can add markers to the same map.
        final GoogleMap map = getMap();
        ParseUser pu = ParseUser.getCurrentUser();
        ParseGeoPoint pt = pu.getParseGeoPoint("geoPoint");
        // Without a stored point the map keeps its default camera.
        if (pt != null)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pt.getLatitude(), pt.getLongitude()), 12));
        ParseQuery<ParseObject> q = ParseQuery.getQuery("Posts");
        // Only posts whose senderId equals the username match, so rows have to store the sender's
        // username in that field.
        q.whereEqualTo("senderId", pu.getUsername());
        q.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> li, ParseException e) {
                // On a query error no markers are added, and nothing is shown to the user.
                if (e == null) {
                    for (ParseObject po : li) {
                        ParseGeoPoint p = po.getParseGeoPoint("location");
                        map.addMarker(new MarkerOptions()
                                .position(new LatLng(p.getLatitude(), p.getLongitude()))
                                .title(po.getString("text")));
                    }
                }
            }
        });
    }
}
