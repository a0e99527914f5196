/*
 * Binds a list of AttachmentFile entries to rows showing the file name, a readable size, an icon
 * chosen from the name's extension and a remove button. setList swaps the list and redraws it.
 * Rows are recycled through a ViewHolder kept as the view tag. Tapping remove does not touch the
 * list here: it sends message code 14 with the row position in arg1 to the constructor's handler,
 * which has to act on it.
 */
package com.belterix.mail_2.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.mail_2.info.AttachmentFile;

import java.util.ArrayList;

public class AddAttachmentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, so changes the caller makes to this list appear after the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<AttachmentFile> list;
	/**
	 * Receives each row's remove request and must be non-null by the time a remove button is
	 * tapped.
	 */
	private Handler handler;

	public AddAttachmentAdapter(Context context,
			ArrayList<AttachmentFile> list, Handler handler) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
	}

	public void setList(ArrayList<AttachmentFile> list) {
		this.list = list;
		// Without this call the list view would keep drawing rows from the old list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Positions double as ids, so an item's id shifts when earlier items are removed.
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row a new one is inflated and its child views cached in a ViewHolder; a
		// recycled row reuses the cached lookups from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mail_addattachment_item,
					null);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.mail_addattachment_item_img);
			holder.del = (ImageView) convertView
					.findViewById(R.id.mail_addattachment_item_del);
			holder.fujian_tv_name = (TextView) convertView
					.findViewById(R.id.mail_addattachment_item_name);
			holder.fujian_tv_size = (TextView) convertView
					.findViewById(R.id.mail_addattachment_item_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AttachmentFile attachmentItem = list.get(position);

		String filename = attachmentItem.getFileName();

		holder.fujian_tv_name.setText(filename);

		float fileSize = attachmentItem.getFileSize();
		// Bytes become KB. Below 1024 KB the size is shown as KB, otherwise it is divided again
		// and shown as MB, or as GB from 1024 MB.
		fileSize = fileSize / 1024;
		if (fileSize < 1024) {
			// Keeps one digit after the point by truncating, not rounding: 3000 bytes gives
			// 2.9296875 KB, indexOf(".") is 1, substring(0, 3) is "2.9" and the row shows 2.9KB.
			String ss = String.valueOf(fileSize).substring(0,
					String.valueOf(fileSize).indexOf(".") + 2);
			holder.fujian_tv_size.setText(ss + "KB");
		} else {
			fileSize = fileSize / 1024;
			if (fileSize < 1024) {
				String ss = String.valueOf(fileSize).substring(0,
						String.valueOf(fileSize).indexOf(".") + 2);
				holder.fujian_tv_size.setText(ss + "MB");
			} else {
				fileSize = fileSize / 1024;
				String ss = String.valueOf(fileSize).substring(0,
						String.valueOf(fileSize).indexOf(".") + 2);
				holder.fujian_tv_size.setText(ss + "GB");
			}
		}
		// Takes the text after the last dot; with no dot lastIndexOf returns -1, so the whole name
		// is used as the suffix and normally maps to the unknown icon.
		String end = filename.substring(filename.lastIndexOf(".") + 1);
		holder.iv.setImageResource(getFileType(end));
		if (attachmentItem.isDel()) {
			holder.del.setVisibility(View.VISIBLE);
		} else {
			holder.del.setVisibility(View.GONE);
		}
		// Set again on every bind so a recycled row reports the position it shows now, not the one
		// it was created for.
		holder.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 14;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv, del;
		TextView fujian_tv_name, fujian_tv_size;
	}

	/**
	 * Maps an extension to a drawable resource; any suffix matching no group, including an empty
	 * one, gets the unknown icon.
	 */
	private int getFileType(String suffix) {
		if ("pdf".equalsIgnoreCase(suffix)) {
			return R.drawable.filelook_icon_pdf;
		} else if ("ppt".equalsIgnoreCase(suffix)
				|| "pptx".equalsIgnoreCase(suffix)) {
			return R.drawable.filelook_icon_ppt;
		} else if ("xls".equalsIgnoreCase(suffix)
				|| "xlsx".equalsIgnoreCase(suffix)) {
			return R.drawable.filelook_icon_xls;
		} else if ("doc".equalsIgnoreCase(suffix)
				|| "docx".equalsIgnoreCase(suffix)) {
			return R.drawable.filelook_icon_doc;
		} else if ("txt".equalsIgnoreCase(suffix)) {
			return R.drawable.filelook_icon_txt;
		} else if ("rar".equalsIgnoreCase(suffix)
				|| "zip".equalsIgnoreCase(suffix)) {
			return R.drawable.filelook_icon_zip;
		} else if ("png".equalsIgnoreCase(suffix)
				|| "gif".equalsIgnoreCase(suffix)
				|| "bmp".equalsIgnoreCase(suffix)
				|| "jpg".equalsIgnoreCase(suffix)
				|| "jpeg".equalsIgnoreCase(suffix)) {
			return R.drawable.filelook_icon_jpg;
		} else if ("mp3".equalsIgnoreCase(suffix)
				|| "mp4".equalsIgnoreCase(suffix)
				|| "wav".equalsIgnoreCase(suffix)
				|| "avi".equalsIgnoreCase(suffix)
				|| "mov".equalsIgnoreCase(suffix)
				|| "amv".equalsIgnoreCase(suffix)
				|| "dmv".equalsIgnoreCase(suffix)
				|| "wmv".equalsIgnoreCase(suffix)
				|| "rmvb".equalsIgnoreCase(suffix)
				|| "rm".equalsIgnoreCase(suffix)
				|| "3gp".equalsIgnoreCase(suffix)) {
			return R.drawable.filelook_icon_video;
		} else if ("apk".equals(suffix)) {
			return R.drawable.filelook_icon_apk;
		}
		return R.drawable.filelook_icon_unknow;
	}

}
