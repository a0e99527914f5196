/*
 * Shows a grid of images that the user can select and unselect, keeping a running count, a running
 * byte total and a map of the chosen paths. Thumbnails load through a BitmapCache whose callback
 * draws only while the view's tag still names that image. Each tap checks the adapter's totals
 * plus the values in BitmapDto against limit and BitmapDto.maxsize; a refusal sends message 0
 * (count) or 1 (size) to the handler, and an accepted change is reported through TextCallback.
 */
package com.belterix.mail_2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.mail_2.info.ImageDto;
import com.belterix.mail_2.request.BitmapCache;
import com.belterix.mail_2.request.BitmapDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagechooseAdapter extends BaseAdapter {

	private Context context;
	private List<ImageDto> dataList;
	private TextCallback textcallback = null;// 持有接口变量，用于存储外部变量
	private Map<String, String> map = new HashMap<String, String>();// 存放所有已选中的路径
	private int selectTotal = 0;// 当前已选条数
	private long selectSize = 0;// 当前总大小
	private int limit = 10;// 界面控制最多可选中的图片数
	private Handler mHandler;// 大于限制选择数量或大小时发送msg
	private BitmapCache cache;

	/**
	 * Views are recycled, so a load can finish after its view was rebound; comparing the first
	 * extra parameter with the tag set in getView drops such stale bitmaps.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	public ImagechooseAdapter(Context context, List<ImageDto> dataList,
			Handler mHandler) {
		super();
		this.context = context;
		// A null list becomes an empty one so getCount and getItem can run.
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<ImageDto>();
		}
		cache = new BitmapCache();
		this.mHandler = mHandler;
	}

	// 向外部提供获取选中条数访问方法
	public int getSelectTotal() {
		return selectTotal;
	}

	// 返回已选中的
	public Map<String, String> getMap() {
		// The live map, keyed and valued by image path, so callers see later toggles.
		return map;
	}

	// 向外部提供设置选中条数访问方法
	public void setSelectTotal(int selectTotal) {
		// Changes only the count; selectSize and the map keep their values.
		this.selectTotal = selectTotal;
	}

	// 向外部提供的访问方法，外部可以通过该方法来设置自己的回调函数
	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public interface TextCallback {
		public void onListen(int selectTotals, long size);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context,
					R.layout.imagechoose_item_layout, null);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.imagechoose_item_image);
			holder.text = (TextView) convertView
					.findViewById(R.id.imagechoose_item__text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageDto item = dataList.get(position);
		// Set before displayBmp so the callback can match it against the finished image.
		holder.iv.setTag(item.getImagePath());
		cache.displayBmp(holder.iv, item.getThumbnailPath(),
				item.getImagePath(), callback, context);
		// Selection is stored on the ImageDto, so a recycled row shows the mark of the item now
		// bound to it.
		if (item.isSelected()) {
			holder.text
					.setBackgroundResource(R.drawable.bg_choosed_uploadattachment);
		} else {
			holder.text.setBackgroundColor(0);
		}

		final Holder holder1 = holder;
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String path = dataList.get(position).getImagePath();

				// This test and the else-if below are exact complements, so every tap takes one of
				// the two branches.
				if ((selectTotal + BitmapDto.count) < limit
						&& (selectSize + BitmapDto.size) < BitmapDto.maxsize) {
					if (!item.isSelected()
							&& (selectSize + BitmapDto.size + Long.parseLong(item.getImageSize())) > BitmapDto.maxsize) {// 大于限制大小
						Message msg = Message.obtain(mHandler);
						msg.what = 1;
						msg.sendToTarget();
						return;
					}
					item.setSelected(!item.isSelected());
					if (item.isSelected()) {
						holder1.text
								.setBackgroundResource(R.drawable.bg_choosed_uploadattachment);
						selectTotal++;
						// getImageSize must hold a decimal number, or Long.parseLong throws
						// NumberFormatException.
						selectSize += Long.parseLong(item.getImageSize());
						if (textcallback != null)
							textcallback.onListen(selectTotal, selectSize);
						map.put(path, path);
					} else if (!item.isSelected()) {
						holder1.text.setBackgroundColor(0);
						selectTotal--;
						selectSize -= Long.parseLong(item.getImageSize());

						if (textcallback != null)
							textcallback.onListen(selectTotal, selectSize);
						map.remove(path);
					}
				} else if ((selectTotal + BitmapDto.count) >= limit
						|| (selectSize + BitmapDto.size) >= BitmapDto.maxsize) {
					if (item.isSelected()) {
						// The item is selected here, so this sets it to false.
						item.setSelected(!item.isSelected() ? true : false);
						holder1.text.setBackgroundColor(0);
						selectTotal--;
						selectSize -= Long.parseLong(item.getImageSize());
						if (textcallback != null)
							textcallback.onListen(selectTotal, selectSize);
						map.remove(path);
					} else {
						// The count is checked first, so when both limits are reached only message
						// 0 is sent.
						if ((selectTotal + BitmapDto.count) >= limit) {// 大于限制数
							Message msg = Message.obtain(mHandler);
							msg.what = 0;
							msg.sendToTarget();
						} else if ((selectSize + BitmapDto.size) >= BitmapDto.maxsize) {// 大于限制大小
							Message msg = Message.obtain(mHandler);
							msg.what = 1;
							msg.sendToTarget();
						}
					}
				}
			}
		});
		return convertView;
	}

	class Holder {
		private ImageView iv;
		private TextView text;
	}

}
