/*
 * Turns a list of DPItems into download-progress rows, each showing name, status, a progress bar
 * and a cancel icon. setProgress changes the shared item list in place, and the bar shows the new
 * value when getView next reads it. Cancel passes the row's reference id to the system
 * DownloadManager.
 */
package com.map.musicdownloaderapp.downloadprogress;

import android.app.DownloadManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.lidev.music.MP3LyricsFinder.R;

public class DPAdapter extends BaseAdapter {

	List<DPItems> dpItems;
	Context context;

	public DPAdapter(List<DPItems> items, Context c) {
		this.dpItems = items;
		this.context = c;
	}

	public void setProgress(int position, long progress) {
		// Progress is stored as text, so 37 becomes "37", which getView later parses back.
		this.dpItems.get(position).setPercentDownloaded("" + progress);
	}

	@Override
	public int getCount() {
		return dpItems.size();
	}

	@Override
	public DPItems getItem(int position) {
		return dpItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DPItems currentItem = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.item_download_progress, null);
		TextView fileName = (TextView) row.findViewById(R.id.fileName);
		ProgressBar pb = (ProgressBar) row.findViewById(R.id.progressbar);
		final ImageView cancelButton = (ImageView)row.findViewById(R.id.btnCancel);
		
		// The reference id rides on the button as its tag and must be a numeric DownloadManager
		// id. A non-numeric tag makes parseLong throw, and the catch only prints it.
		cancelButton.setTag(currentItem.getFileRefID());
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownloadManager dManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
				try {
					dManager.remove(Long.parseLong(cancelButton.getTag().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		fileName.setText(currentItem.getFileName() + " : "
				+ currentItem.getFileDownloadStatus());
		// percentDownloaded must hold a number, and any fraction is cut off, so "42.7" sets the
		// bar to 42.
		pb.setProgress((int) Double.parseDouble(currentItem
				.getPercentDownloaded()));
		return row;
	}

}
