/*
 * Checks, from a freshly launched MainActivity, the navigation between screens and the rate, share
 * and other-apps actions. Each test drives the app through the helpers of AppTestBase. Their
 * clicks, menu picks and back presses idle the main looper, so the resulting fragment transactions
 * have taken effect before the next assertion.
 */
package com.map.musicdownloaderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import net.lidev.music.MP3LyricsFinder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 start, J12 other apps, J13 share, J14 rate us. */
public class AppStartTest extends AppTestBase {

    @Test
    public void startsOnMainHome() {
        // screen() returns whatever fragment currently sits in mainContainer.
        assertTrue(screen() instanceof MainHome);
        click(R.id.searchByKeyword);
        assertTrue(screen() instanceof FragUseKeyword);
        back();
        click(R.id.openGallery);
        assertTrue(screen() instanceof FragGallery);
        back();
        menu(R.id.menuBrowser);
        assertTrue(screen() instanceof Browser);
        menu(R.id.menuMyDownloads);
        assertTrue(screen() instanceof FragMyDownloads);
        // This menu item goes through MainHome's searchByURL, and the next assertion shows it
        // lands on the instructions screen.
        menu(R.id.menuDownloadByURL);
        assertTrue(screen() instanceof FragVideoInstructions);
        click(R.id.openUseURL);
        assertTrue(screen() instanceof FragUseURL);
        // Four back stack entries were pushed from MainHome: the browser, my downloads, the
        // instructions and the URL screen. The keyword and gallery screens were already popped.
        for (int i = 0; i < 4; i++) {
            back();
        }
        assertTrue(screen() instanceof MainHome);
    }

    @Test
    public void otherAppsOpensTheDeveloperPage() {
        click(R.id.otherApps);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The expected page address is read from the same string resource the app uses.
        assertEquals(activity.getString(R.string.Developer_Page), intent.getDataString());
    }

    @Test
    public void shareSendsTheStoreLink() {
        click(R.id.shareMyApp);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // endsWith is used because the shared text may carry words before the link.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=net.lidev.music.MP3LyricsFinder"));
    }

    /** Opens the search screen the given number of times; returns the rate dialog if one shows. */
    private AlertDialog openSearch(int times) {
        // Clears the recorded dialogs, so a null result means no dialog appeared during this call.
        ShadowAlertDialog.reset();
        for (int i = 0; i < times; i++) {
            click(R.id.searchByKeyword);
            back();
        }
        // Returns null when no alert dialog was shown since the reset.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rateUsPromptsAfterThreeLaunches() {
        // Trace of the count: launches 1 and 2 show nothing, and launch 3 prompts. Later resets
        // the count to 0, so launches 4 and 5 are quiet and launch 6 prompts again. After Rate the
        // stop flag is set, and three more launches show nothing.
        assertNull(openSearch(2));
        click(openSearch(1).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNull(openSearch(2));
        click(openSearch(1).getButton(AlertDialog.BUTTON_POSITIVE));
        // Rate must open the store page for this package.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=net.lidev.music.MP3LyricsFinder", intent.getDataString());
        assertNull(openSearch(3));
    }
}
