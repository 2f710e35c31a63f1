/*
 * Shows completed downloads as rows with a type icon, a name, and play and remove icons. getView
 * tags both icons with the file path but attaches no listeners itself. One MediaPlayer, owned by
 * the adapter, is reused by playSound for every path.
 */
package com.map.musicdownloaderapp.downloadscompleted;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.lidev.music.MP3LyricsFinder.R;

public class DCAdapter extends BaseAdapter {
	List<DCItems> dcItems;
	Context context;
	/**
	 * The adapter has a single player, so playSound on a new path replaces whatever was playing.
	 */
	MediaPlayer mediaPlayer;

	public DCAdapter(List<DCItems> dcItems, Context context) {
		super();
		this.dcItems = dcItems;
		this.context = context;
		mediaPlayer = new MediaPlayer();

	}

	@Override
	public int getCount() {
		return dcItems.size();
	}

	@Override
	public DCItems getItem(int position) {
		return dcItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DCItems currentItem = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.gallery_downloads_row, null,
				false);
		TextView fileName = (TextView) rowView.findViewById(R.id.musicItemname);
		ImageView fileIcon = (ImageView) rowView
				.findViewById(R.id.musicItemIcon);
		ImageView fileplay = (ImageView) rowView
				.findViewById(R.id.musicItemPlay);
		ImageView fileDelete = (ImageView) rowView
				.findViewById(R.id.musicItemRemove);

		String fileType = currentItem.getFileType();
		// getFileType must not be null. Any value other than "audio" or "video" leaves the icon
		// without a background.
		if (fileType.equals("audio")) {
			fileIcon.setBackgroundResource(R.drawable.gallery_audio);
		} else if (fileType.equals("video")) {
			fileIcon.setBackgroundResource(R.drawable.gallery_video);
		}

		fileName.setText(currentItem.getFileName());

		fileplay.setTag(currentItem.getFilePath());

		fileDelete.setTag(currentItem.getFilePath());

		return rowView;
	}

	public void playSound(String path) {

		try {

			// MediaPlayer accepts setDataSource only while idle, so the last path is cleared first.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			// prepare runs synchronously, so a slow source blocks the calling thread. Any failure
			// is only printed, and nothing plays.
			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
