/*
 * Shows the downloads that are still running by reading stored download reference ids from the
 * local database and polling the system DownloadManager for each one. onCreateView loads the
 * banner and interstitial ads, schedules the interstitial to show five seconds later, and starts a
 * background ProgressTask when the database returns a cursor. Every 500 ms the task rebuilds a
 * DPItems list from the entries that getDownloadProgress reports as running and unfinished, then
 * sets a fresh DPAdapter on the ListView on the UI thread. The shared flag keeps that loop alive
 * until onPause, through stopProgressThread, clears it and cancels the task.
 */
package com.map.musicdownloaderapp;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.map.musicdownloaderapp.database.DBHelper;
import com.map.musicdownloaderapp.downloadprogress.DPAdapter;
import com.map.musicdownloaderapp.downloadprogress.DPItems;

import java.util.ArrayList;
import java.util.List;

import net.lidev.music.MP3LyricsFinder.R;

public class FragMyDownloads  extends Fragment {


	/**
	 * Replaced on every poll pass; invalidateMyActivity works on whichever adapter was set last.
	 */
	DPAdapter dpAdapter;
	ListView downloadList;
	View rootView;
	private ProgressTask progressTask;
	/**
	 * Read by the background loop and written from the UI thread, so clearing it here is how
	 * polling is stopped.
	 */
	private boolean flag = true;
	/**
	 * A new list is created on every pass, so the adapter built on the UI thread never sees a list
	 * that is still being filled.
	 */
	List<DPItems> items;
	DownloadManager manager;
	AlertDialog.Builder builder;
	InterstitialAd interstitial;
	AdRequest adRequest;


	public FragMyDownloads() {
		// Required empty public constructor
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_downloads, container, false);
		AdView mAdView = (AdView) rootView.findViewById(R.id.adMob1);
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		mAdView.loadAd(adRequest);

		interstitial = new InterstitialAd(rootView.getContext());
		interstitial.setAdUnitId(getString(R.string.InterstitialUnitId));
		interstitial.loadAd(adRequest);

		// Show the interstitial after a short delay
		SplashHandler mHandler = new SplashHandler();
		Message msg = new Message();
		msg.what = 0;
		// The handler ignores what and always shows the interstitial, so this only sets the
		// five-second delay.
		mHandler.sendMessageDelayed(msg, 5000);

		manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

		downloadList = (ListView) rootView.findViewById(R.id.downloadList);

		DBHelper db = new DBHelper(getActivity());
		// The cursor is handed to ProgressTask, which keeps it open across passes and closes it
		// when the loop ends.
		Cursor dbCursor = db.getDownloadDetails();
		if (dbCursor == null) {
			Log.d("inbox", " No Data Available");
		} else {
			Log.d("inbox", " Data Available");

			progressTask = new ProgressTask(dbCursor);
			progressTask.execute();
		}
		return rootView;
	}

	/**
	 * Owns the database cursor and re-reads it on every pass instead of querying again, so only
	 * rows present at creation are polled.
	 */
	class ProgressTask extends AsyncTask<Void, Void, Void> {

		Cursor dbData;
		public ProgressTask(Cursor dbCursor) {
			dbData = dbCursor;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			while (flag) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// With no stored downloads the loop simply sleeps again until flag is cleared.
				if (dbData.getCount() > 0) {
					items = new ArrayList<DPItems>();

					// Rewinds the same cursor on each pass so every stored id is checked again.
					dbData.moveToFirst();
					do {

						String refID = dbData.getString(dbData.getColumnIndex("refrenceid"));
						// The stored id must parse as a long to be used as a DownloadManager id.
						String[] filesInfo = getDownloadProgress(Long.parseLong(refID));

						// Downloads that are finished, not running or unknown are left out of this
						// pass's list.
						if (filesInfo == null) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
								}
							});
						} else {
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									downloadList.setVisibility(View.VISIBLE);
								}
							});
							DPItems dpItems = new DPItems();
							// Array order from getDownloadProgress is title at 0, status text at 1
							// and percentage at 2.
							dpItems.setFileName(filesInfo[0]);
							dpItems.setPercentDownloaded(filesInfo[2]);
							dpItems.setFileDownloadStatus(filesInfo[1]);
							dpItems.setFileRefID(refID);

							items.add(dpItems);
						}
					} while (dbData.moveToNext());

					// A final reference is needed by the anonymous runnable, and items is
					// reassigned on the next pass.
					final List<DPItems> passItems = items;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dpAdapter = new DPAdapter(passItems, getActivity());
							downloadList.setAdapter(dpAdapter);
							invalidateMyActivity();
						}
					});
				}
			}

			// Reached only once flag is false; the cursor is closed here and never reused.
			flag = false;
			dbData.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns title, status text and percentage only for a running download below 100 percent;
	 * every other case returns null. For example, 2,500,000 of 10,000,000 bytes gives (2500000 /
	 * 10000000) * 100 = 25.0, returned as "25.0".
	 */
	public String[] getDownloadProgress(long downloadRefId) {

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadRefId);
		Cursor c = manager.query(query);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			double bytes_downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			double bytes_total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			double dl_progress = (bytes_downloaded / bytes_total) * 100d;

			// A total below one byte, such as an unknown size, is treated like a completed
			// download, which also avoids showing a division by zero.
			if (dl_progress >= 100 || bytes_total < 1) {
				c.close();
				return null;
			} else {
				String fileTitle = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
				String downloadStatus = checkStatus(c);
				String[] info = { fileTitle, downloadStatus, dl_progress + "" };
				c.close();
				// Pending, failed, successful and unmapped statuses fall through and return null.
				if (downloadStatus.equals("Running")) {
					return info;
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return null;
	}

	/*Method to map DownloadManager status codes to display text*/
	private String checkStatus(Cursor c) {
		// Statuses outside the four listed, such as paused, map to an empty string.
		int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
		int status = c.getInt(columnIndex);
		String statusText = "";
		switch (status) {
		case DownloadManager.STATUS_FAILED:
			statusText = "Failed";
			break;
		case DownloadManager.STATUS_PENDING:
			statusText = "Pending";
			break;
		case DownloadManager.STATUS_RUNNING:
			statusText = "Running";
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			statusText = "Successful";
			break;
		}
		return statusText;
	}

	public void stopProgressThread() {
		// progressTask is null when there was nothing to poll. Leaving before the first 500 ms
		// refresh must stop the loop too, or it holds AsyncTask's serial executor for good.
		if (progressTask != null) {
			flag = false;
			// Cancelling with interruption wakes the loop from its 500 ms sleep so it can see the
			// cleared flag.
			progressTask.cancel(true);
		}
	}
	/**
	 * Runs on the UI thread right after a new adapter is set, and hides the list when no running
	 * download was found.
	 */
	public void invalidateMyActivity() {

		dpAdapter.notifyDataSetChanged();
		downloadList.invalidate();
		downloadList.invalidateViews();

		if(downloadList.getCount() < 1) {

			downloadList.setVisibility(View.GONE);
			Log.d("inbox", "List view Gone");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Polling stops whenever the fragment is paused; a new task is started only when
		// onCreateView runs again.
		stopProgressThread();
	}

	private class SplashHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The handler is created on the main thread in onCreateView, so show is called on the
			// UI thread.
			interstitial.show();
		}
	}

}
