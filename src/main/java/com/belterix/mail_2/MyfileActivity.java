/*
 * Lists every regular file found recursively under the app's per-account download folder and lets
 * the user tick files to attach, up to ten in total and within BitmapDto.maxsize bytes once added
 * to what BitmapDto already holds. The selection lives in mSelectedFiles (absolute paths) and size
 * (their summed length), and the list adapter shares that same path list. Each tap goes through
 * open, which toggles one path and refreshes the button and the list. The complete button folds
 * the picks into the BitmapDto totals and returns the paths under "list_data"; back and cancel
 * clear the picks and finish without setting a result.
 */
package com.belterix.mail_2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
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
import com.belterix.util.CommonUtils;
import com.belterix.util.FileUtils;
import com.belterix.util.IMToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MyfileActivity.java
 * @Function: 本地文件管理控制
 * 
 */
public class MyfileActivity extends BaseActivity {

	private TextView mNoTextView;
	private ListView mListView;
	private NativefileExpAdapter adapter;
	private List<File> mfiles = new ArrayList<File>();

	private Button mcompleteButton;
	private ArrayList<String> mSelectedFiles = new ArrayList<String>();
	private String mSDCardPath;
	private TextView app_back_title, app_title_titleName, headview_right_text;
	private LinearLayout app_back_lin;
	private boolean isChooseAll = false;// 当前是否全选
	/**
	 * When true, open only removes paths that are already selected and never adds any, which the
	 * select-all toggle uses to deselect everything in one pass.
	 */
	private boolean iscanle = false;
	/**
	 * Sum of the lengths of the files in mSelectedFiles, in bytes; open keeps it in step with each
	 * add and remove.
	 */
	private long size = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myfile_main_layout);

		// The folder is the storage root plus "belterix/" plus the account's own id; getAllFiles
		// fills mfiles here, before init builds the adapter over that same list.
		mSDCardPath = new FileUtils().getSDCardRoot() + "belterix/" + CommonUtils.getInstance(context).getOwnId();
		File file = new File(mSDCardPath);
		getAllFiles(file);
		init();
	}

	private void init() {
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.my_download_files);

		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel1);

		headview_right_text = (TextView) findViewById(R.id.headview_right_text);
		headview_right_text.setVisibility(View.GONE);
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
				// Turning select-all off sets iscanle so the loop below can only deselect; turning
				// it on first clears the picks and size, so the loop adds files in list order
				// until open's count or size limit stops it.
				if (isChooseAll) {
					iscanle = true;
					isChooseAll = false;
					headview_right_text.setText(R.string.app_choose_all);
				} else {
					mSelectedFiles.clear();
					size = 0;
					isChooseAll = true;
					headview_right_text.setText(R.string.app_unchoose_all);
				}
				for (File f : mfiles) {
					open(f);
				}
				// Reset so that later single taps can select again.
				iscanle = false;
			}
		});

		mListView = (ListView) findViewById(R.id.nativefile_main_list);
		mNoTextView = (TextView) findViewById(R.id.nativefile_main_nofile);
		mcompleteButton = (Button) findViewById(R.id.nativefile_main_bt);
		mcompleteButton.setText(String.format(getString(R.string.mail_upload_file_size), BitmapDto.count));
		mcompleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The totals are only committed here; cancelling leaves BitmapDto unchanged.
				BitmapDto.count += mSelectedFiles.size();
				BitmapDto.size += size;
				setResultData();
			}
		});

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
				// The header flips to unselect-all once nothing more can be added or every listed
				// file is picked; for example, with BitmapDto.count at 7 and 3 picks, 7 + 3 = 10
				// is not below 10.
				if (BitmapDto.count + mSelectedFiles.size() < 10 && mSelectedFiles.size() < mfiles.size()) {
					isChooseAll = false;
					headview_right_text.setText(R.string.app_choose_all);
				} else {
					isChooseAll = true;
					headview_right_text.setText(R.string.app_unchoose_all);
				}
			}

		});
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
	 * Depth-first walk that collects files only, not folders; listFiles returns null for a missing
	 * or unreadable folder, which is skipped, so a missing download folder leaves the list empty.
	 */
	private void getAllFiles(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllFiles(f);
				} else {
					mfiles.add(f);
				}
			}
		}
	}

	private void open(File file) {
		try {
			// A second tap on a picked file unselects it and subtracts its length.
			if (mSelectedFiles.contains(file.getAbsolutePath())) { // 已经被选中
				size -= file.length();
				mSelectedFiles.remove(file.getAbsolutePath());
				mcompleteButton.setText(String.format(getString(R.string.mail_upload_file_size), BitmapDto.count
						+ mSelectedFiles.size()));
			} else { // 未被选中
				if (iscanle != true) {
					// Both limits are tested against the totals before this file's length is
					// added, so an accepted file can take size past maxsize: with maxsize 10 MB
					// and 9 MB held, a 5 MB file is still taken. When both limits fail, the count
					// toast is the one shown.
					if (BitmapDto.count + mSelectedFiles.size() < 10 && BitmapDto.size + size < BitmapDto.maxsize) {
						size += file.length();
						mSelectedFiles.add(file.getAbsolutePath());
						mcompleteButton.setText(String.format(getString(R.string.mail_upload_file_size), BitmapDto.count
								+ mSelectedFiles.size()));
					} else if (BitmapDto.count + mSelectedFiles.size() >= 10) {
						IMToast.getInstance(this).showToast(R.string.mail_upload_pictures_alert);
					} else if (BitmapDto.size + size >= BitmapDto.maxsize) {
						IMToast.getInstance(this).showToast(R.string.mail_upload_pictures_alert2);
					}
				}

			}
			// The adapter shares mSelectedFiles, so this redraw shows the new check state.
			adapter.notifyDataSetChanged();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeydown = false;

		// Back discards the picks without touching BitmapDto or setting a result.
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
