/*
 * Tracks page loads in the WebView: it shows the progress bar during each load, stops a load that
 * runs longer than 15 seconds, and after each finished load injects a JavaScript asset chosen by
 * the page address. onPageStarted sorts the address into search, download or other and sets
 * matching flags; onPageFinished cancels the timer and calls injectJS, which reads those flags.
 * For the "other" case, the videoURL given to the constructor is prepended as a JavaScript
 * variable. The injected code appends the asset as a script element and calls initGrabbing 300 ms
 * later, so the asset must define that function.
 */
package com.map.musicdownloaderapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

public class MyWebViewClient extends WebViewClient {
    private Context context;
    /**
     * Set when a load starts and cleared when it finishes or times out; the timer checks it so
     * that it does not stop a page that has already finished.
     */
    private boolean loading = false;
    private CountDownTimer timer;
    private ProgressBar progressBar;

    boolean isSearch = false;
    boolean isDownload = false;
    boolean isURL = false;
    String videoURL;
    /**
     * Set to 0 at every assignment shown, and onPageFinished hides the bar only when it is 0.
     */
    private int progressType = 0;

    public MyWebViewClient(Context context, ProgressBar progressbar) {
        super();
        this.context = context;
        this.progressBar = progressbar;
    }

    /**
     * videoURL is read only when the address is neither a search nor a download; the two-argument
     * constructor leaves it null.
     */
    public MyWebViewClient(Context context, ProgressBar progressbar,String videoURL) {
        this(context,progressbar);
        this.videoURL = videoURL;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (this.progressBar.getVisibility() != View.VISIBLE) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        final WebView myweb = view;
        this.loading = true;
        Log.d("inbox", "Page onPageStarted :" + url);

        // onFinish fires 15 000 ms after the start (the 200 ms ticks do nothing); if the load is
        // still marked as running, it is stopped and the bar hidden.
        timer = new CountDownTimer(15000, 200) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                //Things to execute after 15 secs
                Log.d("inbox", "Timer Finished");
                if (loading) {
                    myweb.stopLoading();
                    loading = false;
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        };
        timer.start();

        // The flags are reset so that exactly one is true per load; a search match is checked
        // first and wins over a download match.
        isSearch = isDownload = isURL = false;
        if (url.indexOf("archive.org/search.php") > -1) {
            progressType = 0;
            isSearch = true;
            Log.d("inbox", "searching now ... ");

        } else if (url.indexOf("archive.org/download") > -1) {
            progressType = 0;
            isDownload = true;
            Log.d("inbox", "downloading now ... ");
        } else {
            isURL = true;
        }
        Log.d("inbox", "Changing Progress type to:" + progressType);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d("inbox", "progress type:" + progressType);
        loading = false;
        timer.cancel();
        if (progressType == 0) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
        Log.d("inbox", "Page finish :" + url);
        // Injection runs after every finished load, so each page the WebView reaches gets the
        // script that matches its address.
        injectJS(view);

    }

    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        Log.d("inbox", message + " -- From line " + lineNumber + " of " + sourceID);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void injectJS(WebView webView) {
        try {
            // The script starts empty, and only the "other" branch prepends a variable
            // declaration.
            String script = "" ;
            InputStream inputstream=null;
            if(isSearch){
                inputstream = context.getAssets().open("js/robin_script_search.js");
                Log.d("inbox", "Injecting Search JS");
            }else if(isDownload){
                inputstream = context.getAssets().open("js/robin_script_download.js");
                Log.d("inbox", "Injecting Download JS");
            }else{
                inputstream = context.getAssets().open("js/robin_script_URL.js");
                Log.d("inbox", "Inject new JS in the bar");
                // Quote the user-entered URL so it stays a plain JS string literal
                script = "var urlOfVideo = "+JSONObject.quote(videoURL)+";";
            }

            // The buffer is sized from available() and filled by a single read of the asset.
            byte[] buffer = new byte[inputstream.available()];
            inputstream.read(buffer);
            inputstream.close();
            // NO_WRAP Base64 has no newlines or quote characters, so it fits inside the
            // single-quoted JavaScript string, and window.atob decodes it back in the page.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            // injectMyScript is called before its declaration, which works because JavaScript
            // hoists function declarations.
            script += "injectMyScript(); "
                    + "function injectMyScript(){"
                    + "var parent = document.getElementsByTagName('body').item(0);"
                    + "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    + "script.innerHTML = window.atob('" + encoded + "');"
                    + "parent.appendChild(script); /*alert('completed..');*/ setTimeout(initGrabbing,300); }  ";
            Log.d("inbox", script);
            // evaluateJavascript exists from API 19; older versions run the same code through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.d("inbox", "Greater than Kitkat : 19");
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                        Log.d("inbox", "Call Back:" + result);

                    }
                });
            } else {
                webView.loadUrl("javascript:" + script);
            }
        } catch (IOException e) {
            // If an asset cannot be opened or read, nothing is injected and the error is only
            // logged.
            e.printStackTrace();
            Log.d("inbox", "Exception Occured : " + e.getMessage());
        }
    }
}
