package com.galbevia.tiktalk;

import android.app.Application;

import com.parse.Parse;

/**
 * Initialises Parse once for the whole app, against the server named by the parse_server_url
 * string.
 */
public class TikTalkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
