/*
 * Builds search-result rows that can stream a file through one shared MediaPlayer or hand it to
 * HelperClass to download. The first getView call also creates and loads a single interstitial and
 * posts a delayed message whose handler shows it. Rows whose name ends in an extension not in
 * formatAudio lose their play, pause and download buttons. Downloading needs write-storage
 * permission, requested through the Activity that must be passed in as context.
 */
package com.map.musicdownloaderapp.results;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.map.musicdownloaderapp.HelperClass;

import java.util.Arrays;
import java.util.List;

import net.lidev.music.MP3LyricsFinder.R;

public class ResultsAdapter extends BaseAdapter {
	Context context;
	List<ResultsItems> items;
	/**
	 * Set from getDuration after each successful start and only logged.
	 */
	long musicFileDuration;
	MediaPlayer mediaPlayer;
	AlertDialog.Builder builder;
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST = 100;
	InterstitialAd interstitial;
	AdRequest adRequest;
	/**
	 * Lower-case extensions, compared with the part of the file name after its last dot.
	 */
	String[] formatAudio = {"aac","caf","m4a","m4p","m4r","mp2","mp3","ogg","wav"};
	

	public ResultsAdapter(Context context, List<ResultsItems> item) {
		this.context = context;
		this.items = item;
		mediaPlayer = new MediaPlayer();
	}

	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ResultsItems getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResultsItems currentItem = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowview = inflater.inflate(R.layout.search_results_row, null);
		
		// One interstitial is created and loaded for the list, with its first row, and shown once.
		if (interstitial == null) {
			// For Google AdMob
			adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .build();
			interstitial = new InterstitialAd(rowview.getContext());
			interstitial.setAdUnitId(context.getString(R.string.InterstitialUnitId));
			interstitial.loadAd(adRequest);
			

			// For interstitial ads
			SplashHandler mHandler = new SplashHandler();
			Message msg = new Message();
			msg.what = 0;
			// The message is delivered after 5000 ms. SplashHandler ignores what and always shows the
			// interstitial.
			mHandler.sendMessageDelayed(msg, 5000);
		}

		TextView itemName = (TextView) rowview.findViewById(R.id.itemName);
		TextView itemLink = (TextView) rowview.findViewById(R.id.itemLink);
		final TextView playBtn = (TextView) rowview.findViewById(R.id.playBtn);
		final TextView pauseBtn = (TextView) rowview.findViewById(R.id.pauseBtn);
		TextView downloadBtn = (TextView) rowview.findViewById(R.id.downloadBtn);

		//Setting up the values for parameters
		itemName.setText(currentItem.getFileName());
		// The last dot-separated part is taken as the extension. "song.MP3" gives "mp3", which is
		// in the list, so the buttons stay. A name with no dot, such as "readme", is checked whole
		// and hides them.
		String[] fileExtension = itemName.getText().toString().split("\\.");
		if (!Arrays.asList(formatAudio).contains(fileExtension[fileExtension.length-1].toLowerCase())) {
			Log.d("inbox", fileExtension[fileExtension.length-1].toLowerCase());
			playBtn.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.GONE);
		}
		// Streaming and downloading both use the site URL and the file URL joined by one slash, so
		// "site" and "a.mp3" give "site/a.mp3".
		final String url = currentItem.getSiteURL() + "/"
				+ currentItem.getFileURL();
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reset returns the shared player to idle so setDataSource accepts the new URL,
				// even if another row was playing.
				mediaPlayer.reset();
				playMusic(url, playBtn, pauseBtn);
			}
		});
		pauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a playing player is stopped and reset. Otherwise the tap does nothing and
				// the buttons stay as they are.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
					pauseBtn.setVisibility(View.INVISIBLE);
					playBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If permission is missing, the tap only starts the system request and downloads
				// nothing, so the user must tap again after granting.
				if (checkPermission()) {
					String ret = new HelperClass(context).musicDownloader(currentItem.getFileName(), url);
					Toast.makeText(context, ret, Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rowview;
	}

	@SuppressWarnings("deprecation")
	private void playMusic(String url, TextView playBtn, TextView pauseBtn) {

		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare is synchronous, so the stream is opened on the calling thread before start.
			// Any failure is logged and the buttons stay unchanged.
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.start();
			musicFileDuration = mediaPlayer.getDuration();
			Log.d("inbox",url+" -- "+musicFileDuration);
			// The buttons swap only if playback actually began.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				playBtn.setVisibility(View.INVISIBLE);
				pauseBtn.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.d("inbox", "Exception due to --- " + e.getCause() + " : "
					+ e.getStackTrace());
		}

	}

	private boolean checkPermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
			// The cast needs context to be an Activity, and the system returns the answer through
			// that Activity with request code 100.
			ActivityCompat
					.requestPermissions(
							(Activity) context,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST);
		}
		return false;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_REQUEST:
			// An empty grantResults, as when the request is interrupted, counts as not granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(context, "Permission Granted", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "Permission Not Granted", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Bound to the looper of the thread that creates it in getView, so the ad is shown on that
	 * thread.
	 */
	private class SplashHandler extends Handler {
		// Display interstitial after 5 seconds
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			interstitial.show();
		}

	}
}
