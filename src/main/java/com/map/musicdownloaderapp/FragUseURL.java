/*
 * Lets the user type a video address, then loads a fixed external page in an embedded WebView
 * whose client later injects a script that carries that address. A tap on the open button runs
 * openPageInWebView, then loadURLInWebview, which sets up the WebView and attaches a
 * MyWebViewClient and the WebAppInterface bridge. Scripts in the page call back through the bridge
 * to show toasts and to start a download. Downloads go to HelperClass only when checkPermission
 * confirms storage write access; otherwise the permission is requested and
 * onRequestPermissionsResult reports the answer as a toast. The view fields are set in
 * onCreateView, and every later call reads them.
 */
package com.map.musicdownloaderapp;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.lidev.music.MP3LyricsFinder.R;

public class FragUseURL extends Fragment {
    View v;
    EditText urlOfPage;
    ImageButton openPage;
    WebView pageContent;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so both places must use this same value.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST = 100;

    ProgressBar pb;

    private WebAppInterface appinterface;

    public FragUseURL() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_use_url, container, false);
        // These fields are read later by openPageInWebView, loadURLInWebview and the bridge's
        // startDownload, so those calls rely on onCreateView having run first.
        urlOfPage = (EditText) v.findViewById(R.id.urlOfPage);
        openPage = (ImageButton) v.findViewById(R.id.pageOpen);
        pageContent = (WebView) v.findViewById(R.id.contentOfPage);
        pb = (ProgressBar) v.findViewById(R.id.pb);
        openPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPageInWebView();
            }
        });
        return v;
    }

    private void openPageInWebView() {
        // Trimmed so that input of only spaces counts as empty and shows the toast instead of
        // loading anything.
        String videoURL= urlOfPage.getText().toString().trim();
        if(videoURL.length()>0){
            // The typed text is not loaded itself: the fixed page is loaded, and the text travels
            // to MyWebViewClient, which places it in the injected script.
            loadURLInWebview("https://en.savefrom.net/",videoURL);
        }else{
            Toast.makeText(getActivity(), "Enter Keywords to search", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadURLInWebview(String URL,String videoURL) {
        pageContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        pageContent.getSettings().setAllowFileAccess(true);
        pageContent.getSettings().setDomStorageEnabled(true);
        // JavaScript must be enabled for both the injected script and the bridge calls to run.
        pageContent.getSettings().setJavaScriptEnabled(true);
        pageContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // A new bridge and a new client are created on every button press and replace the previous
        // ones on the same WebView.
        appinterface = new WebAppInterface(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        MyWebViewClient client = new MyWebViewClient(getActivity(), pb,videoURL);
        pageContent.setWebViewClient(client);
        pageContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d("inbox", "Progress:" + newProgress);
            }
        });
        // Page JavaScript reaches WebAppInterface through the global object RobinScript, so this
        // name must match the calls made by the page's scripts.
        pageContent.addJavascriptInterface(appinterface, "RobinScript");
        // Shown before loading starts; MyWebViewClient hides it when the page finishes or its
        // 15-second timer runs out, and startDownload hides it as well.
        pb.setVisibility(View.VISIBLE);
        pageContent.loadUrl(URL);
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Show a toast from the web page
         */
        @JavascriptInterface
        public void showMessage(final String msg) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }

        @JavascriptInterface
        public void setCookie(String cookieStr) {
        }

        @JavascriptInterface
        public void downloadFile(String url, String name) {
        }

        @JavascriptInterface
        public void startDownload(String downloadURL, String videotitle) {
            // When permission is missing, checkPermission only opens the request dialog and
            // returns false, so nothing is downloaded on this call; the page has to call
            // startDownload again once access is granted.
            if(checkPermission()){
                HelperClass helperClass = new HelperClass(getActivity());
                helperClass.musicDownloader(videotitle, downloadURL);
            }
            // The progress bar is hidden whether or not the download was queued.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    pb.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    // This method will check permission at run time to enable storage I/o
    private boolean checkPermission() {
        // Check whether the permission is already granted or not.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //Requesting permission dialog
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST);
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty grantResults array, for example after the dialog is dismissed, falls to the
        // "not granted" toast; no pending download is retried here.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Permission Not Granted", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
