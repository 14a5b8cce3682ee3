/*
 * Runs the main screen: a toolbar, a navigation drawer, a three-page swiping tab strip, and a
 * compose dialog that posts messages with an optional uploaded image. onCreate reads the current
 * user's stored geoPoint once and reverse-geocodes it to one Address; sendMessage later uses both.
 * The image path goes selectImage, then onActivityResult (resolve path, decode, compress, upload),
 * and the upload callback then sets the shared attachment flag. The Post button of the dialog
 * opened from onOptionsItemSelected reads that flag and the file field, and either dialog button
 * clears the flag. setUIToWait shows the wait dialog when the gallery opens and hides it on every
 * way out of the pick.
 */
package com.galbevia.tiktalk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.fragments.FragmentHome;
import com.galbevia.tiktalk.fragments.FragmentMap;
import com.galbevia.tiktalk.fragments.FragmentPeek;
import com.galbevia.tiktalk.fragments.NavigationDrawer;
import com.galbevia.tiktalk.utils.FontHelper;
import com.galbevia.tiktalk.utils.IPFinder;
import com.galbevia.tiktalk.utils.RealPathUtil;
import com.galbevia.tiktalk.utils.SlidingTabLayout;
import com.galbevia.tiktalk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class TabsActivity extends ActionBarActivity {

    /**
     * The tab strip is bound to the pager so that the tabs follow page swipes.
     */
    private SlidingTabLayout mTabs;
    private ViewPager mViewPager;
    private ProgressDialog progressDialog;
    /**
     * Filesystem path of the last picked image; it gives the uploaded file its name and decides
     * between PNG and JPEG.
     */
    private String realPath;
    private Bitmap bitmap;
    /**
     * Image file of the latest pick; it is assigned before its upload finishes and is attached to
     * a post only while attachment is true.
     */
    private ParseFile file;
    private Geocoder geo;
    /**
     * First reverse-geocoded result, or null when there is no point, no Geocoder, no result or an
     * IOException; sendMessage then uses the user's stored country and location.
     */
    private Address address;
    /**
     * The user's "geoPoint", read once in onCreate; while it is null the compose dialog is
     * refused.
     */
    private ParseGeoPoint point;

    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    NavigationDrawer navigationDrawer;
    Toolbar toolbar;

    /**
     * Set to true only by a successful upload and cleared by either dialog button, so one upload
     * serves at most one post.
     */
    private Boolean attachment=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        ParseUser parseUser=ParseUser.getCurrentUser();
        // Read only here, so a geoPoint saved after the activity starts is seen only when it is
        // created again.
        point = parseUser.getParseGeoPoint("geoPoint");

        FontHelper.applyFont(this, findViewById(R.id.layout), "Font.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        setSupportActionBar(toolbar);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTabs = (SlidingTabLayout) findViewById(R.id.tabs);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);

        // Both overrides only call super; the toggle links the drawer to the toolbar's home
        // button.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_opened, R.string.drawerclosed) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(2);

        // The drawer fragment is set up with the same DrawerLayout and toolbar as the toggle.
        navigationDrawer = (NavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.navi_frag);
        navigationDrawer.setUp((DrawerLayout)findViewById(R.id.drawerlayout), toolbar);

        mViewPager=(ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mTabs=(SlidingTabLayout)findViewById(R.id.tabs);
        // Each tab is inflated from custom_tab_view, and its title from
        // MyPagerAdapter.getPageTitle goes into the tabText view.
        mTabs.setCustomTabView(R.layout.custom_tab_view, R.id.tabText);
        mTabs.setDistributeEvenly(true);
        mTabs.setBackgroundColor(getResources().getColor(R.color.toolbar));
        mTabs.setSelectedIndicatorColors(getResources().getColor(R.color.common_signin_btn_light_text_pressed));
        mTabs.setViewPager(mViewPager);

        // Reverse geocoding runs synchronously here and asks for at most one result; with no point
        // or no Geocoder, address stays null.
        if(point!=null) {
            geo = new Geocoder(this);
            if(Geocoder.isPresent())
                try {
                    List<Address> addresses = geo.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        address = addresses.get(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // filterMain toggles the right-hand drawer: it closes all drawers if navi_fragRight is
        // open, otherwise it opens the drawer at Gravity.RIGHT.
        if(item.getItemId() == R.id.filterMain){
            if (mDrawerLayout.isDrawerOpen(findViewById(R.id.navi_fragRight))) {
                mDrawerLayout.closeDrawers();
            } else {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        }else {
            // Every other menu item opens the compose dialog, but only once a location is known.
            if(point==null)
                Toast.makeText(this,"Location unavailable",Toast.LENGTH_LONG).show();
            else {
                new MaterialDialog.Builder(this)
                        .title("What's in your mind?")
                        .icon(getResources().getDrawable(R.drawable.post_dialogue))
                        .customView(R.layout.post_dialogue, true)
                        .negativeText("Cancel")
                        .negativeColor(Color.BLACK)
                        .positiveText("Post")
                        .positiveColor(Color.parseColor("#066ea3"))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                EditText editText = (EditText) dialog.findViewById(R.id.editText_text);
                                String text = editText.getText().toString().trim();
                                EditText editTextHandle = (EditText) dialog.findViewById(R.id.editText_handle);
                                String handle = editTextHandle.getText().toString().trim();
                                CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);

                                // With an upload ready, empty text becomes a default caption; for
                                // example "   " trims to "" and is posted as "Hey guys, have a
                                // look:" with the file. Without an upload, empty text is refused
                                // with a toast and nothing is sent.
                                if (attachment) {
                                    if(text.equals(""))
                                        text = "Hey guys, have a look:";
                                    sendMessage(text, handle, checkBox.isChecked(), file);
                                } else {
                                    if (text.length() > 0)
                                        sendMessage(text, handle, checkBox.isChecked(), null);
                                    else
                                        Toast.makeText(TabsActivity.this, "Oops,enter text!!", Toast.LENGTH_LONG).show();
                                }
                                // Cleared even after a refused post; the flag only matters when
                                // true, and then the post is always sent.
                                attachment = false;
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                attachment = false;
                            }
                        })
                        .build()
                        .show();
            }
        }
        // The super result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Has the View-parameter form of a layout click handler. It starts the gallery picker with
     * request code 0 and shows the wait dialog, which onActivityResult must later dismiss.
     */
    public void selectImage(View v) {

        Intent imgpic = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(imgpic, 0);

        setUIToWait(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        // Request code 0 with data is a completed pick; code 0 with null data means the picker was
        // left without a choice.
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // The user selected an image from the gallery:
        if (requestCode == 0 && returnedIntent!=null) {
            Uri imageUri = returnedIntent.getData();

            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(imageUri, projection,
                    null, null, null);
            c.moveToFirst();
            c.close();
            realPath = null;

            // The helper used to resolve the file path depends on the API level. On 19 and above,
            // if the API 19 helper throws, the 11–18 helper is tried next. With no path found the
            // pick is given up.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, returnedIntent.getData());

                // SDK >= 11 && SDK < 19
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                try {
                    realPath = RealPathUtil.getRealPathFromURI_API11to18(this, returnedIntent.getData());
                } catch (Throwable e) {
                    Toast.makeText(this, "Please try again.", Toast.LENGTH_LONG).show();
                }

                // SDK >= 19 (Android 4.4)
            else {
                try {
                    realPath = RealPathUtil.getRealPathFromURI_API19(this, returnedIntent.getData());
                } catch (Throwable e) {
                    try {
                        realPath = RealPathUtil.getRealPathFromURI_API11to18(this, returnedIntent.getData());
                    } catch (Throwable ex) {
                        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Any branch that failed leaves realPath null, so the pick ends here and the wait
            // dialog is dismissed.
            if (realPath == null) {
                Toast.makeText(this, "Please try again.", Toast.LENGTH_LONG).show();
                setUIToWait(false);
                return;
            }

            try {
                // The image is loaded with Utils.getCorrectlyOrientedImage at size 320. If that
                // throws, the pick is given up and an earlier upload, if any, stays attached.
                bitmap = Utils.getCorrectlyOrientedImage(this, imageUri, 320);
            } catch (Exception e) {
                Toast.makeText(this, "Size of image is very big", Toast.LENGTH_LONG).show();
                setUIToWait(false);
                return;
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // The format follows the path's extension without regard to case: "IMG_1.PNG" becomes
            // PNG, anything else JPEG, both with quality 80, which a lossless PNG ignores.
            if (realPath.toLowerCase().endsWith("png"))
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            else
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

            byte[] image = stream.toByteArray();

            // The name is the last path segment: "/sdcard/DCIM/a.jpg" gives "a.jpg"; with no
            // slash, lastIndexOf returns -1, so the whole path is used.
            file = new ParseFile(realPath.substring(realPath.lastIndexOf("/") + 1), image);
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // The wait dialog is dismissed whether the upload succeeded or failed.
                    setUIToWait(false);
                    String TAG = "uploadImage";

                    if (e == null) {
                        Toast.makeText(TabsActivity.this, file.getName() + " is ready for posting.", Toast.LENGTH_LONG).show();
                        Log.d(TAG, "User update saved!");
                        attachment = true;
                    } else {
                        Log.d(TAG, "User update error: " + e);
                        Toast.makeText(TabsActivity.this, "Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });

        // The user pressed back in the gallery:
        } else if (requestCode == 0) {
            setUIToWait(false);
        }

    }

    /**
     * true creates and stores a new ProgressDialog with the loader layout; false dismisses the
     * stored one, so a false call needs an earlier true call.
     */
    private void setUIToWait(boolean wait) {

        if (wait) {
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(R.layout.loader);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a "Posts" object from the user, the known location and the dialog input, and queues
     * it with saveEventually. Its result is ignored, so the only feedback is the "Posting" toast
     * shown before the save.
     */
    private void sendMessage(String message,String handle,boolean isChecked,ParseFile file){

        String msg="Posting "+message;
        Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
        ParseUser pU=ParseUser.getCurrentUser();
        ParseObject po=new ParseObject("Posts");
        po.put("senderId",pU.getUsername());

        po.put("sender",pU.getString("name"));

        // point is never null here, because the dialog that calls this method opens only when
        // point is set.
        po.put("location",point);
        // The geocoded country is preferred; if it is missing, the country stored on the user is
        // used instead.
        if(address!=null && address.getCountryName()!=null)
            po.put("country",address.getCountryName());
        else
            po.put("country",pU.getString("country"));

        po.put("shareLoc",isChecked);

        // Only the dialog's attachment branch passes a file; text-only posts leave the field
        // unset.
        if(file!=null)
        po.put("attachment",file);
        // The "ip" field is set only when IPFinder returns a value.
        String ip= IPFinder.getLocalIpAddress();
        if(ip!=null) {
            po.put("ip", ip);
        }
        // The locality is lowercased before Utils.toTitleCase. When there is no address or
        // locality, the user's stored place ("location") is used instead.
        String locality = address != null ? address.getLocality() : null;
        String city = locality != null ? Utils.toTitleCase(locality.toLowerCase()) : null;
        if(city!=null)
            po.put("city",city);
        else
            po.put("city",pU.getString("location"));
        po.put("featured", false);
        po.put("text", message);
        // The dialog passes a trimmed string here, so the handle may be empty and is then stored
        // as "".
        if(handle !=null)
            po.put("handle",handle);
        // saveEventually keeps the object to retry later when it cannot save at once; the empty
        // callback ignores both success and error.
        po.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
    }

    /**
     * Serves three fixed pages: position 0 is FragmentHome, 1 is FragmentPeek and 2 is
     * FragmentMap, each from getInstance. Any other position would give null, but getCount limits
     * positions to 0 through 2.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * One icon per page, indexed by position in getPageTitle, so its length must match
         * getCount.
         */
        int icons[]={R.drawable.icon_home,R.drawable.icon_peek,R.drawable.icon_me};
        String[] tabText=getResources().getStringArray(R.array.tabs);

        public MyPagerAdapter(FragmentManager fm) {

            super(fm);
            tabText=getResources().getStringArray(R.array.tabs);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment=null;
                    switch(position){
                        case 0:
                            fragment=FragmentHome.getInstance();
                            break;
                        case 1:
                            fragment=FragmentPeek.getInstance();
                            break;
                        case 2:
                            fragment=FragmentMap.getInstance();
                            break;
                    }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Each title is a one-space string whose only character is replaced by the page icon,
            // bounded to 36 by 36 pixels, so the tabs show icons rather than text.
            Drawable image = getResources().getDrawable(icons[position]);
            image.setBounds(0, 0, 36,36);
            ImageSpan icon=new ImageSpan(image);
            SpannableString sb = new SpannableString(" ");
            sb.setSpan(icon, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;

        }


    }

}
