/*
 * Tests the keyword search screen, FragUseKeyword. Its WebView loads a search page and injects a
 * script, and that script reports back through a JavaScript interface with JSON strings. The tests
 * never run the script. finishPage fires the page callbacks, and the test then calls the
 * interface's searchList and downloadList itself with hand-built JSON. The results list, the
 * streaming dialog and the downloads are then checked against the shadow media player, the shadow
 * download manager and DBHelper.
 */
package com.map.musicdownloaderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.map.musicdownloaderapp.database.DBHelper;

import java.time.Duration;

import net.lidev.music.MP3LyricsFinder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J2 keyword search, J3 item files, J4 stream and J5 download, from the search screen. */
public class SearchTest extends AppTestBase {
    /**
     * The item page that the first search hit links to. Each file URL is this page plus "/" and
     * the file name, as the stream and download checks show.
     */
    private static final String ITEM_PAGE = "https://archive.org/download/blue_moon_1";

    private WebView web;
    private ListView results;

    /** Opens the search screen and searches for "blue moon". */
    private void search() {
        click(R.id.searchByKeyword);
        web = activity.findViewById(R.id.contentOfPage);
        results = activity.findViewById(R.id.results);
        type(R.id.urlOfPage, "blue moon");
        click(R.id.pageOpen);
    }

    /**
     * Runs a search, completes the page load, then fetches the interface object the screen
     * registered on the WebView.
     */
    private FragUseKeyword.WebAppInterface openSearch() {
        search();
        finishPage(web);
        return (FragUseKeyword.WebAppInterface) shadowOf(web).getJavascriptInterface("HusnainScript");
    }

    /** Searches, opens the first hit and has its page list the given files. */
    private void openItem(String names) {
        FragUseKeyword.WebAppInterface page = openSearch();
        // One hit whose link is a path on the site; tapping it must open the item page.
        page.searchList("{\"totalResults\":\"1\",\"names\":\"[\\\"Blue Moon\\\"]\","
                + "\"links\":\"[\\\"/details/blue_moon_1\\\"]\"}");
        // Tapping the hit loads the item page. finishPage then has that page start and finish, so
        // the download script is injected.
        tapRow(results, 0);
        finishPage(web);
        page = (FragUseKeyword.WebAppInterface) shadowOf(web).getJavascriptInterface("HusnainScript");
        // The same JSON array serves as both names and links, with its quotes escaped so it fits
        // inside a string field. For a.mp3 the link is just the name, which the screen resolves
        // against the item page.
        page.downloadList("{\"names\":\"" + names.replace("\"", "\\\"") + "\",\"links\":\""
                + names.replace("\"", "\\\"") + "\"}");
        idle();
    }

    @Test
    public void keywordSearchListsTheResultNames() throws Exception {
        FragUseKeyword.WebAppInterface page = openSearch();
        // The keywords are URL-encoded into the query, with the space becoming %20.
        assertEquals("https://archive.org/search.php?query=blue%20moon", shadowOf(web).getLastLoadedUrl());
        // The injected script is matched by its asset's Base64 text, so the screen must send the
        // file's bytes encoded that way.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(assetBase64("js/robin_script_search.js")));

        page.searchList("{\"totalResults\":\"2\",\"names\":\"[\\\"Blue Moon\\\",\\\"Moon River\\\"]\","
                + "\"links\":\"[\\\"/details/blue_moon_1\\\",\\\"/details/moon_river\\\"]\"}");
        idle();
        shadowOf(results).populateItems();
        assertEquals("Moon River", ((TextView) results.getChildAt(1).findViewById(R.id.itemName)).getText().toString());
        assertEquals(2, results.getCount());

        // A reply with zero results shows the no-result notice.
        page.searchList("{\"totalResults\":\"0\",\"names\":\"[]\",\"links\":\"[]\"}");
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noResult).getVisibility());

        // A link followed inside the page gets the script of the page it leads to.
        shadowOf(web).getWebViewClient().onPageStarted(web, ITEM_PAGE, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, ITEM_PAGE);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(assetBase64("js/robin_script_download.js")));

        EditText keyword = activity.findViewById(R.id.urlOfPage);
        // Whitespace alone counts as no keywords and is reported by toast.
        keyword.setText("  ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Enter Keywords to search", toast());
    }

    @Test
    public void pageStillLoadingAfterFifteenSecondsIsStopped() {
        search();
        // Only onPageStarted fires, so the page never finishes. After 15 s the screen stops
        // waiting and hides the progress bar.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void resultOpensItsFilesAndListsOnlyAudio() throws Exception {
        // Of the three names, only the two ending in mp3 are kept, whatever their case; notes.txt
        // is dropped.
        openItem("[\"a.mp3\",\"B.MP3\",\"notes.txt\"]");
        assertEquals(ITEM_PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(assetBase64("js/robin_script_download.js")));
        assertEquals(2, results.getCount());
        // The page's order of files is kept, so B.MP3 stays second.
        assertEquals("B.MP3", ((com.map.musicdownloaderapp.results.ResultsItems) results.getItemAtPosition(1)).getFileName());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.noDownloadResult).getVisibility());
    }

    @Test
    public void itemWithoutAudioShowsNoDownloadResult() {
        // With no audio file the list is empty and the no-download notice shows.
        openItem("[\"notes.txt\"]");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDownloadResult).getVisibility());
    }

    @Test
    public void fileStreamsInThePlayingDialog() throws Exception {
        String file = ITEM_PAGE + "/a.mp3";
        // a.mp3 runs three minutes. b.mp3 runs only 500 ms, so it can end inside the 2000 ms
        // advance at the end of the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ITEM_PAGE + "/b.mp3"), new ShadowMediaPlayer.MediaInfo(500, 0));
        openItem("[\"a.mp3\",\"b.mp3\"]");
        click(tapRow(results, 0).findViewById(R.id.playBtn));
        Dialog player = dialog();
        // Streaming happens in a dialog, but the player belongs to the screen, so the test reads
        // it there.
        assertEquals("Playing Stream", shadowOf(player).getTitle());
        FragUseKeyword screen = (FragUseKeyword) screen();
        waitFor(() -> screen.audioPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(file), shadowOf(screen.audioPlayer).getDataSource());

        // 1500 ms of looper time leaves the position at 500 ms or more when playback resumes, as
        // in FilesTest.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        click(player.findViewById(R.id.pauseMusic));
        assertFalse(screen.audioPlayer.isPlaying());
        click(player.findViewById(R.id.startMusic));
        assertTrue(screen.audioPlayer.isPlaying());
        assertTrue(screen.audioPlayer.getCurrentPosition() >= 500);
        click(player.findViewById(R.id.stopMusic));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(screen.audioPlayer.isPlaying());

        click(player.findViewById(R.id.startMusic));
        waitFor(() -> screen.audioPlayer.isPlaying());
        click(player.findViewById(R.id.pauseMusic));
        // This reference keeps the player that was in use before closing, so it can be checked
        // after the dialog is gone.
        MediaPlayer paused = screen.audioPlayer;
        click(player.findViewById(R.id.closeDialog));
        assertFalse(player.isShowing());
        // Closing the dialog releases its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());

        // A track played to its end stays ended, with play offered again.
        click(tapRow(results, 1).findViewById(R.id.playBtn));
        waitFor(() -> screen.audioPlayer.isPlaying());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(screen.audioPlayer.isPlaying());
        assertTrue(dialog().findViewById(R.id.startMusic).isEnabled());
    }

    @Test
    public void rowButtonsWorkBeforeTheRowIsTapped() {
        String file = ITEM_PAGE + "/a.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(180000, 0));
        openItem("[\"a.mp3\"]");
        shadowOf(results).populateItems();
        View row = results.getChildAt(0);
        // The row's buttons are clicked without first tapping the row, so they must work with no
        // selection made.
        click(row.findViewById(R.id.playBtn));
        // Play and pause swap visibility within the row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.pauseBtn).getVisibility());
        click(row.findViewById(R.id.pauseBtn));
        assertEquals(View.VISIBLE, row.findViewById(R.id.playBtn).getVisibility());
        grantStorage();
        click(row.findViewById(R.id.downloadBtn));
        // Once storage is granted, the download request carries the item page URL plus the file
        // name.
        assertEquals(file, shadowOf(shadowOf(downloads()).getRequest(0)).getUri().toString());
    }

    @Test
    public void fileDownloadsIntoMusicDownloader() {
        openItem("[\"a.mp3\"]");
        View row = tapRow(results, 0);
        click(row.findViewById(R.id.downloadBtn));
        // Without the storage permission, the first tap only asks for it, and no download is
        // queued.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        grantStorage();
        click(row.findViewById(R.id.downloadBtn));
        assertEquals("Your download is started !!!", toast());
        DownloadManager.Request request = shadowOf(downloads()).getRequest(0);
        assertEquals(ITEM_PAGE + "/a.mp3", shadowOf(request).getUri().toString());
        // The file is saved in the Music Downloader folder under its own name.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("Music Downloader/a.mp3"));
        Cursor row0 = new DBHelper(activity).getDownloadDetails();
        row0.moveToFirst();
        assertEquals("a.mp3", row0.getString(row0.getColumnIndex(DBHelper.KEY_NAME)));
        // The record keeps the download manager's id as a string, 0 for the first request.
        assertEquals("0", row0.getString(row0.getColumnIndex(DBHelper.KEY_REF_ID)));
        row0.close();
    }
}
