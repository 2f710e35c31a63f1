/*
 * Plays one audio source, a URL or a local path, with play, pause and stop buttons and a seek bar.
 * The two-argument constructor creates the MediaPlayer and Handler; onCreateView wires the
 * controls and clicks play immediately. A first play prepares the source in a background task
 * through prepareMusic, and playAgain then starts playback and posts a runnable that refreshes the
 * seek bar every second. A later play with a saved position resumes through playAgain instead.
 * Pause, stop, completion, a failed prepare and onPause all remove the Handler's callbacks to end
 * the refresh loop, and onDestroy releases the player.
 */
package com.map.musicdownloaderapp;

import android.app.Fragment;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.lidev.music.MP3LyricsFinder.R;

public class FragPlayAudio extends Fragment {
	

	SeekBar seekBar;
	Button play, pause, stop;
	ProgressBar pbMusic;
	/**
	 * from picks the preparation branch: "global" also sets the music stream type, "local" does
	 * not, and any other value sets no data source.
	 */
	String musicURL, from;

	/**
	 * Playback position in milliseconds saved on pause; a value above zero makes play resume
	 * instead of preparing again, and stop or completion reset it to zero.
	 */
	int currentProgress = 0;
	boolean playFlag = false;
	private Handler mHandler;
	MediaPlayer audioPlayer;



	public FragPlayAudio(String musicPath) {

	}

	public FragPlayAudio(String urlLink, String from) {

		mHandler = new Handler();
		// Created here, before onCreateView, because the completion listener and the button
		// handlers registered there need the player.
		audioPlayer = new MediaPlayer();
		musicURL = urlLink;
		this.from = from;
		Log.d("inbox", "From Play Audio : " + musicURL);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The screen stays on while this fragment's view is shown.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		View rootView = inflater.inflate(R.layout.frag_play_audio, null, false);

		AdView mAdView = (AdView) rootView.findViewById(R.id.adMob1);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		mAdView.loadAd(adRequest);


		seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
		play = (Button) rootView.findViewById(R.id.startMusic);
		pause = (Button) rootView.findViewById(R.id.pauseMusic);
		stop = (Button) rootView.findViewById(R.id.stopMusic);
		pbMusic = (ProgressBar) rootView.findViewById(R.id.pb);

		// Only play starts enabled; the performClick at the end of onCreateView switches to pause
		// and stop at once.
		play.setEnabled(true);
		pause.setEnabled(false);
		stop.setEnabled(false);

		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play.setEnabled(false);
				pause.setEnabled(true);
				stop.setEnabled(true);

				// Zero means a first play or a play after stop or completion, so the source must
				// be prepared again and the spinner shows meanwhile.
				if (currentProgress > 0) {
					playAgain();
				} else {
					pbMusic.setVisibility(View.VISIBLE);
					prepareMusic(musicURL);
				}
			}
		});

		pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (audioPlayer != null && audioPlayer.isPlaying()) {
					play.setEnabled(true);
					pause.setEnabled(false);
					stop.setEnabled(true);

					currentProgress = audioPlayer.getCurrentPosition();
					audioPlayer.pause();
					// Ends the one-second seek bar refresh loop while paused.
					mHandler.removeCallbacksAndMessages(null);
				}


			}
		});

		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop is accepted while playing or while paused with a saved position.
				if (audioPlayer != null && (audioPlayer.isPlaying() || currentProgress > 0)) {
					play.setEnabled(true);
					pause.setEnabled(false);
					stop.setEnabled(false);

					currentProgress = 0;
					mHandler.removeCallbacksAndMessages(null);
					audioPlayer.stop();
					// Reset returns the player to idle, so the next play goes through prepareMusic
					// again.
					audioPlayer.reset();
				}

			}
		});


		audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				currentProgress = 0;
				playFlag = false;
				mHandler.removeCallbacksAndMessages(null);
				// Leaves only play enabled so the track can be started again from the beginning.
				deactivateBtns(play);
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The seek bar's maximum is the duration in milliseconds, so progress maps
				// straight to a seek position; dragging while paused only moves the bar.
				if (audioPlayer != null && audioPlayer.isPlaying()) {
					if (fromUser) {
						audioPlayer.seekTo(progress);
						Log.d("inbox", "Progress Changed");
					}
				}

			}
		});

		// Starts preparing the source as soon as the view is built.
		play.performClick();

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause removed the refresh runnable, so it is posted again only if the audio kept
		// playing.
		if (audioPlayer.isPlaying()) {
			playAgain();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		audioPlayer.release();
	}

	private void prepareMusic(final String musicPath) {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					// A failed or finished source is cleared first, so play can prepare again.
					audioPlayer.reset();
					if (from.equals("global")) {
						Log.d("inbox", "Preparing");

						audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						audioPlayer.setDataSource(musicPath);
						audioPlayer.prepare();
					} else if (from.equals("local")) {
						audioPlayer.setDataSource(musicPath);
						audioPlayer.prepare();
					}
					
					result = "DONE";
				} catch (Exception e) {
					Log.d("inbox", "Exception : " + e.getMessage());
					e.printStackTrace();
				}
				return result;
			}

			// A null result means preparation threw, so the spinner is hidden and only play stays
			// enabled.
			protected void onPostExecute(String param) {

				if (param != null) {
					Log.d("inbox", "Prepared");

					playAgain();
				} else {
					mHandler.removeCallbacksAndMessages(null);
					pbMusic.setVisibility(View.INVISIBLE);
					deactivateBtns(play);
					Toast.makeText(getActivity(), "Unable to play this file", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Calls start on the UI thread; a player that is already playing just continues, and each call
	 * posts its own refresh chain.
	 */
	private void playAgain() {

		// Starts playback and refreshes the seek bar every second
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (audioPlayer != null) {
					pbMusic.setVisibility(View.INVISIBLE);
					audioPlayer.start();
					// For a 180,000 ms track the bar's maximum becomes 180000 and its progress
					// follows the current position in milliseconds.
					seekBar.setMax(audioPlayer.getDuration());
					seekBar.setProgress(audioPlayer.getCurrentPosition());
				}

				// The runnable reposts itself until pause, stop, onPause, the end of the track or a
				// failed prepare remove all callbacks from mHandler.
				mHandler.postDelayed(this, 1000);
				Log.d("inbox", "Played  : " + audioPlayer.getCurrentPosition());
			}
		});
	}

	/**
	 * Disables all three buttons, then enables only the one passed in.
	 */
	private void deactivateBtns(Button btn) {
		play.setEnabled(false);
		pause.setEnabled(false);
		stop.setEnabled(false);
		btn.setEnabled(true);
	}
}
