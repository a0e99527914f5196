/*
 * Browses external storage as a folder tree and lets the user pick files to attach, with the same
 * ten-file and BitmapDto.maxsize limits. checkEnvironment finds the browsing root, init builds the
 * views and the shared mfiles and mSelectedFiles lists, and initData opens the root; that order
 * matters because open needs both the root path and the adapter. open either toggles a file's
 * selection or replaces the list with a folder's sorted contents, and BackWard climbs one level at
 * a time until it reaches the root. Picks survive moves between folders, and the complete button
 * adds them to the BitmapDto totals and returns their paths under "list_data".
 */
package com.belterix.mail_2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.mail_2.adapter.NativefileExpAdapter;
import com.belterix.mail_2.request.BitmapDto;
import com.belterix.util.CollectionUtil;
import com.belterix.util.IMToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * @ClassName: NativefileActivity.java
 * @Function: 本地文件管理控制
 * 
 */
public class NativefileActivity extends BaseActivity {

	private TextView mNoTextView;
	private ListView mListView;
	private NativefileExpAdapter adapter;
	private List<File> mfiles = null;

	private Button mcompleteButton;
	private TextView mTitle;
	private ArrayList<String> mSelectedFiles = null;
	private String mSDCardPath = null;
	/**
	 * Folder currently listed; BackWard and the title both read it.
	 */
	private File mCurrentPathFile = null;
	private TextView app_back_title, app_title_titleName,headview_right_text;
	private LinearLayout app_back_lin;
	/**
	 * Byte total of the picked files, added to BitmapDto.size on completion.
	 */
	private long size = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nativefile_main_layout);
		checkEnvironment();
		init();
		initData();
	}

	private void initData() {
		File file = null;
		// mSDCardPath stays null when storage isn't mounted or no root is found, and then the list
		// stays empty.
		if (mSDCardPath != null) {
			file = new File(mSDCardPath);
		}

		if (file != null) { // 进入默认目录
			open(file);
		}
	}

	private void init() {
		
		app_back_lin=(LinearLayout)findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.mail_nativefile_select_file);

		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel1);
		
		headview_right_text=(TextView)findViewById(R.id.headview_right_text);
		// Empty at the root; open switches it to the back label inside subfolders, and a tap on it
		// calls BackWard.
		headview_right_text.setText("");
		headview_right_text.setClickable(true);
		app_back_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedFiles.clear();
				finish();
			}
		});
		headview_right_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				BackWard();
				
			}
		});
		
		mTitle = (TextView) findViewById(R.id.nativefile_main_title);
		
		mListView = (ListView) findViewById(R.id.nativefile_main_list);
		mNoTextView = (TextView) findViewById(R.id.nativefile_main_nofile);
		mcompleteButton = (Button) findViewById(R.id.nativefile_main_bt);
		mcompleteButton.setText(String.format(getString(R.string.mail_upload_file_size),BitmapDto.count));
		mcompleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BitmapDto.count+=mSelectedFiles.size();
				BitmapDto.size+=size;
				setResultData();
			}
		});

		// Created here, after checkEnvironment and before initData, because open adds to mfiles
		// and reads mSelectedFiles through the adapter.
		mfiles = new ArrayList<File>();
		mSelectedFiles = new ArrayList<String>();
		adapter = new NativefileExpAdapter(this, mfiles, mSelectedFiles);
		mListView.setAdapter(adapter);
		mListView.setEmptyView(mNoTextView);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				File mselectedFile = adapter.getItem(position);
				if (mselectedFile != null) {
					open(mselectedFile);
				}

			}

		});
	}

	/**
	 * Does nothing at the root or before any folder is open, so browsing never climbs above
	 * mSDCardPath.
	 */
	public void BackWard() {
		if (mSDCardPath != null && mCurrentPathFile != null
				&& !mSDCardPath.equals(mCurrentPathFile.getAbsolutePath())) {
			open(mCurrentPathFile.getParentFile());
		}
	}

	private void open(File file) {
		// Missing or unreadable targets are ignored without any message.
		if (file != null && file.exists() && file.canRead()) {
			if (file.isFile()) {
				try {
					if (mSelectedFiles.contains(file.getAbsolutePath())) { // 已经被选中
						size-=file.length();
						mSelectedFiles.remove(file.getAbsolutePath());
						mcompleteButton.setText(String.format(getString(R.string.mail_upload_file_size), BitmapDto.count+mSelectedFiles.size()));
					} else { // 未被选中
						// Allows ten files across BitmapDto.count and the current picks, and a
						// byte total below maxsize before this file is added; a refused file shows
						// a toast for whichever limit is hit, with the count checked first.
						if(BitmapDto.count+mSelectedFiles.size() < 10 && BitmapDto.size+size < BitmapDto.maxsize){
							size+=file.length();
							mSelectedFiles.add(file.getAbsolutePath());
							mcompleteButton.setText(String.format(getString(R.string.mail_upload_file_size), BitmapDto.count+mSelectedFiles.size()));
						}else if(BitmapDto.count+mSelectedFiles.size() >= 10){
							IMToast.getInstance(this).showToast(R.string.mail_upload_pictures_alert);
						}else if(BitmapDto.size+size >= BitmapDto.maxsize){
							IMToast.getInstance(this).showToast(R.string.mail_upload_pictures_alert2);
						}
					}
					adapter.notifyDataSetChanged();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (file.isDirectory()) {
				if (mSDCardPath.equals(file.getAbsolutePath())) {
					headview_right_text.setText("");
				} else {
					headview_right_text.setText(R.string.mail_nativefile_back);
				}
				// Only the visible list is cleared; mSelectedFiles keeps picks made in other
				// folders.
				deleteAllItems();

				mCurrentPathFile = file;
				mTitle.setText(mCurrentPathFile.getAbsolutePath());
				File[] files = file.listFiles();

				// listFiles may return null or an empty array; either way the cleared list stays
				// empty and the empty view shows.
				if (!CollectionUtil.isEmpty(files)) {

				   
					Arrays.sort(files, new FileComparator());
					for (File f : files) {
						// Hidden and unreadable entries are left out of the listing.
						if (!f.isHidden() && f.canRead()) {
							addItem(f);// 设置File进adapter
						}
					}
				}
			}
		}
	}

	/**
	 * Puts folders before files and otherwise orders by lower-cased name, so "b.txt" follows
	 * "A.txt"; only the sign of ±1000 matters to the sort.
	 */
	public class FileComparator implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {

			return file1.isDirectory() && !file2.isDirectory() ? -1000
					: !file1.isDirectory() && file2.isDirectory() ? 1000
							: file1.getName().toLowerCase()
									.compareTo(file2.getName().toLowerCase());
		}
	}

	private void addItem(File file) {
		mfiles.add(file);
		adapter.notifyDataSetChanged();
	}

	private void deleteAllItems() {
		mfiles.clear();
		adapter.notifyDataSetChanged();
	}

	private void setResultData() {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putStringArrayList("list_data", mSelectedFiles);
		intent.putExtras(mBundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 检查外部存储设备状态
	 */
	private void checkEnvironment() {
		File file;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			file = Environment.getExternalStorageDirectory();
			File parent;
			// Walks up from the external storage directory to the first ancestor whose path ends
			// in "storage": /storage/emulated/0 gives parent /storage/emulated, which fails, then
			// /storage, which becomes the root. Reaching the top of the filesystem without a match
			// leaves mSDCardPath null.
			while (true) {
				if (file == null || file.getParentFile() == null) {
					return;
				}
				parent = file.getParentFile();
				if (parent.getAbsolutePath().endsWith("storage")) {
					mSDCardPath = parent.getAbsolutePath();
					return;
				} else {
					file = parent;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeydown = false;

		// Back discards the picks without a result and leaves BitmapDto untouched.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mSelectedFiles.clear();
			this.finish();
			isKeydown = true;
		} else {
			isKeydown = super.onKeyDown(keyCode, event);
		}

		return isKeydown;
	}
}
