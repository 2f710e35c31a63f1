/*
 * Queues a file download with the system DownloadManager into a public "Music Downloader" folder,
 * then records the returned download id in the app database through DBHelper. Before queuing,
 * singleFileName turns the title into a single file name. The context given to the constructor is
 * used for both the download service and the database.
 */
package com.map.musicdownloaderapp;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.map.musicdownloaderapp.database.DBHelper;

import java.io.File;

public class HelperClass {
    Context context;

    public HelperClass(Context context) {
        this.context = context;
    }

    public String musicDownloader(String filename, String fileURL) {
        // Slashes and backslashes become underscores so the title stays one file name; for example
        // "a/b\c" becomes "a_b_c".
        filename = singleFileName(filename);
        String destination = "/Music Downloader";
        Log.d("inbox",destination);
        File direct = new File(destination);
        if (!direct.exists()) {
            direct.mkdirs();
        }

        Uri uri = Uri.parse(fileURL);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(false);
        request.setTitle(filename);
        request.setDescription("Downloading File...");
        // The destination is a directory name under the public external storage root, and the file
        // name is joined onto it.
        request.setDestinationInExternalPublicDir(destination, filename);
        request.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI );
        DownloadManager dmanager= (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id at once while the system service carries out the download in the
        // background.
        long referenceId=dmanager.enqueue(request);

        Log.d("inbox","Ref ID from while downloading "+referenceId);
        DBHelper dbHelper = new DBHelper(context);
        // The id is stored as a decimal string next to the name, for example 42 becomes "42".
        dbHelper.addDownloadDetail(filename,""+referenceId);

        return "Your download is started !!!";
    }

    private static String singleFileName(String name) {
        if (name == null) {
            return null;
        }
        String single = name.replace('/', '_').replace('\\', '_');
        // Only names that are exactly "." or ".." change, to "_" or "__"; a name such as "a..b" is
        // left as it is.
        if (single.equals(".") || single.equals("..")) {
            single = single.replace('.', '_');
        }
        return single;
    }
}
