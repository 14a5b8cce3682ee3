/*
 * Google Maps stand-in (no renderer, no Play services). It keeps what the app sets - camera
 * target and zoom, markers, gesture flag, click listener - and shows it as text in the map
 * fragment's view. A tap on that view is turned into a LatLng around the camera target (Web
 * Mercator scale at the current zoom) and handed to the OnMapClickListener.
 */
package com.google.android.gms.maps;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private OnMapClickListener clickListener;
    private TextView view;

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        render();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        render();
    }

    /** Only the normal map is drawn here. */
    public void setMapType(int type) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    void attach(TextView textView) {
        view = textView;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
                    clickListener.onMapClick(pointAt(event.getX() - v.getWidth() / 2f,
                            event.getY() - v.getHeight() / 2f));
                }
                return true;
            }
        });
        render();
    }

    /** The point dx, dy pixels away from the centre of the view. */
    private LatLng pointAt(float dx, float dy) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(target.latitude) / 2))
                - Math.toRadians(dy * degreesPerPixel);
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
        return new LatLng(latitude, target.longitude + dx * degreesPerPixel);
    }

    private void render() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Map ").append(target).append(" zoom ").append(zoom);
        if (myLocationEnabled) {
            text.append(", my location on");
        }
        if (!uiSettings.gesturesEnabled) {
            text.append(", gestures off");
        }
        for (Marker marker : markers) {
            text.append("\nMarker ").append(marker.getTitle()).append(' ').append(marker.getPosition());
        }
        view.setText(text);
    }
}
