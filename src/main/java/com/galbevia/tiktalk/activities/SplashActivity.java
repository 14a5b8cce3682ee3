/*
 * Runs once at launch: if a user is signed in, it writes their local IP and the first last-known
 * location it finds into "ip" and "geoPoint" and queues the save. A Handler then waits three
 * seconds before it shows a connection error or opens the next screen. onDestroy uses the same
 * handler field to cancel that pending step.
 */
package com.galbevia.tiktalk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.parse.ParseCrashReporting;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.utils.ConnectionDetector;
import com.galbevia.tiktalk.utils.FontHelper;
import com.galbevia.tiktalk.utils.IPFinder;

import java.util.List;

/**
 * Startup screen. It enables crash reporting, records the current user's IP and
 * last known location, then routes to login or tabs after a delay.
 */
public class SplashActivity extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If enabling crash reporting throws a
        // RuntimeException, it is only printed and startup continues.
        try {
            if (!ParseCrashReporting.isCrashReportingEnabled()) {
                ParseCrashReporting.enable(this);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_splash);
        FontHelper.applyFont(this, findViewById(R.id.layout), "Font.ttf");
      // Made final so the delayed Runnable can read the "status" flag later.
      final SharedPreferences mPrefs = getSharedPreferences("SHAREDPREF", MODE_PRIVATE);
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders lists every provider, including ones that are turned off; those simply
        // give no cached location.
        List<String> providersList = lm.getAllProviders();

        ParseUser pu = ParseUser.getCurrentUser();
        if(pu!=null) {
            String ip = IPFinder.getLocalIpAddress();
            if(ip!=null)
            {
                pu.put("ip",ip);
            }
            // The first provider, in list order, that has a cached fix supplies the point; if none
            // has one, "geoPoint" is not changed.
            for(String provider : providersList)
            {
                Location availableLoc = lm.getLastKnownLocation(provider);
                if(availableLoc !=null)
                {
                    ParseGeoPoint point = new ParseGeoPoint(availableLoc.getLatitude(), availableLoc.getLongitude());
                    pu.put("geoPoint",point);
                    break;
                }
            }

            // saveEventually queues the changes and sends them when the network is available.
            pu.saveEventually();
        }



        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // When offline, the splash swaps to the error layout and stays open instead of
                // finishing.
                if (!(new ConnectionDetector(SplashActivity.this).isConnectingToInternet())) {
                    setContentView(R.layout.connection_error);
                }
                else {
                    // "status" counts as true when it was never stored, so login opens only when
                    // no user is signed in or the stored flag is false.
                    if (ParseUser.getCurrentUser() == null || !mPrefs.getBoolean("status",true)) {
                        startActivity(new Intent(getApplicationContext(), ActivityLogin.class));

                    } else {
                        startActivity(new Intent(getApplicationContext(), TabsActivity.class));
                    }
                    // Finishing removes the splash, so going back from the next screen does not
                    // return here.
                    finish();
                }
            }
        }, 3000);





    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends cancels the redirect.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
