/*
 * Tests the downloaded-files screens end to end. These are the running-downloads list built from
 * DownloadManager state, the gallery that lists files in the download folder on external storage,
 * audio playback in FragPlayAudio, the VideoPlayer activity, and the table of download records.
 * Files are created directly in the folder the gallery reads. Robolectric's shadow media player is
 * given each file's duration or failure in advance, so playback follows those fixed values. Work
 * done off the main thread is awaited with waitFor, and timed main-thread work is advanced with
 * idleFor on the paused looper.
 */
package com.map.musicdownloaderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.map.musicdownloaderapp.database.DBHelper;
import com.map.musicdownloaderapp.downloadprogress.DPItems;
import com.map.musicdownloaderapp.downloadscompleted.DCItems;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import net.lidev.music.MP3LyricsFinder.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** J8 my downloads, J9 gallery, J10 play audio, J11 video player, and the download records. */
public class FilesTest extends AppTestBase {
    /**
     * The same folder name is the download destination that SearchTest checks.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Music Downloader");

    /**
     * Sets what the shadow download manager will report for one request id. The total is fixed at
     * 100, so bytes reads as a percentage: 50 bytes shows as progress 50 in the list.
     */
    private void progress(long id, int status, long bytes) {
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(id));
        request.setStatus(status);
        request.setBytesSoFar(bytes);
        request.setTotalSize(100);
    }

    @Test
    public void myDownloadsListsRunningDownloadsAndCancelsThem() throws Exception {
        // The three requests get ids 0, 1 and 2 in the order they are made, and the calls to
        // progress below rely on that numbering.
        HelperClass helper = new HelperClass(activity);
        helper.musicDownloader("a.mp3", "https://example.org/a.mp3");
        helper.musicDownloader("b.mp3", "https://example.org/b.mp3");
        helper.musicDownloader("c.mp3", "https://example.org/c.mp3");
        progress(0, DownloadManager.STATUS_RUNNING, 50);
        progress(1, DownloadManager.STATUS_SUCCESSFUL, 100);
        progress(2, DownloadManager.STATUS_PENDING, 10);
        DownloadManager manager = downloads();

        menu(R.id.menuMyDownloads);
        ListView list = activity.findViewById(R.id.downloadList);
        // One row is expected, for the running a.mp3; the successful and pending requests are left
        // out of the list.
        waitFor(() -> list.getCount() == 1);
        // The list's rows exist only after the shadow lays them out, so getChildAt would return
        // null before this.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("a.mp3 : Running", ((TextView) row.findViewById(R.id.fileName)).getText().toString());
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.progressbar)).getProgress());

        click(row.findViewById(R.id.btnCancel));
        // Cancelling removes the request from the download manager at once. The list hides itself
        // only on a later refresh, hence the wait.
        assertNull(shadowOf(manager).getRequest(0));
        waitFor(() -> list.getVisibility() == View.GONE);
        back();
    }

    @Test
    public void leavingMyDownloadsBeforeItsFirstRefreshStopsThePolling() throws Exception {
        new HelperClass(activity).musicDownloader("a.mp3", "https://example.org/a.mp3");
        menu(R.id.menuMyDownloads);
        FragMyDownloads screen = (FragMyDownloads) screen();
        menu(R.id.menuBrowser);
        Thread.sleep(1200);
        // assertSame checks that the field was not reassigned, so any refresh that builds a new
        // list fails the test.
        Object lastRefresh = screen.items;
        Thread.sleep(1200);
        assertSame(lastRefresh, screen.items);
    }

    private View tapFile(ListView list, String name) {
        // The gallery's order of the two files is not fixed. This looks at row 0 and takes row 1
        // when row 0 holds the other name, so it assumes exactly two rows.
        int position = ((DCItems) list.getItemAtPosition(0)).getFileName().equals(name) ? 0 : 1;
        return tapRow(list, position);
    }

    @Test
    public void galleryListsDownloadsPlaysVideoAndRemovesFiles() throws Exception {
        click(R.id.openGallery);
        // With no download folder yet, the gallery shows its empty notice.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDownloads).getVisibility());
        back();

        folder.mkdirs();
        File video = new File(folder, "b.mp4");
        // The files are empty. The icon follows the name, as the next checks show: .mp3 gets the
        // audio icon and .mp4 the video icon.
        assertTrue(new File(folder, "a.mp3").createNewFile() && video.createNewFile());
        click(R.id.openGallery);
        ListView list = activity.findViewById(R.id.downloadsList);
        assertEquals(2, list.getCount());
        assertEquals(R.drawable.gallery_audio, shadowOf(((ImageView) tapFile(list, "a.mp3")
                .findViewById(R.id.musicItemIcon)).getBackground()).getCreatedFromResId());
        View row = tapFile(list, "b.mp4");
        assertEquals(R.drawable.gallery_video, shadowOf(((ImageView) row
                .findViewById(R.id.musicItemIcon)).getBackground()).getCreatedFromResId());

        click(row.findViewById(R.id.musicItemPlay));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(video.getAbsolutePath(), intent.getStringExtra("videoPath"));
        // Starts VideoPlayer from the captured intent, as the system would. This checks that the
        // path reaches the VideoView and that playback starts.
        VideoView player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get().findViewById(R.id.videoView);
        assertEquals(video.getAbsolutePath(), shadowOf(player).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

        click(row.findViewById(R.id.musicItemRemove));
        // Removal asks for confirmation first. Yes deletes the file, and the list drops to one
        // row.
        click(dialog().findViewById(R.id.yes));
        assertFalse(video.exists());
        assertEquals(1, list.getCount());
    }

    @Test
    public void galleryAudioPlaysInPlayAudio() throws Exception {
        folder.mkdirs();
        File audio = new File(folder, "a.mp3");
        assertTrue(audio.createNewFile());
        // 180000 ms is a three-minute track, long enough that it does not end during the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        click(R.id.openGallery);
        click(tapRow(activity.findViewById(R.id.downloadsList), 0).findViewById(R.id.musicItemPlay));
        FragPlayAudio screen = (FragPlayAudio) screen();
        waitFor(() -> screen.audioPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(audio.getAbsolutePath()), shadowOf(screen.audioPlayer).getDataSource());

        // The host's player restarts its position count at each start(), which the seek bar
        // refresh calls every second: half a second past a refresh is 500 ms in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Pause and then start must resume from where playback stopped, not from zero.
        click(R.id.pauseMusic);
        assertFalse(screen.audioPlayer.isPlaying());
        click(R.id.startMusic);
        assertTrue(screen.audioPlayer.isPlaying());
        assertTrue(screen.audioPlayer.getCurrentPosition() >= 500);
        // After stop, the next start is awaited with waitFor rather than checked at once.
        click(R.id.stopMusic);
        assertFalse(screen.audioPlayer.isPlaying());

        // Leaving the player ends its playback.
        click(R.id.startMusic);
        waitFor(() -> screen.audioPlayer.isPlaying());
        back();
        // Leaving the screen must release the player, which the shadow records as the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.audioPlayer).getState());
    }

    @Test
    public void playAudioStopsAtTheTracksEndAndReportsAFileItCannotPlay() throws Exception {
        folder.mkdirs();
        File ending = new File(folder, "a.mp3");
        File broken = new File(folder, "b.mp3");
        assertTrue(ending.createNewFile() && broken.createNewFile());
        // 500 ms, so the track ends within the 2000 ms advance below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ending.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Opening b.mp3 throws this IOException, so the screen's error path runs.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("unreadable"));
        click(R.id.openGallery);
        click(tapFile(activity.findViewById(R.id.downloadsList), "a.mp3").findViewById(R.id.musicItemPlay));
        FragPlayAudio screen = (FragPlayAudio) screen();
        waitFor(() -> screen.audioPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Past its end the player stops by itself, and the play button is enabled again.
        assertFalse(screen.audioPlayer.isPlaying());
        assertTrue(activity.findViewById(R.id.startMusic).isEnabled());

        back();
        click(tapFile(activity.findViewById(R.id.downloadsList), "b.mp3").findViewById(R.id.musicItemPlay));
        // The failure is reported by toast and the progress bar is hidden, leaving play available.
        waitFor(() -> "Unable to play this file".equals(toast()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb).getVisibility());
        assertTrue(activity.findViewById(R.id.startMusic).isEnabled());
    }

    @Test
    public void downloadRecordsAreRemovedByTheirDid() {
        // An empty table yields null from getDownloadDetails, not an empty cursor.
        DBHelper db = new DBHelper(activity);
        assertNull(db.getDownloadDetails());
        db.addDownloadDetail("a.mp3", "7");
        Cursor rows = db.getDownloadDetails();
        rows.moveToFirst();
        DPItems item = new DPItems();
        // Only the DID is copied into the item, so removeDownloadDetail must find the row by that
        // column alone.
        item.setFileDID(rows.getString(rows.getColumnIndex(DBHelper.KEY_DID)));
        rows.close();
        db.removeDownloadDetail(item);
        assertNull(db.getDownloadDetails());
    }
}
