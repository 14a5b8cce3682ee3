/*
 * Shows a Google map centred on the current user's stored "geoPoint". A tap on the map
 * reverse-geocodes the spot into a place name and country and opens a dialog for writing a post
 * there. An image can be picked from the gallery beforehand: it is scaled, compressed and uploaded
 * as a ParseFile, and the attachment flag is set only once that upload succeeds. The dialog
 * consumes that flag and clears it on either button. sendMessage then builds a "Posts" object and
 * saves it, closing the screen on success. A single progress dialog, managed by setUIToWait,
 * covers both the upload and the save.
 */
package com.galbevia.tiktalk.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.utils.ConnectionDetector;
import com.galbevia.tiktalk.utils.IPFinder;
import com.galbevia.tiktalk.utils.RealPathUtil;
import com.galbevia.tiktalk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class MapsActivity extends FragmentActivity {

    /**
     * Stays null until the map fragment supplies a map; setUpMapIfNeeded retries on each resume
     * until it does.
     */
    private GoogleMap mMap;
    private String realPath;
    private Bitmap bitmap;
    /**
     * true only between a successful upload and the next close of the post dialog by either
     * button. file holds the last uploaded image.
     */
    private boolean attachment;
    /**
     * Each wait creates a new dialog, and dismissal only touches the most recent one.
     */
    private ProgressDialog progressDialog;
    private ParseFile file;
    /**
     * Result of the latest map tap's reverse geocoding, reset to null at the start of each tap.
     */
    Address address ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Called from both onCreate and onResume; once mMap is set, later calls do nothing.
        setUpMapIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // getMap can return null while the map is not ready. Setup is then skipped until the
            // next resume.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mMap != null) {
                setUpMap();

            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler. Request code 0 is the one onActivityResult
     * checks. The progress dialog opened here stays up until the result is handled.
     */
    public void selectImage(View v) {
        Intent imgpic = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(imgpic, 0);
        setUIToWait(true);
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only request code 0 with returned data is processed. A pick cancelled with no data goes
        // to the else branch, which just dismisses the progress dialog.
        if (req == 0 && data!=null) {
            Uri img = data.getData();
            String projection[] = { MediaStore.Images.Media.DATA };
            // The cursor is positioned and closed without being read; the path comes from
            // RealPathUtil below.
            Cursor c = getContentResolver().query(img, projection, null, null, null);
            c.moveToFirst();
            c.close();
            realPath = null;
            // Path lookup depends on the API level. On 19 and above, the 11–18 method is tried if
            // the newer one throws. With no path found the pick is given up.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, data.getData());}
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {try {realPath = RealPathUtil.getRealPathFromURI_API11to18(this, data.getData());} catch (Throwable e) {Toast.makeText(MapsActivity.this, "Please try again.", Toast.LENGTH_LONG).show();}}
            else {try {realPath = RealPathUtil.getRealPathFromURI_API19(this, data.getData()) ;} catch (Throwable e){try {realPath = RealPathUtil.getRealPathFromURI_API11to18(this, data.getData());} catch (Throwable e1) {Toast.makeText(MapsActivity.this, e1.getMessage(), Toast.LENGTH_LONG).show();}}}
            // Without a file path the image is dropped, the progress dialog is closed and
            // attachment stays unchanged.
            if (realPath == null) {Toast.makeText(MapsActivity.this, "Please try again.", Toast.LENGTH_LONG).show(); setUIToWait(false); return;}
            // Any failure while decoding or scaling is reported to the user as an oversized image.
            try {bitmap = Utils.getCorrectlyOrientedImage(MapsActivity.this, img, 320);} catch (Exception e) {Toast.makeText(MapsActivity.this, "Size of image is very big", Toast.LENGTH_LONG).show(); setUIToWait(false); return;}
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The format is chosen from the path suffix: a path ending in "png" becomes PNG,
            // anything else JPEG. Quality 80 applies to JPEG, and PNG ignores it.
            if(realPath.toLowerCase().endsWith("png"))bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            else bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

            byte[] image = stream.toByteArray();

            // Create the ParseFile
            file = new ParseFile(realPath.substring(realPath.lastIndexOf("/") + 1), image);
            // The upload is named after the last path segment, for example "/sdcard/DCIM/a.jpg"
            // becomes "a.jpg". A failed upload leaves attachment false, so a later post goes out
            // as text only.
            file.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    String TAG="uploadImage";
                    setUIToWait(false);
                    if (e == null) {
                        Toast.makeText(MapsActivity.this,file.getName()+" is ready for posting.",Toast.LENGTH_LONG).show();
                        Log.d(TAG, "User update saved!");
                        attachment = true;

                    } else {
                        Log.d(TAG, "User update error: " + e);
                        Toast.makeText(MapsActivity.this,"Please try again.",Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else {
            setUIToWait(false);
        }
    }
    private void setUpMap() {
        // The my-location layer needs location permission granted to the app.
        mMap.setMyLocationEnabled(true);
        LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        locationManager.getBestProvider(criteria, true);
        ParseUser u = ParseUser.getCurrentUser();
        // Requires the current user to have a "geoPoint". The camera animates to it at zoom level
        // 15, and a marker is placed there.
        ParseGeoPoint pt = u.getParseGeoPoint("geoPoint");
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        double latitude = pt.getLatitude(); double longitude = pt.getLongitude();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), 15);
        mMap.animateCamera(cameraUpdate);
        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title("Talk's den"));

                    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                       public void onMapClick(final LatLng latLng) {
                           Geocoder geo = new Geocoder(MapsActivity.this);
                           address = null;


                           if (Geocoder.isPresent()) {
                               try
                               {
                                   // Asks for at most one result and uses only the first. An
                                   // IOException leaves address null, which the code below reports
                                   // as "Address unavailable".
                                   List<Address> addresses = geo.getFromLocation(latLng.latitude, latLng.longitude, 1);
                                   if (addresses != null && addresses.size() > 0)
                                   {
                                       address = addresses.get(0);
                                   }
                               }
                               catch (IOException e)
                               {
                                   e.printStackTrace();
                               }
                           }

                   // Connectivity is checked after geocoding, so an offline tap only shows the
                   // internet toast, even if an address was found.
                   if (!new ConnectionDetector(MapsActivity.this).isConnectingToInternet()) {
                   Toast.makeText(MapsActivity.this,"Please enable internet connection",Toast.LENGTH_LONG).show();
                   }else {

                  if(address==null)
                   {
                       Toast.makeText(MapsActivity.this,"Address unavailable",Toast.LENGTH_LONG).show();
                   }
                   else {
                       // fall back from locality to coarser or raw descriptions
                       String location1=address.getLocality();
                       if(location1==null)
                           location1=address.getSubLocality();

                       if(location1==null)
                           location1=address.getAddressLine(0);
                       if(location1==null)
                           location1="("+latLng.latitude+","+latLng.longitude+")";

                       // Final copies are needed because the dialog callback captures them.
                       // location is never null after the fallbacks above.
                       final String location=location1;
                       final String country = address.getCountryName();
                       new MaterialDialog.Builder(MapsActivity.this)
                               .title(location1 + "," + country)
                               .icon(getResources().getDrawable(R.drawable.post_dialogue))
                               .customView(R.layout.post_dialogue, true)
                               .negativeText("Cancel")
                               .negativeColor(Color.BLACK)
                               .positiveText("Post")
                               .positiveColor(Color.parseColor("#066ea3"))
                               .callback(new MaterialDialog.ButtonCallback() {
                                   @Override
                                   public void onPositive(MaterialDialog dialog) {
                                       EditText etText = (EditText) dialog.findViewById(R.id.editText_text);
                                       String text = etText.getText().toString().trim();
                                       EditText etHandle = (EditText) dialog.findViewById(R.id.editText_handle);
                                       String handle = etHandle.getText().toString().trim();
                                       CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
                                       // With an attachment, empty text is replaced by a default
                                       // caption. Without one, text is required.
                                       if (attachment) {
                                           if (text.equals("")) text = "Hey guys, have a look:";
                                           sendMessage(text, handle, checkBox.isChecked(), latLng, location, country, file);
                                       } else if (text.length() > 0) {
                                           sendMessage(text, handle, checkBox.isChecked(), latLng, location, country, null);
                                       } else {
                                           Toast.makeText(MapsActivity.this, "Oops,enter text!!", Toast.LENGTH_LONG).show();
                                       }
                                       // Cleared after every positive press, including the error
                                       // toast, so another image must be picked before the next
                                       // post.
                                       attachment = false;
                                   }

                                   @Override
                                   public void onNegative(MaterialDialog dialog) {
                                       attachment = false;
                                   }
                               })
                               .build()
                               .show();
                   }}

                       }
                   });
            }

    /**
     * Writes a "Posts" object with the sender, coordinates, country, place name, text and optional
     * handle, attachment and local IP. On a successful save the screen closes via onBackPressed;
     * on failure the user is asked to retry.
     */
    private void sendMessage(final String text, final String handle, final boolean checked, final LatLng latLng, final String location, final String country, final ParseFile file){
        Toast.makeText(MapsActivity.this,"Posting "+text,Toast.LENGTH_LONG).show();
        setUIToWait(true);
        ParseObject po = new ParseObject("Posts");
        // senderId holds the username, and sender holds the user's "name" field.
        po.put("senderId", ParseUser.getCurrentUser().getUsername());
        po.put("sender", ParseUser.getCurrentUser().getString("name"));
        po.put("location", new ParseGeoPoint(latLng.latitude,latLng.longitude));
        po.put("country", country);
        po.put("shareLoc", checked);
        if (file != null)
            po.put("attachment", file);
        String ip = IPFinder.getLocalIpAddress();
        if (ip != null)
            po.put("ip", ip);
        // City is stored lowercased and then title-cased, so a FragmentPeek search on typed text
        // can match it.
        po.put("city", Utils.toTitleCase(location.toLowerCase()));
        // Posts are stored as not featured, so FragmentPeek's default featured query does not
        // return them.
        po.put("featured", false);
        po.put("text", text);
        // Callers pass a trimmed string, so handle is never null here, and an empty handle is
        // stored as "".
        if (handle != null)
            po.put("handle", handle);
        // saveEventually queues the save when offline and runs the callback once the save is done,
        // so the progress dialog stays up until then.
        po.saveEventually(new SaveCallback() {
            public void done(ParseException e) {
                setUIToWait(false);
                if (e == null) {
                    onBackPressed();
                } else {
                    Toast.makeText(MapsActivity.this,"Please try again",Toast.LENGTH_LONG).show();

                }
            }
        });


    }

    /**
     * true opens a new progress dialog showing the loader layout, and false dismisses the latest
     * one if any.
     */
    private void setUIToWait(boolean wait) {
        if (wait) {

            // The null title and message leave the dialog's look entirely to the loader layout set
            // below.
            progressDialog = ProgressDialog.show(MapsActivity.this, null, null);
            progressDialog.setContentView(R.layout.loader);
        } else {
            if (progressDialog != null) progressDialog.dismiss();
        }
    }
}
