/*
 * Lists downloaded local files, with an edit mode in which each row shows a selection button. The
 * edit and mark flags live on the DownloadFile objects, so setEdit and the row click handlers
 * change the model, and getView redraws from it. In edit mode a tap toggles the row's mark;
 * outside it, a tap opens the file. Mark changes are reported to the owner as handler messages 0
 * and 1.
 */
package com.belterix.mydocument.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.mydocument.model.DownloadFile;
import com.belterix.util.MyIntent;
import com.belterix.util.StringUtils;

import java.util.List;

public class DownloadAdapter extends DocumentBaseAdapter {
	/**
	 * Held by reference from the constructor, so flags set here are seen by whoever owns the list.
	 */
	private List<DownloadFile> filelist;
	/**
	 * Receives message 1 when a file is unmarked, and message 0 when marking leaves no file
	 * unmarked.
	 */
	private Handler handler;
	
	static class ViewHolder {
		LinearLayout layout; //布局文件
		Button choose;  //选择
		ImageView type; // 文件类型
		TextView name; // 文件名
		TextView size; // 文件大小
		TextView time; // 时间
	}
	
	public DownloadAdapter(Context context, List<DownloadFile> filelist,Handler handler) {
		super(context);
		this.filelist = filelist;
		this.handler = handler;
	}
	
	/**
	 * Sets both flags on every file in one pass and then redraws; for example, setEdit(true,
	 * false) enters edit mode with nothing selected.
	 */
	public void setEdit(boolean edit,boolean mark) {
		for (DownloadFile file : filelist) {
			file.setEdit(edit);
			file.setMark(mark);
		}
		
		notifyDataSetChanged();
	}
	
	private boolean filelistNotNull(){
		return (filelist != null && filelist.size() > 0);
	}

	@Override
	public int getCount() {
		return filelist.size();
	}

	@Override
	public Object getItem(int position) {
		return filelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Final so that the listeners created below can capture this row's file; they are replaced
		// on every call, so a recycled view always acts on its current file.
		final DownloadFile file = filelist.get(position);

		// Child views are looked up once, for a new row only; a recycled row gets its cached
		// holder back from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.mydocument_download_item, null);
			holder = new ViewHolder();
			holder.choose = (Button) convertView.findViewById(R.id.rb_mydocument_item_download);
			holder.name = (TextView) convertView.findViewById(R.id.tv_mydocument_item_download_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_mydocument_item_download_time);
			holder.size = (TextView) convertView.findViewById(R.id.tv_mydocument_item_download_size);
			holder.type = (ImageView) convertView.findViewById(R.id.iv_mydocument_item_download);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.linear_mydocument_item_download_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String time = file.getTime();
		String size = StringUtils.fileSize(file.getFile().length());
		final String fileinfo = file.getFile().getName();
		
		// Shows the name without its last extension, e.g. "notes.v2.txt" becomes "notes.v2"; a
		// name with no dot is shown whole.
		if(fileinfo.contains(".")) {
			holder.name.setText(fileinfo.substring(0, fileinfo.lastIndexOf(".")));
		} else {
			holder.name.setText(fileinfo);
		}
		
		if(file.isEdit()){
			holder.choose.setVisibility(View.VISIBLE);
			holder.choose.setBackgroundResource(R.drawable.icon_mail_unchoose);
		} else{
			holder.choose.setVisibility(View.GONE);
		}
		
		// The mark flag decides the final button icon, replacing the one set in the edit check
		// above.
		if(file.isMark()){
			holder.choose.setBackgroundResource(R.drawable.icon_mail_choosede);
		} else{
			holder.choose.setBackgroundResource(R.drawable.icon_mail_unchoose);
		}
		
		holder.time.setText(time);
		holder.size.setText(size);
		// The type is the text after the last dot; with no dot, lastIndexOf gives -1, so the whole
		// name is passed and usually maps to the unknown icon.
		holder.type.setBackgroundResource(getTypeDrawableId(fileinfo.substring(fileinfo.lastIndexOf(".") + 1, fileinfo.length())));
		
		final ViewHolder currentHolder = holder;
		
		holder.choose.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(file.isMark()){
					currentHolder.choose.setBackgroundResource(R.drawable.icon_mail_unchoose);
					file.setMark(false);
					handler.sendEmptyMessage(1);
				} else{
					currentHolder.choose.setBackgroundResource(R.drawable.icon_mail_choosede);
					file.setMark(true);
					// After marking, message 0 is sent only when no unmarked file remains, that
					// is, when every file is now selected.
					if(!isContainsMark()) {
						handler.sendEmptyMessage(0);
					} 
				}
			}
		});
		holder.layout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Outside edit mode, a tap opens the file by its extension and absolute path
				// instead of changing the mark.
				if(file.isEdit()) {
					if(file.isMark()) {
						currentHolder.choose.setBackgroundResource(R.drawable.icon_mail_unchoose);
						file.setMark(false);
						handler.sendEmptyMessage(1);
					} else{
						currentHolder.choose.setBackgroundResource(R.drawable.icon_mail_choosede);
						file.setMark(true);
						if(!isContainsMark()) {
							handler.sendEmptyMessage(0);
						} 
					}
				} else {
					// The extension is taken the same way as for the icon, so a dotless name
					// passes the whole name as its type.
					MyIntent.SelectIntent(context,fileinfo.substring(fileinfo.lastIndexOf(".") + 1, fileinfo.length()),file.getFile().getAbsolutePath());
				}
			}
		
		});
		return convertView;
	}

	// true while at least one file is still unmarked
	private boolean isContainsMark() {
		boolean isContains = false;
		
		if(filelist!=null && !filelist.isEmpty()) {
			for(DownloadFile file: filelist) {
				if(!file.isMark()) {
					isContains = true;
					break;
				}
			}
		}
		
		return isContains;
	}
	
}
