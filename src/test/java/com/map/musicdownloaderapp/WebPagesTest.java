/*
 * Robolectric tests drive the app's download-by-URL screen and its in-app browser through the
 * AppTestBase helpers (menu, click, type, toast, finishPage, grantStorage, downloads). Each test
 * opens a screen from the menu and checks what its WebView loads or evaluates. It then calls the
 * page's JavaScript interface objects as the page's script would. Finally it checks the resulting
 * DownloadManager requests and stored rows. The download and assertDownload helpers wrap the
 * browser's report-link, Download, name and OK steps, and the check of the request those steps
 * queue.
 */
package com.map.musicdownloaderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.map.musicdownloaderapp.database.DBHelper;

import net.lidev.music.MP3LyricsFinder.R;

import org.junit.Test;

/** J6 download by URL and J7 the browser. */
public class WebPagesTest extends AppTestBase {

    @Test
    public void downloadByUrlDownloadsTheLinkThePageGives() throws Exception {
        menu(R.id.menuDownloadByURL);
        click(R.id.openUseURL);
        click(R.id.pageOpen);
        // Pressing open with the URL field still empty shows only this toast and loads nothing.
        assertEquals("Enter Keywords to search", toast());

        type(R.id.urlOfPage, "https://example.org/watch/1");
        click(R.id.pageOpen);
        WebView web = activity.findViewById(R.id.contentOfPage);
        // The typed address is not loaded itself; the fixed helper page is, and the typed URL
        // reaches it through the script injected once loading finishes.
        assertEquals("https://en.savefrom.net/", shadowOf(web).getLastLoadedUrl());
        finishPage(web);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The script begins with the typed URL as a JavaScript string literal, with each slash
        // escaped as \/, and then carries the Base64 of the bundled script asset.
        assertTrue(script.startsWith("var urlOfVideo = \"https:\\/\\/example.org\\/watch\\/1\";"));
        assertTrue(script.contains(assetBase64("js/robin_script_URL.js")));

        grantStorage();
        FragUseURL.WebAppInterface page = (FragUseURL.WebAppInterface) shadowOf(web).getJavascriptInterface("RobinScript");
        fromPage(() -> page.startDownload("https://cdn.example.org/v/clip.mp4", "My clip.mp4"));
        // Once a download starts, the progress bar is hidden again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb).getVisibility());
        fromPage(() -> page.showMessage("No download link found for this page."));
        assertEquals("No download link found for this page.", toast());
        // Request 0 is the first and only request queued in this test.
        DownloadManager.Request request = shadowOf(downloads()).getRequest(0);
        assertEquals("https://cdn.example.org/v/clip.mp4", shadowOf(request).getUri().toString());
        Cursor rows = new DBHelper(activity).getDownloadDetails();
        rows.moveToFirst();
        // The name the page passed is stored unchanged, extension included.
        assertEquals("My clip.mp4", rows.getString(rows.getColumnIndex(DBHelper.KEY_NAME)));
        rows.close();
    }

    /** The page reports one video link; Download, a file name, OK. */
    private void download(Browser.WebAppInterface page, String link, String name) {
        // The link list is a JSON array; one element marks one video as found.
        page.changeDownloadStatus("[\"" + link + "\"]");
        click(R.id.btnDownload);
        ((EditText) dialog().findViewById(R.id.etFileName)).setText(name);
        click(dialog().findViewById(R.id.btnOk));
    }

    private void assertDownload(long id, String url, String file) {
        DownloadManager.Request request = shadowOf(downloads()).getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The file lands in the Music Downloader folder, named by the user plus an extension taken
        // from the link.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("Music Downloader/" + file));
    }

    @Test
    public void browserLoadsAllowedAddressesAndDownloadsTheGrabbedVideo() throws Exception {
        menu(R.id.menuBrowser);
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://archive.org/details/movies", shadowOf(web).getLastLoadedUrl());
        type(R.id.etUrl, "example.org");
        click(R.id.btnGo);
        assertEquals("http://example.org", shadowOf(web).getLastLoadedUrl());
        type(R.id.etUrl, "https://www.youtube.com/watch?v=1");
        click(R.id.btnGo);
        // A disallowed address is not loaded; local HTML showing not_allowed.png takes its place,
        // and the next line fails if that asset is absent.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("not_allowed.png"));
        activity.getAssets().open("not_allowed.png").close();

        finishPage(web);
        // After a page finishes, the browser schedules the page's start function 1000 ms later.
        assertEquals("javascript:setTimeout(start, 1000)", shadowOf(web).getLastLoadedUrl());
        assetBase64("js/script_other.js");
        click(R.id.btnDownload);
        // Before any link is reported, Download only shows a toast.
        assertEquals("No Video Link Found Yet.", toast());

        Browser.WebAppInterface page = (Browser.WebAppInterface) shadowOf(web).getJavascriptInterface("BridgeScript");
        grantStorage();
        download(page, "/download/x/clip.mp4", "clip");
        assertDownload(0, "https://archive.org/download/x/clip.mp4", "clip.mp4");
        download(page, "https://cdn.example.org/v.3gp", "v");
        assertDownload(1, "https://cdn.example.org/v.3gp", "v.3gp");
        download(page, "https://example.org/v.flv", "v");
        assertEquals("FLV file type not supported", toast());
        // The .flv link only gave a toast, so two requests remain.
        assertEquals(2, shadowOf(downloads()).getRequestCount());

        // A page's own script can't download without the user's OK.
        page.downloadVideo("[\"https://example.org/other.mp4\"]");
        assertEquals(2, shadowOf(downloads()).getRequestCount());

        pauseAndResume();
        // Pausing and resuming keeps the same WebView instance rather than building a new one.
        assertSame(web, activity.findViewById(R.id.webView));
    }
}
