/*
 * A fragment lists every file in the "Music Downloader" folder on external storage and classes
 * each one as audio or video by its extension. The user can play, pause or delete these files.
 * Tapping a row wires that row's play, pause and delete icons. Play sends audio through the shared
 * MediaPlayer and opens FragPlayAudio, or starts VideoPlayer for video. The one MediaPlayer is
 * shared by all rows, stopped on pause and released on destroy. Deleting a file rebuilds the list
 * by rescanning the folder.
 */
package com.map.musicdownloaderapp;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.map.musicdownloaderapp.downloadscompleted.DCAdapter;
import com.map.musicdownloaderapp.downloadscompleted.DCItems;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lidev.music.MP3LyricsFinder.R;

public class FragGallery extends Fragment {

    DCAdapter dcAdapter;
    ListView downloadsList;
    TextView noDownloads;
    List<DCItems> items;
    /**
     * One player serves all rows; every stop path here also calls reset, which returns it to idle
     * so a new data source can be set.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Lower-case extensions treated as audio; any other extension makes a file "video".
     */
    String[] formatAudio = {"aac", "caf", "m4a", "m4p", "m4r", "mp2", "mp3", "ogg", "wav"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_gallery, container, false);
        AdView mAdView = (AdView) rootView.findViewById(R.id.adMob1);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(adRequest);

        noDownloads = (TextView) rootView.findViewById(R.id.noDownloads);
        downloadsList = (ListView) rootView.findViewById(R.id.downloadsList);

        createList();

        return rootView;
    }

    private void createList() {
        String myDownloadsDirectory = "/Music Downloader";
        Log.d("inbox", myDownloadsDirectory);
        // Resolved under the external storage root. If the folder is missing, only the empty-state
        // text is shown and no adapter is set.
        File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + myDownloadsDirectory);

        if (!direct.exists()) {
            noDownloads.setVisibility(View.VISIBLE);
            downloadsList.setVisibility(View.GONE);
        } else {
            noDownloads.setVisibility(View.GONE);
            downloadsList.setVisibility(View.VISIBLE);
            walkdir(direct);
        }
        // Row icons get their handlers only after the row itself is clicked. Each click rewires
        // them and replaces the player's completion listener, so completion resets only the icons
        // of the last clicked row.
        downloadsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    DCItems items = (DCItems) downloadsList.getItemAtPosition(position);
                    final ImageView fileplay = (ImageView) view.findViewById(R.id.musicItemPlay);
                    final ImageView filepause = (ImageView) view.findViewById(R.id.musicItemPause);
                    final ImageView fileDelete = (ImageView) view.findViewById(R.id.musicItemRemove);

                    // Play, pause and delete all read the file path from the delete icon's tag, so
                    // that tag must hold the file's path.
                    final String filetype = items.getFileType();

                    fileDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.setTitle("Alert");
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.dialog_delete_file);
                            Button yes = (Button) dialog.findViewById(R.id.yes);
                            Button no = (Button) dialog.findViewById(R.id.no);

                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String filePath = fileDelete.getTag().toString();
                                    File direct = new File(filePath);

                                    // If the file is already gone, the dialog stays open and
                                    // nothing changes.
                                    if (direct.exists()) {
                                        direct.delete();
                                        // The old adapter is refreshed first. createList then
                                        // rescans the folder, sets a fresh adapter and reattaches
                                        // the item listener.
                                        invalidateMyActivity();
                                        createList();
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), "File Deleted Successfully", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });

                    fileplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String filePath = fileDelete.getTag().toString();
                            File direct = new File(filePath);

                            if (direct.exists()) {
                                if (filetype.equals("audio")) {
                                    // Whatever is playing is stopped first, so starting one row's
                                    // audio cuts off another's.
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                        Log.d("inbox", "Playing");
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                    } else {
                                        Log.d("inbox", "Not Playing");
                                    }
                                    try {
                                        playSound(filePath);
                                        filepause.setVisibility(View.VISIBLE);
                                        fileplay.setVisibility(View.INVISIBLE);
                                    } catch (Exception e) {
                                        Log.d("inbox", "Exception due to --- " + e.getCause() + " : " + e.getStackTrace());
                                    }
                                } else if (filetype.equals("video")) {
                                    // Video opens in a separate activity with the path in the
                                    // "videoPath" extra; the shared player is not touched.
                                    Intent intent = new Intent(getActivity(), VideoPlayer.class);
                                    intent.putExtra("videoPath", filePath);
                                    getActivity().startActivity(intent);
                                }
                            }
                        }
                    });

                    filepause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String filePath = fileDelete.getTag().toString();
                            File direct = new File(filePath);

                            if (direct.exists()) {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    Log.d("inbox", "Playing");
                                    mediaPlayer.stop();
                                    mediaPlayer.reset();
                                    filepause.setVisibility(View.INVISIBLE);
                                    fileplay.setVisibility(View.VISIBLE);
                                } else {
                                    Log.d("inbox", "Not Playing");
                                }
                            }
                        }
                    });

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // The parameter shadows the field but is the same shared player, so
                            // this stop and reset leave it ready for the next play.
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            filepause.setVisibility(View.INVISIBLE);
                            fileplay.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void invalidateMyActivity() {
        dcAdapter.notifyDataSetChanged();
        downloadsList.invalidate();
        downloadsList.invalidateViews();
        // Hides the list once it has no child views left.
        if (downloadsList.getChildCount() == 0) {
            downloadsList.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment leaves the foreground; reset returns the player to idle
        // so play can reuse it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Log.d("inbox", "Playing");
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the player cannot be used again, and the field is never reassigned.
        mediaPlayer.release();
    }

    public void playSound(String songPath) {
        // The main container is replaced with FragPlayAudio for this path in "local" mode, and the
        // change goes on the back stack. The same file is then played through this fragment's
        // player, with a synchronous prepare. Errors from setDataSource or prepare are only
        // printed, so the caller still swaps the icons.
        FragPlayAudio fragmentPlayAudio = new FragPlayAudio(songPath, "local");
        getActivity().getFragmentManager().beginTransaction().replace(R.id.mainContainer, fragmentPlayAudio).addToBackStack(null).commit();
        try {
            mediaPlayer.setDataSource(songPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void walkdir(File dir) {
        // Only direct children are listed, and directories among them are typed by their names
        // too. If listFiles returns null, items and the adapter stay as they were.
        File listFile[] = dir.listFiles();

        if (listFile != null) {
            items = new ArrayList<>();
            for (int i = 0; i < listFile.length; i++) {
                DCItems dcItems = new DCItems();
                String fileName = listFile[i].getName();
                String filePath = listFile[i].getAbsolutePath();
                String[] splitFilePath = fileName.split("\\.");
                // Takes the text after the last dot, lower-cased. "Song.MP3" gives "mp3", which is
                // audio; "README" has no dot, so the whole name "readme" is used and the file is
                // typed video.
                String foundFileExtension = splitFilePath[splitFilePath.length - 1].toLowerCase();

                if (Arrays.asList(formatAudio).contains(foundFileExtension))
                    dcItems.setFileType("audio");
                else
                    dcItems.setFileType("video");

                dcItems.setFileName(fileName);
                dcItems.setFilePath(filePath);

                items.add(dcItems);
            }
            // A new adapter is built on each scan; invalidateMyActivity works on whichever adapter
            // was set last.
            dcAdapter = new DCAdapter(items, getActivity());
            downloadsList.setAdapter(dcAdapter);
        }
    }
}
