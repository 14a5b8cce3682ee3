package com.galbevia.tiktalk;

import android.content.pm.PackageManager;

import org.robolectric.Shadows;

/**
 * The host's part before the app starts: a device grants the manifest's permissions at install
 * (Parse's saveEventually queue needs the network-state one before Parse starts).
 */
public class TestTikTalkApplication extends TikTalkApplication {

    @Override
    public void onCreate() {
        try {
            Shadows.shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
