/*
 * Shows local video files from a list of paths, each row giving the file name and a thumbnail.
 * getView reuses a recycled row when there is one, looks up its two views, and shows the text
 * after the last slash of the path. The thumbnail is made from the file on every bind.
 */
package com.belterix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.R;

import java.util.List;

public class BendiVideoAdapter extends BaseAdapter {

	private List<String> lstFile;
	private Context context;
	private LayoutInflater inflater;

	public BendiVideoAdapter(Context context, List<String> lstFile) {
		this.context = context;
		this.lstFile = lstFile;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return lstFile.size();
	}

	@Override
	public Object getItem(int position) {
		return lstFile.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			v = inflater.inflate(R.layout.bendi_video_list_item, null);
		} else {
			v = convertView;
		}
		TextView bendi_video_gridItem_filename = (TextView) v
				.findViewById(R.id.bendi_video_gridItem_filename);
		ImageView bendi_video_gridItem_img = (ImageView) v
				.findViewById(R.id.bendi_video_gridItem_img);
		String s = lstFile.get(position);
		// For example, "/sdcard/v/a.mp4" shows "a.mp4"; a path with no slash gives lastIndexOf -1,
		// so the whole string is shown.
		bendi_video_gridItem_filename.setText(s.substring(s.lastIndexOf("/") + 1, s.length()));
		// The thumbnail is made on the calling thread at each bind; if it is null, the image is
		// cleared.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(s, 3);
		bendi_video_gridItem_img.setImageBitmap(bitmap);
		return v;
	}
}
