/*
 * Adapter for a local file browser list. Folders show a folder icon and no checkbox; files show a
 * generic icon and a checkbox that is ticked when their absolute path is in selectedPaths.
 */
package com.belterix.mail_2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件列表：文件夹/文件图标、名称，已选中的文件打勾
 */
public class NativefileExpAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<File> files;
	private ArrayList<String> selectedPaths;// 已选文件的绝对路径

	public NativefileExpAdapter(Context context, List<File> files, ArrayList<String> selectedPaths) {
		this.inflater = LayoutInflater.from(context);
		this.files = files;
		// The caller's lists are stored by reference, so changes to them show up after
		// notifyDataSetChanged.
		this.selectedPaths = selectedPaths;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public File getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nativefile_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.nativefile_item_icon);
		TextView name = (TextView) convertView.findViewById(R.id.nativefile_item_name);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.nativefile_item_check);
		File file = files.get(position);
		name.setText(file.getName());
		// Visibility and checked state are set on every bind because a recycled row keeps the
		// previous file's state.
		if (file.isDirectory()) {
			icon.setImageResource(R.drawable.nativefile_icon_folder);
			check.setVisibility(View.GONE);
		} else {
			icon.setImageResource(R.drawable.filelook_icon_unknow);
			check.setVisibility(View.VISIBLE);
			// Selection is matched by absolute path, so selectedPaths must hold absolute paths.
			check.setChecked(selectedPaths.contains(file.getAbsolutePath()));
		}
		return convertView;
	}
}
