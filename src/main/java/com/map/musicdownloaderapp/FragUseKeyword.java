/*
 * Searches a public archive site by keyword inside an embedded WebView and turns the page scripts'
 * callbacks into a tappable list of audio files that can be streamed or downloaded. A typed
 * keyword becomes a search URL, and the loaded page calls WebAppInterface with JSON. Those calls
 * fill the shared results list on the UI thread and set isSearch or isDownload. The two flags
 * decide what a row tap does: a search hit loads that item's download page, while a download-list
 * row wires play, pause and download buttons. Play opens a dialog that prepares audioPlayer on a
 * background task, then loops playAgain through mHandler to move the seek bar until pause, stop,
 * completion or close clears the handler.
 */
package com.map.musicdownloaderapp;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.map.musicdownloaderapp.results.ResultsAdapter;
import com.map.musicdownloaderapp.results.ResultsItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lidev.music.MP3LyricsFinder.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the shared state that ties the WebView callbacks to the list and the players. The page's
 * callbacks write the mode flags and the adapter, and the row and dialog listeners read them
 * later.
 */
public class FragUseKeyword extends Fragment {

    View v;
    /**
     * URL of the file the open dialog streams. It is set when the dialog opens and cleared when it
     * closes.
     */
    String musicURL;
    WebView pageContent;
    EditText pageURL;
    ImageButton pageRefresh, openPage;
    ProgressBar pb, pbMusic;
    /**
     * Player owned by the streaming dialog. It is created fresh for each dialog and released and
     * nulled on close, so every use is guarded by a null check.
     */
    MediaPlayer audioPlayer;
    SeekBar seekBar;
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST = 100;

    private Handler mHandler;
    /**
     * isSearch and isDownload are set by whichever page callback ran last and pick the row-tap
     * behaviour. isDownloadListAvailable records whether the latest download page kept at least
     * one audio file.
     */
    boolean isSearch = false, isDownload = false, isDownloadListAvailable = false;
    private WebAppInterface appinterface;
    String linkIs;
    ResultsAdapter adapter;
    ListView resultsList;
    TextView noResult, noDownloadResult;
    /**
     * File extensions, in lower case, that downloadList keeps; the comparison lowercases the
     * name's extension first.
     */
    String[] formatAudio = {"aac", "caf", "m4a", "m4p", "m4r", "mp2", "mp3", "ogg", "wav"};
    String[] formatVideo = {"3gp", "avi", "flv", "h264", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "ogv", "swf", "wmv"};
    String results = null;
    String siteAddr = "https://archive.org/";
    /**
     * Row-level player, created in the constructor so it is never null when the row buttons or
     * onPause touch it.
     */
    MediaPlayer mediaPlayer;
    Button play, pause, stop;
    AsyncTask startStream;

    private InterstitialAd mInterstitial;

    /**
     * Playback position in milliseconds saved by pause; a value above zero makes the dialog's play
     * button resume instead of preparing again.
     */
    int currentProgress = 0;

    boolean playFlag = false;

    /**
     * Creating mediaPlayer here means the completion listener attached on a row tap always has a
     * player to attach to.
     */
    public FragUseKeyword() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Inflates the layout, starts both ad loads, binds the views and installs the listeners that
     * drive searching and playback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_use_keyword, container, false);
        RateUs.app_launched(v.getContext());

        // Add ad
        AdView adView = (AdView) v.findViewById(R.id.adMob1);
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        // Add the AdRequest object to the AdView.
        adView.loadAd(adRequest);

        // Create an ad.
        mInterstitial = new InterstitialAd(v.getContext());
        mInterstitial.setAdUnitId(getString(R.string.InterstitialUnitId));
        AdRequest ad = new AdRequest.Builder().build();

        mInterstitial.loadAd(ad);
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        pageContent = (WebView) v.findViewById(R.id.contentOfPage);
        pageURL = (EditText) v.findViewById(R.id.urlOfPage);
        pageRefresh = (ImageButton) v.findViewById(R.id.refreshPage);
        openPage = (ImageButton) v.findViewById(R.id.pageOpen);
        pb = (ProgressBar) v.findViewById(R.id.pb);
        resultsList = (ListView) v.findViewById(R.id.results);
        noResult = (TextView) v.findViewById(R.id.noResult);
        noDownloadResult = (TextView) v.findViewById(R.id.noDownloadResult);

        openPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPageInWebView();
            }
        });

        // Any editor action, such as Enter, runs the search, and returning true consumes the
        // event.
        pageURL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                openPageInWebView();
                return true;
            }
        });

        // A row tap always shows the interstitial, then branches on the mode flags; if neither
        // flag is set yet, the tap does nothing else.
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mInterstitial.show();

                final ResultsItems items = (ResultsItems) resultsList.getItemAtPosition(position);
                if (isSearch) {
                    // Only the last path segment of the result link is kept. For example, a link
                    // "a/b/item1" splits on "/" into three parts, and "item1" is appended to the
                    // site address plus "download/".
                    String linkData = items.getFileURL();
                    String[] linkArr = linkData.split("\\/");
                    String linkIs = linkArr[linkArr.length - 1];
                    Log.d("inbox", "file name : " + linkArr[linkArr.length - 1]);
                    loadURLInWebview(siteAddr + "download/" + linkIs);
                } else if (isDownload) {
                    // Builds the file address from the page currently shown. For example, a page
                    // URL "P" and a file URL "x.mp3" give "P/x.mp3", which both play and download
                    // then use.
                    final String downloadFileURL = pageContent.getUrl() + "/" + items.getFileURL();
                    Log.d("inbox", downloadFileURL);
                    final TextView playBtn = (TextView) view.findViewById(R.id.playBtn);
                    final TextView pauseBtn = (TextView) view.findViewById(R.id.pauseBtn);
                    TextView downloadBtn = (TextView) view.findViewById(R.id.downloadBtn);
                    // Tapping the row itself replaces the adapter's own button listeners with these,
                    // which play the file in the dialog.
                    playBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops and resets the row-level player if it is sounding before the
                            // dialog opens, so two streams do not play at once from this list.
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    Log.d("inbox", "Playing");
                                    mediaPlayer.stop();
                                    mediaPlayer.reset();
                                } else {
                                    Log.d("inbox", "Not Playing");
                                }
                            } else {
                                Log.d("inbox", "Not Playing");
                            }
                            try {
                                playMusic(downloadFileURL, playBtn, pauseBtn);
                            } catch (Exception e) {
                                Log.d("inbox", "Exception due to --- " + e.getCause() + " : " + e.getStackTrace());
                                e.printStackTrace();
                            }
                        }
                    });

                    pauseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        Log.d("inbox", "Playing");
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                        pauseBtn.setVisibility(View.INVISIBLE);
                                        playBtn.setVisibility(View.VISIBLE);
                                    } else {
                                        Log.d("inbox", "Not Playing");
                                    }
                                } else {
                                    Log.d("inbox", "Not Playing");
                                }
                            } catch (Exception e) {
                                Log.d("inbox", "Exception due to --- " + e.getCause() + " : " + e.getStackTrace());
                                e.printStackTrace();
                            }
                        }
                    });

                    downloadBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Downloads only when the storage permission is already held;
                            // otherwise checkPermission asks for it and the user has to tap
                            // download again after granting.
                            if (checkPermission()) {
                                HelperClass helperClass = new HelperClass(getActivity());
                                // The returned string is shown as-is in a toast.
                                String ret = helperClass.musicDownloader(items.getFileURL(), downloadFileURL);
                                Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // When the row-level player finishes, it is reset and the row shows play
                    // again. Each download-row tap replaces this listener with one bound to the
                    // newly tapped row's buttons.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            pauseBtn.setVisibility(View.INVISIBLE);
                            playBtn.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        return v;
    }

    /**
     * Only opens the stream dialog; the row's play and pause views that are passed in are not
     * changed here.
     */
    private void playMusic(String musicURL, TextView playBtn, TextView pauseBtn) {
        // Run the dialog
        openDialogForPlayingMusic(musicURL);
    }

    /**
     * Builds the player dialog, wires its controls around audioPlayer and currentProgress, and
     * starts playback at once through play.performClick.
     */
    private void openDialogForPlayingMusic(String musicURL) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setTitle("Playing Stream");
        dialog.setContentView(R.layout.play_audio_dialog);
        // With cancel disabled, the close button is the only way out, so its teardown always runs
        // before the dialog goes away.
        dialog.setCancelable(false);

        // A new handler bound to the calling UI thread carries playAgain's one-second refresh loop
        // for this dialog.
        mHandler = new Handler();

        audioPlayer = new MediaPlayer();
        this.musicURL = musicURL;
        Log.d("inbox", "From Play Audio : " + this.musicURL);
        seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        play = (Button) dialog.findViewById(R.id.startMusic);
        pause = (Button) dialog.findViewById(R.id.pauseMusic);
        stop = (Button) dialog.findViewById(R.id.stopMusic);
        Button closeDialog = (Button) dialog.findViewById(R.id.closeDialog);
        pbMusic = (ProgressBar) dialog.findViewById(R.id.pb);

        // Starting state: only play is enabled until playback begins.
        play.setEnabled(true);
        pause.setEnabled(false);
        stop.setEnabled(false);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play.setEnabled(false);
                pause.setEnabled(true);
                stop.setEnabled(true);

                // A saved position means the player is already prepared and paused. For example,
                // pausing at 42000 ms stores 42000, so this branch resumes with start() instead of
                // fetching the stream again.
                if (currentProgress > 0) {
                    playAgain();
                } else {
                    pbMusic.setVisibility(View.VISIBLE);
                    prepareMusic(FragUseKeyword.this.musicURL);
                }
            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause acts only while audio is actually playing. It saves the position and
                // clears the handler so the seek-bar loop stops.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    play.setEnabled(true);
                    pause.setEnabled(false);
                    stop.setEnabled(true);
                    currentProgress = audioPlayer.getCurrentPosition();
                    audioPlayer.pause();
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop applies while playing or while paused, where currentProgress is above zero.
                // Resetting the player and zeroing the position makes the next play prepare the
                // stream from the start.
                if (audioPlayer != null && (audioPlayer.isPlaying() || currentProgress > 0)) {
                    play.setEnabled(true);
                    pause.setEnabled(false);
                    stop.setEnabled(false);
                    currentProgress = 0;
                    mHandler.removeCallbacksAndMessages(null);
                    audioPlayer.stop();
                    audioPlayer.reset();
                }
            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Player state is torn down whether the audio is playing, paused, preparing or
                // finished.
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying()) {
                        Log.d("inbox", "Playing");
                        audioPlayer.stop();
                        audioPlayer.reset();
                    }
                    mHandler.removeCallbacksAndMessages(null);
                    // cancel(true) stops a pending prepare from reaching onPostExecute, which
                    // would otherwise touch the buttons nulled just below.
                    startStream.cancel(true);
                    audioPlayer.release();
                    seekBar = null;
                    play = null;
                    pause = null;
                    stop = null;
                    pbMusic = null;
                    audioPlayer = null;
                    FragUseKeyword.this.musicURL = null;
                    currentProgress = 0;
                    playFlag = false;
                    mHandler = null;
                }
                dialog.dismiss();
            }
        });

        // At the end of the track the saved position is zeroed, so the next play prepares again,
        // and the refresh loop is stopped.
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                currentProgress = 0;
                playFlag = false;
                mHandler.removeCallbacksAndMessages(null);
                play.setEnabled(true);
                pause.setEnabled(false);
                stop.setEnabled(false);
            }
        });

        // Progress is in milliseconds, because playAgain sets the maximum to the track duration.
        // User drags are applied only while audio is playing; a drag while paused is not sent to
        // the player.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    if (fromUser) {
                        audioPlayer.seekTo(progress);
                        Log.d("inbox", "Progress Changed");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Simulates a tap on play. With currentProgress at zero after any earlier close, this
        // shows the spinner and starts prepareMusic.
        play.performClick();

        dialog.show();
    }

    /**
     * Prepares the stream on a background thread, because prepare() blocks while it fetches data.
     * Its result is handed back on the UI thread, where playback starts or play is offered again.
     */
    private void prepareMusic(final String musicURL) {
        startStream = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    Log.d("inbox", "Preparing");
                    // A failed or finished stream is cleared first, so play can prepare again.
                    audioPlayer.reset();
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    audioPlayer.setDataSource(musicURL);
                    // Blocks until enough of the stream is buffered or an error is thrown. Any
                    // exception ends in the null result below.
                    audioPlayer.prepare();

                    // Any non-null value means success; only null is checked after this.
                    return "DONE";

                } catch (Exception e) {
                    Log.d("inbox", "Exception : " + e.getMessage());
                    e.printStackTrace();
                    return null;
                }


            }

            @Override
            protected void onPostExecute(String s) {

                // A null result means preparation threw. Playback is not started, and play is offered
                // again.
                if (s != null) {
                    Log.d("inbox", "Prepared");
                    playAgain();
                } else {
                    pbMusic.setVisibility(View.INVISIBLE);
                    play.setEnabled(true);
                    pause.setEnabled(false);
                    stop.setEnabled(false);
                    Toast.makeText(getActivity(), "Unable to play this file", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Starts or resumes playback on the UI thread, then reposts itself every 1000 ms to keep the
     * seek bar in step. Pause, stop, close and the end of the track break that loop by clearing
     * the handler.
     */
    private void playAgain() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (audioPlayer != null) {
                    pbMusic.setVisibility(View.INVISIBLE);
                    audioPlayer.start();
                    seekBar.setMax(audioPlayer.getDuration());
                    seekBar.setProgress(audioPlayer.getCurrentPosition());
                }
                // Refresh the seek bar every second
                mHandler.postDelayed(this, 1000);
                Log.d("inbox", "Played  : " + audioPlayer.getCurrentPosition());
            }
        });
    }

    /**
     * Returns true only when write-storage access is already granted. A denial triggers the system
     * request and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        boolean checkType = false;
        int result = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        switch (result) {
            case PackageManager.PERMISSION_GRANTED:
                checkType = true;

                break;

            case PackageManager.PERMISSION_DENIED: {
                checkType = false;
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST);
            }

            default:
                break;
        }
        return checkType;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), "Permission Not Granted", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * Clears both empty-result labels, then searches with the trimmed text. Input of only spaces
     * trims to length 0, so the user gets a toast and nothing loads.
     */
    private void openPageInWebView() {
        noResult.setVisibility(View.INVISIBLE);
        noDownloadResult.setVisibility(View.INVISIBLE);
        String keyword = pageURL.getText().toString().trim();
        if (keyword.length() > 0) {
            // The keyword is URL-encoded, so "daft punk" is sent as "daft%20punk".
            loadURLInWebview(siteAddr + "search.php?query=" + Uri.encode(keyword));
        } else {

            Toast.makeText(getActivity(), "Enter Keywords to search", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Configures the WebView and attaches a new script bridge before each load, so the loaded page
     * can call back into searchList or downloadList.
     */
    private void loadURLInWebview(final String theURL) {
        pageContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        pageContent.getSettings().setAllowFileAccess(false);
        pageContent.getSettings().setDomStorageEnabled(true);
        // JavaScript must be on, because the results reach the app only through page scripts
        // calling the bridge.
        pageContent.getSettings().setJavaScriptEnabled(true);
        pageContent.getSettings().setPluginState(WebSettings.PluginState.ON);

        appinterface = new WebAppInterface(getActivity());

        // Remote debugging of WebView content is turned on only for debuggable builds on API 19 or
        // later, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        MyWebViewClient webViewClient = new MyWebViewClient(getActivity(), pb);
        pageContent.setWebViewClient(webViewClient);
        pageContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d("inbox", "Progress:" + newProgress);
            }
        });

        // Exposes the public @JavascriptInterface methods to page scripts under this global name.
        // A bridge added before loadUrl is visible to the page that loads next.
        pageContent.addJavascriptInterface(appinterface, "HusnainScript");


        // The spinner shown here is hidden by the list callbacks once results are shown.
        pb.setVisibility(View.VISIBLE);
        pageContent.loadUrl(theURL);
        noResult.setVisibility(View.INVISIBLE);

    }

    /**
     * Bridge whose annotated methods page JavaScript calls. WebView runs them on its own
     * background thread, not the UI thread, so every view change inside them is posted with
     * runOnUiThread.
     */
    public class WebAppInterface {
        Context mContext;

        ResultsItems item;
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showMessage(String str) {

            Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void setCookie(String str) {
        }

        @JavascriptInterface
        public void downloadFile(String link, String cookie){

        }

        @JavascriptInterface
        public void startDownload(String url, String cookie) {

        }

        /**
         * Expects JSON text with "totalResults", "names" and "links". totalResults is the loop
         * bound, and the two arrays are read at the same index. A non-numeric total, or arrays
         * shorter than the total, throws into the catch below, where it is only logged.
         */
        @JavascriptInterface
        public void searchList(String results) {
            isSearch = true;
            isDownload = false;
            Log.d("inbox", results);
            FragUseKeyword.this.results = results;
            try{
                JSONObject objResults = new JSONObject(FragUseKeyword.this.results);
                String total = objResults.getString("totalResults");
                // getString returns an array value as its JSON text, which is why it is parsed
                // again into a JSONArray.
                String names = objResults.getString("names");
                String links = objResults.getString("links");
                int resultCount = Integer.parseInt(total);

                final JSONArray finalNames = new JSONArray(names);
                final JSONArray finalLinks = new JSONArray(links);

                final List<ResultsItems> items = new ArrayList<ResultsItems>();
                if (resultCount > 0){
                    // The list is made visible again first, because an earlier empty search hides
                    // it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultsList.setVisibility(View.VISIBLE);
                        }
                    });
                    for (int i = 0; i < resultCount; i++) {
                        ResultsItems item = new ResultsItems();

                        String linkIs = finalLinks.getString(i);
                        String nameIs = finalNames.getString(i);
                        item.setFileName(nameIs.trim());
                        item.setFileURL(linkIs.trim());

                        items.add(item);
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new adapter replaces the previous list entirely rather than
                            // appending to it.
                            adapter = new ResultsAdapter(getActivity(), items);
                            resultsList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            pb.setVisibility(View.INVISIBLE);
                        }
                    });

                }
                else{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "No Results Found", Toast.LENGTH_SHORT).show();
                            noResult.setVisibility(View.VISIBLE);
                            resultsList.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
            catch(Exception ex){
                Log.d("inbox", "Exception due to : " + ex.getMessage());
            }


        }

        @JavascriptInterface
        public void downloadList(String results) {
            try {
                isSearch = false;
                isDownload = true;
                // Reset here and set again for each kept audio file, so the final runnable sees
                // only this page's result.
                isDownloadListAvailable = false;
                Log.d("inbox", results);
                FragUseKeyword.this.results = results;
                try {
                    JSONObject objResults = new JSONObject(FragUseKeyword.this.results);
                    String names = objResults.getString("names");
                    String links = objResults.getString("links");

                    final JSONArray finalNames = new JSONArray(names);
                    final JSONArray finalLinks = new JSONArray(links);

                    final List<ResultsItems> items = new ArrayList<ResultsItems>();

                    if (finalNames.length() > 0) {
                        for (int i = 0; i < finalNames.length(); i++) {
                            item = new ResultsItems();

                            String linkIs = finalLinks.getString(i);
                            String nameIs = finalNames.getString(i);
                            // The last dot-separated piece is treated as the extension. "Song.MP3"
                            // gives "MP3", lowercased to "mp3", and is kept; a name with no dot,
                            // such as "readme", yields "readme" and is skipped.
                            String[] nameSplit = nameIs.split("\\.");
                            // Keep only audio files
                            if (Arrays.asList(formatAudio).contains(nameSplit[nameSplit.length - 1].toLowerCase())) {

                                Log.d("inbox", "item name ----- " + (nameIs));
                                item.setFileName(nameIs.trim());
                                item.setFileURL(linkIs.trim());

                                final ResultsItems currentItem = item;
                                // getUrl must run on the UI thread, so the page address is stored
                                // on the item later through the WebView's queue, after the item is
                                // already in the list.
                                pageContent.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentItem.setSiteURL(pageContent.getUrl());
                                    }
                                });


                                Log.d("inbox", " ----- ");
                                items.add(item);
                                isDownloadListAvailable = true;
                            }
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new ResultsAdapter(getActivity(), items);
                                resultsList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                pb.setVisibility(View.INVISIBLE);

                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(getActivity(), "No Results Found", Toast.LENGTH_SHORT).show();
                                noResult.setVisibility(View.VISIBLE);
                                resultsList.setVisibility(View.INVISIBLE);
                            }
                        });

                    }
                    // Runs after the list runnables above, since all are queued on the same UI
                    // thread. The list is hidden when this page kept no audio entry.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("inbox", resultsList.getChildCount() + " Childs");

                            if (!isDownloadListAvailable) {
                                noDownloadResult.setVisibility(View.VISIBLE);
                                resultsList.setVisibility(View.INVISIBLE);
                                Log.d("inbox", "No childs");
                            } else {
                                Log.d("inbox", "Too many childs");
                            }
                        }
                    });

                } catch (Exception ex) {
                    Log.e("inbox", "Exception due to : " + ex.getMessage());
                }
            }
            catch (Exception ex) {
                Log.e("inbox", "Exception due to : " + ex.getMessage());
            }
        }

    }

    /**
     * Stops and resets only the row-level player when the fragment pauses; the dialog's
     * audioPlayer is managed by the dialog's own buttons.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mediaPlayer != null){
            if (mediaPlayer.isPlaying()) {
                Log.d("inbox", "Playing");
                mediaPlayer.stop();
                mediaPlayer.reset();
            } }
    }
}
