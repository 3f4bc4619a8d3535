/*
 * Reads ad placement ids and records ad timing in the private SharedPreferences file named by
 * ChangeActivity.mypreference. The setters stamp the current time in milliseconds, and checkTimeBf
 * compares the banner-click stamp against BANNER_CLICK_WAIT, which is one hour.
 */
package com.lorsatro.lorsatro.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorsatro.lorsatro.ChangeActivity;

public class Utils {

    // How long the overlay keeps covering the banner after a banner click.
    public static final long BANNER_CLICK_WAIT = 60 * 60 * 1000;

    SharedPreferences sharedpreferences;

    public Utils(Activity activity) {
        sharedpreferences = activity.getSharedPreferences(ChangeActivity.mypreference, Context.MODE_PRIVATE);
    }

    public String fbadId() {
        // Gives null when no id was stored.
        return sharedpreferences.getString("fbadId", null);
    }

    public String fbbanneradId() {
        return sharedpreferences.getString("fbbanneradId", null);
    }

    public void setLastTimeBf() {
        sharedpreferences.edit().putLong("lastTimeBf", System.currentTimeMillis()).apply();
    }

    public void setLastTimef() {
        sharedpreferences.edit().putLong("lastTimef", System.currentTimeMillis()).apply();
    }

    public boolean checkTimeBf() {
        // With no stamp the default 0 makes the gap huge, so this returns true. A click one minute
        // ago gives false until the hour has passed.
        return System.currentTimeMillis() - sharedpreferences.getLong("lastTimeBf", 0) > BANNER_CLICK_WAIT;
    }
}
