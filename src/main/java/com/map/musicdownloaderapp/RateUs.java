/*
 * Decides when to ask for a rating, using a private preferences file that keeps a launch count and
 * a stop flag. Until the flag is set, app_launched bumps and saves the count on each call. It
 * shows the dialog on every call once the count reaches the threshold. The Rate button sets the
 * flag for good, and Later resets the count, which spaces later prompts three calls apart. If the
 * dialog is dismissed with neither button, the count stays at or above the threshold, and the next
 * call prompts again.
 */
package com.map.musicdownloaderapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches of the search screen and, once LAUNCHES_UNTIL_PROMPT is reached, asks the user to
 * rate the app. "Rate" opens the store page and ends the prompts; "Later" starts the count again.
 */
public class RateUs {
    /**
     * With 3, the first two calls only count, and the third shows the dialog, as AppStartTest's
     * rate test checks.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static final String PREFS = "rateus";
    private static final String KEY_COUNT = "launch_count";
    private static final String KEY_DONT_SHOW = "dontshowagain";

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once the flag is set, the count is neither read nor written again.
        if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }
        // The first call reads the default 0 and stores 1. apply writes to disk later, but the
        // in-memory preferences already hold the new value for the next call.
        int launchCount = prefs.getInt(KEY_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_COUNT, launchCount).apply();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(mContext, prefs);
        }
    }

    /**
     * prefs is passed in so that both button handlers write to the same file app_launched reads.
     */
    private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
        new AlertDialog.Builder(mContext)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting the flag ends all future prompts, whatever the user then does on
                        // the store page.
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Back to zero, so the count must climb to the threshold again before the
                        // next prompt.
                        prefs.edit().putInt(KEY_COUNT, 0).apply();
                    }
                })
                .show();
    }
}
