/*
 * Shows one page of an emoticon picker from two parallel arrays of codes and asset icon paths. The
 * constructor copies up to 14 entries starting at page × 14 and always adds a delete entry at the
 * end. getItem returns the code, and getView decodes the matching icon from the app assets each
 * time a cell is bound.
 */
package com.belterix.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belterix.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BQAdapter extends BaseAdapter {
    private Context context;
    private String[] bq;
    private String[] bqIcon;
    private LayoutInflater inflater;
	private List<String> bqList = new ArrayList<String>();
	private List<String> bqIconList = new ArrayList<String>();
	/**
	 * The number of emoticons per page, not counting the delete entry.
	 */
	private final int PAGE_SIZE = 14;

	public BQAdapter(Context context, int page, String[] bq, String[] bqIcon) {
		this.context = context;
		this.bq = bq;
		this.bqIcon = bqIcon;
		inflater = LayoutInflater.from(context);

		// For example, page 1 covers indices 14 to 27, and the last page stops at the end of bq.
		// bqIcon must be at least as long as bq.
		int j = page * PAGE_SIZE;
		for (int i = j; i < this.bq.length && i < j + PAGE_SIZE; i++) {
			bqList.add(this.bq[i]);
			bqIconList.add(this.bqIcon[i]);
		}
		// The delete entry is always added, so a page has up to 15 cells, and a page past the end
		// still has 1.
		bqIconList.add("delete.png");
		bqList.add("(delete)");
	}

	@Override
	public int getCount() {
		return bqList.size();
	}

	@Override
	public Object getItem(int position) {
		return bqList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.biaoqing_icon, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.bq_icon);
		// The bitmap is decoded from the assets on every bind, with no caching between calls.
		Bitmap btm = getImageView(bqIconList.get(position));
		icon.setImageBitmap(btm);
		return convertView;
	}

    /**
     * Returns null when the asset cannot be opened or decoded, which leaves the cell's image
     * empty.
     */
    public Bitmap getImageView (String path) {
    	Bitmap bitmap = null;
    	AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(path);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return bitmap;
    }
}
