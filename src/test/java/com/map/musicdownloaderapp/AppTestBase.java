package com.map.musicdownloaderapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import net.lidev.music.MP3LyricsFinder.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as a user does, from its launcher activity, and gives the tests a user's moves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.LegacyRequest.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> app;
    protected Activity activity;

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work done off the main thread (AsyncTask), running the main looper meanwhile. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    protected Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.mainContainer);
    }

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The back key: the host's shadow finishes the activity, so pop as Activity.onBackPressed does. */
    protected void back() {
        activity.getFragmentManager().popBackStackImmediate();
        idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** The user leaves the app for a moment (another app, a system dialog) and comes back. */
    protected void pauseAndResume() {
        app.pause().resume();
        idle();
    }

    /** Runs a bridge call as the page's script does, on a thread of its own. */
    protected static void fromPage(Runnable call) throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(call);
        bridge.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        bridge.start();
        bridge.join();
        idle();
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected DownloadManager downloads() {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Taps row position of a list, as the list lays out its rows. */
    protected static View tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        idle();
        return list.getChildAt(position);
    }

    /** Plays the page's part: the page at the last loaded URL starts and finishes loading. */
    protected static void finishPage(WebView web) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        idle();
    }

    protected String assetBase64(String path) throws Exception {
        try (InputStream in = activity.getAssets().open(path)) {
            return Base64.encodeToString(in.readAllBytes(), Base64.NO_WRAP);
        }
    }

    /**
     * The host's DownloadManager models only SDK 29+, where a public folder outside the standard
     * ones is refused; an app targeting SDK 28 takes the legacy branch and makes that folder.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = android.os.Environment.getExternalStoragePublicDirectory(dirType.substring(1));
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }
}
