/*
 * Base for the document list adapters: it keeps the context and a layout inflater built from it
 * once, and maps a file extension to the icon drawable a row shows.
 */
package com.belterix.mydocument.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.belterix.R;

public abstract class DocumentBaseAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;

	public DocumentBaseAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Compares the extension case-insensitively against fixed groups, so "PNG" and "png" both give
	 * the image icon; the extension is passed without its dot.
	 */
	protected int getTypeDrawableId(String type) {
		if ("bmp".equalsIgnoreCase(type) || "jpg".equalsIgnoreCase(type)
				|| "png".equalsIgnoreCase(type)) {
			return R.drawable.filelook_icon_jpg;
		} else if ("ppt".equalsIgnoreCase(type) || "pptx".equalsIgnoreCase(type)) {
			return R.drawable.filelook_icon_ppt;
		} else if ("xls".equalsIgnoreCase(type) || "xlsx".equalsIgnoreCase(type)) {
			return R.drawable.filelook_icon_xls;
		} else if ("txt".equalsIgnoreCase(type)) {
			return R.drawable.filelook_icon_txt;
		} else if ("apk".equalsIgnoreCase(type)) {
			return R.drawable.filelook_icon_apk;
		} else if ("docx".equalsIgnoreCase(type) || "doc".equalsIgnoreCase(type)) {
			return R.drawable.filelook_icon_doc;
		} else if ("mp3".equalsIgnoreCase(type)) {
			return R.drawable.filelook_icon_mp3;
		} else if ("mp4".equalsIgnoreCase(type) || "avi".equalsIgnoreCase(type)) {
			return R.drawable.filelook_icon_video;
		} else if ("rar".equalsIgnoreCase(type) || "zip".equalsIgnoreCase(type)) {
			return R.drawable.filelook_icon_zip;
		} else if ("pdf".equalsIgnoreCase(type)) {
			return R.drawable.filelook_icon_pdf;
		}

		// Any extension not listed, including null, falls through to the unknown-file icon,
		// because equalsIgnoreCase on a literal returns false for null.
		return R.drawable.filelook_icon_unknow;
	}

}
