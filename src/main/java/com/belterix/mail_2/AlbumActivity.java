/*
 * Image picker grid that lists every image file in the media store, newest first, with
 * ImagechooseAdapter tracking the selection. The adapter reports the selection count and total
 * size through TextCallback, which updates the complete button label. It posts message 0 or 1 to
 * the handler when a limit is hit. On completion the chosen paths go into BitmapDto.drr, count and
 * size are added to BitmapDto's totals, and RESULT_OK is returned.
 */
package com.belterix.mail_2;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.mail_2.adapter.ImagechooseAdapter;
import com.belterix.mail_2.info.ImageDto;
import com.belterix.mail_2.request.BitmapDto;
import com.belterix.util.IMToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：选中的图片路径放入BitmapDto.drr，并计入BitmapDto.count/size
 */
public class AlbumActivity extends BaseActivity {

	private ImagechooseAdapter adapter;
	private Button album_bt_complete;
	private long size = 0;// 已选图片总大小

	/** 0 超过数量限制 1 超过大小限制 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert);
			} else if (msg.what == 1) {
				IMToast.getInstance(context).showToast(R.string.mail_upload_pictures_alert2);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_main_layout);
		// 上次选择的路径不再带回
		BitmapDto.drr.clear();
		((TextView) findViewById(R.id.headview_title_text)).setText(R.string.album_title);

		findViewById(R.id.headview_back_lin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		album_bt_complete = (Button) findViewById(R.id.album_bt_complete);
		// The label starts from images already counted in BitmapDto.count. drr is emptied on
		// entry, but count and size are not.
		album_bt_complete.setText(String.format(getString(R.string.mail_upload_file_size), BitmapDto.count));
		album_bt_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paths are the adapter map's values. count and size are added to, not replaced,
				// so they include earlier selections while drr holds only this visit's paths.
				BitmapDto.drr.addAll(adapter.getMap().values());
				BitmapDto.count += adapter.getSelectTotal();
				BitmapDto.size += size;
				setResult(RESULT_OK);
				finish();
			}
		});

		GridView gridView = (GridView) findViewById(R.id.album_gridview);
		gridView.setEmptyView(findViewById(R.id.album_tv_nodata));
		adapter = new ImagechooseAdapter(this, getImages(), handler);
		adapter.setTextCallback(new ImagechooseAdapter.TextCallback() {
			@Override
			public void onListen(int selectTotals, long selectSize) {
				// size tracks the adapter's running total so the complete button can add it. The
				// label shows earlier images plus the current selection.
				size = selectSize;
				album_bt_complete.setText(String.format(getString(R.string.mail_upload_file_size), BitmapDto.count + selectTotals));
			}
		});
		gridView.setAdapter(adapter);
	}

	/** 从媒体库读取所有图片，最新的在前 */
	private List<ImageDto> getImages() {
		List<ImageDto> list = new ArrayList<ImageDto>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves the list empty, which shows the empty view.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				File file = new File(cursor.getString(0));
				// Rows whose path is not an existing file are skipped. The size is passed as the
				// file length in bytes, as a string.
				if (file.isFile()) {
					list.add(new ImageDto(file.getAbsolutePath(), null, String.valueOf(file.length())));
				}
			}
			cursor.close();
		}
		return list;
	}
}
