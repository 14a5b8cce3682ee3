/* Google Maps stand-in (no renderer, no Play services): a fragment whose view shows its GoogleMap as text. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /**
     * Returns the map at once, even before onCreateView; the real fragment's getMap returns null
     * until its view is ready.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setMinHeight(200);
        view.setBackgroundColor(0xFFE8F0E0);
        view.setTextColor(0xFF202020);
        map.attach(view);
        return view;
    }
}
