/*
 * Builds the left navigation drawer. It shows a fixed list of seven menu entries through
 * MyAdapter, and a header filled from the current Parse user's name, email, mobile and location
 * fields. The profile picture is loaded by Picasso from the user's "ImageFile". Tapping the frame
 * view opens the system image picker and shows a wait dialog. onActivityResult then resolves a
 * file path, scales and re-encodes the picked image, uploads it as a ParseFile, attaches it to the
 * user and displays it; its early returns and the upload callback close the dialog again. The host
 * must call setUp with its DrawerLayout and Toolbar to wire the drawer toggle.
 */
package com.galbevia.tiktalk.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.utils.FontHelper;
import com.galbevia.tiktalk.utils.Information;
import com.galbevia.tiktalk.utils.MyAdapter;
import com.galbevia.tiktalk.utils.RealPathUtil;
import com.galbevia.tiktalk.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NavigationDrawer extends Fragment {

    private ImageView iv;

    RecyclerView mRecyclerView;

    View view;
    private DrawerLayout mDrawerLayout;

    TextView name;

    TextView mobile;

    TextView email;

    TextView location;
    /**
     * Current user, read in onCreateView and later given the new "ImageFile" inside the upload
     * callback.
     */
    private ParseUser pu;
    /**
     * The upload's file and bitmap are kept in fields so the asynchronous SaveCallback can still
     * reach them after onActivityResult returns.
     */
    private ParseFile file;
    private Bitmap bitmap;
    private String realPath;
    /**
     * Holds the dialog opened by setUIToWait(true), so that a later setUIToWait(false) can dismiss
     * it.
     */
    private ProgressDialog progressDialog;
    private ActionBarDrawerToggle mDrawerToggle;

    public NavigationDrawer() {
        // Necessary empty constructor
    }

    /**
     * Pairs the arrays by index, one Information per title. The loop runs to title.length, so both
     * icon arrays must have at least seven entries in the same order as the titles, or icons get
     * mismatched or indexing throws.
     */
    public List<Information> getData() {
        List<Information> data = new ArrayList<>();
        String[] title = {"Terms and Conditions", "Privacy Policy", "Legal", "Help", "Feedback", "Log Out", "Exit"};
        int[] icon_id = {R.drawable.icon_terms, R.drawable.icon_privacy_policy, R.drawable.icon_info, R.drawable.icon_help, R.drawable.icon_feedback, R.drawable.icon_exit, R.drawable.icon_close};
        int[] icon_id_black = {R.drawable.icon_terms_black, R.drawable.icon_privacy_policy_black, R.drawable.icon_info_black, R.drawable.icon_help_black, R.drawable.icon_feedback_black, R.drawable.icon_exit_black, R.drawable.icon_close_dialogue};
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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigationdrawer, container, false);
        FontHelper.applyFont(getActivity(), view, "Font.ttf");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.drawerList);
        MyAdapter mAdapter = new MyAdapter(getActivity(), getData(), "left");
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        name = (TextView) view.findViewById(R.id.textViewName);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mobile =(TextView) view.findViewById(R.id.textViewMob);
        email = (TextView) view.findViewById(R.id.textViewMail);
        location = (TextView) view.findViewById(R.id.textViewLoc);
        pu = ParseUser.getCurrentUser();
        // Shows "Hi", a line break, the title-cased name and "!". toString is called on the name,
        // mobile and location values, so a logged-in user with all three fields set is required
        // here.
        name.setText("Hi \n" + Utils.toTitleCase(pu.get("name").toString()) + "!");
        email.setText(pu.getEmail());
        mobile.setText(pu.get("mobile").toString());
        location.setText(pu.get("location").toString());
        iv = (ImageView)view.findViewById(R.id.imageView);
        // A local that shadows the field; the field is only assigned by the upload in
        // onActivityResult.
        ParseFile file = ParseUser.getCurrentUser().getParseFile("ImageFile");
        if (file != null) {
            // Picasso shows the profile drawable while loading and the missing drawable on
            // failure, scaling the image to fit inside 150 by 150.
            Picasso.with(getActivity()).load(file.getUrl()).placeholder(R.drawable.profile).error(R.drawable.missing)
                    .centerInside().resize(150, 150).into(iv);
        }
        TextView fm = (TextView) view.findViewById(R.id.frame);
        fm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imgpic=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 0 is the value onActivityResult checks for. The wait dialog opens
                // as the picker starts and is closed there on every handled outcome.
                startActivityForResult(imgpic, 0);
                setUIToWait(true);
            }

        });
        return view;
    }

    /**
     * Looks up the current user's object id in the "ParseUser" class, then downloads that object's
     * "ImageFile" bytes. The bytes are decoded into the given view only after both asynchronous
     * callbacks have finished.
     */
    private void imageFetch(final ImageView iv) {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ParseUser");
        query.getInBackground(ParseUser.getCurrentUser().getObjectId(), new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object != null) {
                    ParseFile fileObject = (ParseFile) object.get("ImageFile");
                    fileObject.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException e) {
                            if (e == null) {
                                Log.d("test", "We've got data in data.");
                                // Decode the Byte[] into
                                // Bitmap at the ImageView location
                                try {
                                    // decodeByteArray returns null for bytes it can't decode; the
                                    // view then keeps its current image.
                                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    if (bmp != null) {
                                        iv.setImageBitmap(bmp);
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    Toast.makeText(getActivity(), t.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Log.d("test", "There was a problem downloading the avtar.");
                            }
                        }
                    });
                } else {
                    Log.d("buddy", "Avtar not available.");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int req_code, int res_code, Intent data) {
        super.onActivityResult(req_code, res_code, data);

        // Only request 0 with returned data is handled. A cancelled pick arrives with null data
        // and just closes the wait dialog in the else branch.
        if (req_code == 0 && data != null) {
            Uri img = data.getData();
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor c = getActivity().getContentResolver().query(img, projection, null, null, null);
            c.moveToFirst();
            int i = c.getColumnIndex(projection[0]);
            c.getString(i);
            c.close();
            // Reset so that a path from an earlier pick can't survive a failed resolution and pass
            // the null check below.
            realPath = null;

            // Path resolution depends on the API level. On 19 and above, the 11 to 18 helper is
            // tried if the first one throws. With no path found the pick is given up.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(getActivity(), data.getData());
            }

            // API 11 to 18
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    realPath = RealPathUtil.getRealPathFromURI_API11to18(getActivity(), data.getData());
                } catch (Throwable throwable) {
                    // A throwing helper leaves realPath null, so the null check below also gives
                    // up the pick.
                    Toast.makeText(getActivity(),"Please try again.",Toast.LENGTH_LONG).show();
                }
            }
            // API 19 (Android 4.4) and above
            else {
                try {
                    realPath = RealPathUtil.getRealPathFromURI_API19(getActivity(), data.getData());
                } catch (Throwable throwable) {
                    try {
                        realPath = RealPathUtil.getRealPathFromURI_API11to18(getActivity(), data.getData());
                    } catch (Throwable throwable1) {
                        Toast.makeText(getActivity(),throwable1.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            }
            if (realPath == null) {
                Toast.makeText(getActivity(),"Please try again.",Toast.LENGTH_LONG).show();
                setUIToWait(false);
                return;
            }

            try {
                // Uses the same 150 as the Picasso resize above. If this throws, the pick is given
                // up and the current picture stays.
                bitmap = Utils.getCorrectlyOrientedImage(getActivity(), img, 150);
            } catch (Exception e1) {
                Toast.makeText(getActivity(), "Size of image is very big", Toast.LENGTH_LONG).show();
                setUIToWait(false);
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is chosen only when the path ends in "png", ignoring case; for example
            // "/x/Photo.PNG" is saved as PNG and "/x/a.webp" as JPEG. Quality 100 is passed in
            // both branches.
            if (realPath.toLowerCase().endsWith("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
            byte[] image = stream.toByteArray();
            // The file name is the text after the last slash; for example "/sdcard/DCIM/a.jpg"
            // gives "a.jpg". With no slash, lastIndexOf gives -1, so substring(0) keeps the whole
            // path.
            file = new ParseFile(realPath.substring(realPath.lastIndexOf("/") + 1), image);
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    String TAG = "uploadImage";
                    // Closes the dialog before the result is checked, so it is dismissed on both
                    // success and error.
                    setUIToWait(false);
                    if (e == null) {
                        // The user is changed only after the file upload succeeded, so "ImageFile"
                        // is never set to a file that didn't save.
                        pu.put("ImageFile", file);
                        pu.saveInBackground();
                        Log.d(TAG, "User update saved!");
                        // Shows the bitmap already in memory instead of downloading the uploaded
                        // copy again.
                        iv.setImageBitmap(bitmap);
                    } else {
                        Log.d(TAG, "User update error: " + e);
                        Toast.makeText(getActivity(), "Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        else {
            setUIToWait(false);
        }
    }

    /**
     * Each true call creates a new dialog with the loader layout and replaces the held reference.
     * A false call dismisses only a dialog that is showing, so repeated false calls do nothing.
     */
    private void setUIToWait(boolean wait) {
        if(wait) {
            progressDialog = ProgressDialog.show(getActivity(), null, null);
            progressDialog.setContentView(R.layout.loader);

        }
        else if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setUp(DrawerLayout drawerlayout, Toolbar toolbar)
    {
        mDrawerLayout=drawerlayout;

         // The toggle ties the toolbar's drawer button to the layout and uses the two strings as
         // its open and closed descriptions. Invalidating the options menu on open and close makes
         // the activity rebuild its menu for the new drawer state.
         mDrawerToggle= new ActionBarDrawerToggle(getActivity(), drawerlayout,toolbar,R.string.drawer_opened, R.string.Drawer_closed)
        {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the current message, once the drawer layout
        // has set its open or closed state; this lets the toolbar icon match it.
        mDrawerLayout.post(new Runnable() {

            @Override
            public void run() {
                mDrawerToggle.syncState();

            }
        });
    }




}
