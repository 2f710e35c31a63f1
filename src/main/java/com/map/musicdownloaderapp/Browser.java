/*
 * A fragment hosts a WebView that loads a start page and lets the user type addresses into a URL
 * field. After each page finishes, it injects an asset script into the page. The page then sends
 * grabbed media links back through a JavaScript bridge, which stores them as JSON array text in
 * jsonstring. The Download button parses that text and opens a dialog for the first link. The
 * dialog's OK button reads a file name and passes the link to videoDownloader. videoDownloader
 * picks an extension from the link, checks storage write permission, and hands the name and link
 * to HelperClass. The WebView sits in a static field that loadURL also uses, and it is destroyed
 * along with the fragment's view.
 */
package com.map.musicdownloaderapp;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

import net.lidev.music.MP3LyricsFinder.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Browser extends Fragment {
    /**
     * Static, so every method of the class shares one instance; it is replaced on each
     * onCreateView and destroyed in onDestroyView.
     */
    public static WebView webview;
    public EditText url;
    private Button goBtn, btnDownload;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST = 100;
    private LayoutInflater inflater;
    private Dialog dialog;
    /**
     * jsonstring holds the JSON array text last sent by the page script and is empty until one
     * arrives or after Go is pressed. filename is non-empty only while the dialog's OK handler
     * runs. browserurl follows the page last started and seeds the first load.
     */
    private String jsonstring = "", filename = "", prevUrl, browserurl = "https://archive.org/details/movies";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browser, container, false);
        AdView mAdView = (AdView) rootView.findViewById(R.id.adMob1);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        webview = (WebView) rootView.findViewById(R.id.webView);
        url = (EditText) rootView.findViewById(R.id.etUrl);
        goBtn = (Button) rootView.findViewById(R.id.btnGo);
        btnDownload = (Button) rootView.findViewById(R.id.btnDownload);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // Page scripts reach WebAppInterface under the name BridgeScript; the injected asset
        // script is what calls its methods.
        webview.addJavascriptInterface(new WebAppInterface(getActivity()), "BridgeScript");
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                Log.d("inbox", "Progress:" + progress);
            }
        });
        url.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Uses the same accept rule as CheckLink, but a rejected address does nothing here
                // instead of showing the blocked image. Returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String urlstring = url.getText().toString();
                    // Accepted only if non-empty and free of every listed substring: "example.org"
                    // passes, while "site.in/x" is rejected because it contains ".in".
                    if (urlstring.length() > 0 && urlstring.indexOf("youtube") <= -1 && urlstring.indexOf("youtu.") <= -1 && urlstring.indexOf(".sg") <= -1 && urlstring.indexOf(".id") <= -1 && urlstring.indexOf(".us") <= -1 && urlstring.indexOf(".in") <= -1) {
                        if (urlstring.indexOf("http:") > -1 || urlstring.indexOf("https:") > -1) {
                            webview.loadUrl(urlstring);
                            Log.d("inbox", "URL:" + urlstring);
                        } else {
                            webview.loadUrl("http://" + urlstring);
                            Log.d("inbox", "URL: www." + urlstring);
                        }
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(url.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlS) {
                Log.d("inbox", "Page overideurloading :" + urlS);
                view.loadUrl(urlS);
                url.setText("aaalos");
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("inbox", "Page onPageStarted :" + url);
                // Keeps the address field and browserurl in step with the page actually loading,
                // including redirects.
                setUrl(url);
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, final String url) {
                // Injection is issued before the delayed call, so the script is already on the
                // page when start runs one second later.
                injectScriptFile(view, "js/script_other.js");
                view.loadUrl("javascript:setTimeout(start, 1000)");
                Log.d("inbox", "Page finish :" + url);
                // Pages rendered over the asset base, such as CheckLink's blocked image, report
                // that base as their URL; the field is cleared so it is not shown.
                if (Browser.this.url.getText().toString().equals("file:///android_asset/"))
                    Browser.this.url.setText("");


            }
        });

        // browserurl starts non-empty, so the first load is normally the start page; the field's
        // text is used only when browserurl is null or empty.
        if (browserurl != null && browserurl.length() > 0)
            webview.loadUrl(browserurl);
        else
            webview.loadUrl(url.getText().toString());

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops any link grabbed on the previous page, so Download reports none until the
                // new page's script sends links again.
                jsonstring = "";
                String urlstring = url.getText().toString();
                CheckLink(urlstring);

            }
        });


        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jsonstring.equals("")) {
                    try {
                        // jsonstring must be a JSON array of link strings; malformed text only
                        // prints a stack trace.
                        JSONArray jsondata = new JSONArray(jsonstring);
                        // Only the first grabbed link is offered for download
                        if (jsondata.length() > 0) {
                            Log.d("inbox", "downloading json item 0");
                            openDialog(jsondata.getString(0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "No Video Link Found Yet." + jsonstring, Toast.LENGTH_LONG).show();
                }


            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached and destroyed before the fragment's view is torn down.
        destroyWebview();
        super.onDestroyView();
    }

    public void CheckLink(String urlstring) {
        // Same substring rules as the editor handler. An accepted address is loaded and the
        // keyboard hidden; an empty or rejected one renders not_allowed.png full-size over the
        // asset base URL.
        if (urlstring.length() > 0 && urlstring.indexOf("youtube") <= -1 && urlstring.indexOf("youtu.") <= -1 && urlstring.indexOf(".sg") <= -1 && urlstring.indexOf(".id") <= -1 && urlstring.indexOf(".us") <= -1 && urlstring.indexOf(".in") <= -1) {
            if (urlstring.indexOf("http:") > -1 || urlstring.indexOf("https:") > -1) {
                webview.loadUrl(urlstring);
                Log.d("inbox", "URL:" + urlstring);
            } else {
                webview.loadUrl("http://" + urlstring);
                Log.d("inbox", "URL: www." + urlstring);
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(url.getWindowToken(), 0);
        } else {
            webview.loadDataWithBaseURL("file:///android_asset/", "<img src='not_allowed.png' style='position:absolute; top:0px; left:0px; width:100%; max-height:100%; border:0;'/>", "text/html", "utf-8", null);
        }
    }

    public void openDialog(String link) {
        // Splitting on "/" turns "/download/a/b.mp4" into ["", "download", "a", "b.mp4"]. Because
        // linkType[1] is "download" and there is no "http", the fixed host is prefixed; any other
        // link is used unchanged.
        String[] linkType = link.split("\\/");
        String finallink;
        if (linkType[1].equals("download") && link.indexOf("http") < 0) {
            finallink = "https://archive.org" + link;
            Log.d("inbox", finallink);
        } else
            finallink = link;
        // Cleared so no stale name reaches videoDownloader; the OK handler sets it from the dialog
        // field right before the call and clears it right after.
        filename = "";
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_download_dialog);
        dialog.setTitle("Download Video");
        Button ok = (Button) dialog.findViewById(R.id.btnOk);
        Button cancel = (Button) dialog.findViewById(R.id.btnCancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filename = ((EditText) dialog.findViewById(R.id.etFileName)).getText().toString();
                // finallink is assigned exactly once, which lets this anonymous listener capture
                // it.
                videoDownloader(finallink);
                filename = "";
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void destroyWebview() {
        // The cast assumes the WebView's direct parent is a LinearLayout; when it has no parent,
        // nothing is removed or destroyed.
        LinearLayout webParent = (LinearLayout) webview.getParent();
        if (webParent != null) {
            webParent.removeView(webview);
            webview.removeAllViews();
            webview.destroy();
        }
    }

    public void setUrl(String uri) {
        url.setText(uri);
        browserurl = uri;
    }

    public void loadURL(String url) {
        // Saves the address field's current text as the previous URI before navigating the shared
        // WebView.
        prevUrl = Browser.this.url.getText().toString();
        Browser.webview.loadUrl(url);
    }

    public String getCurrentUri() {
        return browserurl;
    }

    public String getPrevUri() {
        return prevUrl;
    }

    public void videoDownloader(String link) {
        // An empty file name makes the call do nothing. With name "clip" and a link containing
        // ".mp4", the saved name is "clip.mp4". When permission is missing, the request is made
        // and this download is dropped, so the user must start it again after granting.
        if (filename.length() > 0) {
            String type = getMediaType(link);
            if (!type.equals("flv")) {
                String name = filename + "." + type;
                if (checkPermission()) {
                    Toast.makeText(getActivity(), "Your download is strated !!", Toast.LENGTH_SHORT).show();
                    HelperClass helperClass = new HelperClass(getActivity());
                    helperClass.musicDownloader(name, link);
                }
            } else {
                Toast.makeText(getActivity(), "FLV file type not supported", Toast.LENGTH_LONG).show();
            }
        }
    }

    public String getMediaType(String url) {
        String type;
        // Substrings are checked in the order mp4, flv, 3gp anywhere in the URL, so "x.mp4?y=.flv"
        // yields "mp4". A link with none of them yields "".
        if (url.indexOf(".mp4") > -1) {
            type = "mp4";
        } else if (url.indexOf(".flv") > -1) {
            type = "flv";
        } else if (url.indexOf(".3gp") > -1) {
            type = "3gp";
        } else {
            type = "";
        }
        return type;
    }

    private void injectScriptFile(WebView view, String scriptFile) {
        try {
            // The whole asset is read into a buffer sized by available() and then Base64-encoded.
            // This lets the source sit inside a single-quoted javascript: URL; the page decodes it
            // with atob and appends it to body as a script element.
            InputStream input = getActivity().getAssets().open(scriptFile);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            view.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('body').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(script)" +
                    "})()");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean checkPermission() {
        // Returns true only when permission is already granted. Otherwise it starts the
        // asynchronous request and returns false at once, so the caller never waits for the
        // answer.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (permissionCheck == PackageManager.PERMISSION_DENIED)
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST);
            return false;
        } else
            return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only tells the user the outcome; the download that triggered the request is not resumed.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST: {
                // If request is cancelled, the result arrays are empty.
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

    /**
     * WebView calls these bridge methods on a background thread rather than the UI thread, which
     * is why changeDownloadStatus posts its toast through runOnUiThread.
     */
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
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Change download status
         */

        @JavascriptInterface
        public void changeDownloadStatus(String json) {
            Log.d("inbox", json);
            // Written here on the bridge thread and read by the Download button on the UI thread.
            jsonstring = json;
            Log.d("inbox", "running changedownload status json :" + jsonstring);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, "Link Grabbed. Download Now", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void downloadVideo(String jsonlinks) {
            Toast.makeText(mContext, jsonlinks, Toast.LENGTH_SHORT).show();
            int length = jsonlinks.length();
            try {
                if (length > 0) {
                    JSONArray jsondata = new JSONArray(jsonlinks);
                    // Each link is passed to videoDownloader, which acts only when filename is
                    // non-empty; filename is set only inside the dialog's OK handler.
                    for (int i = 0; i < jsondata.length(); i++) {
                        Log.d("inbox", "downloading json item " + i);
                        videoDownloader(jsondata.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
