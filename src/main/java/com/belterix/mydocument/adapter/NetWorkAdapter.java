/*
 * Shows the folders of a NetWorkInfo and then its files in one list, with folder positions first.
 * File names are coloured by whether fileMap holds a local copy, keyed by file id followed by file
 * name, and getView writes that result back onto the NetWorkFile for the popup and click handlers
 * to read. Tapping a file's right-hand area marks it as showing, may scroll the list and opens a
 * share/download popup; dismissing the popup clears the mark. Tapping the file itself opens the
 * local copy or asks the activity for a download.
 */
package com.belterix.mydocument.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.dialog.AlertDialog;
import com.belterix.mydocument.MyDocumentActivity;
import com.belterix.mydocument.ShareFriendsActivity;
import com.belterix.mydocument.model.NetWorkFile;
import com.belterix.mydocument.model.NetWorkFileFolder;
import com.belterix.mydocument.model.NetWorkInfo;
import com.belterix.util.CommonUtils;
import com.belterix.util.DateUtil;
import com.belterix.util.HttpUtils;
import com.belterix.util.MyIntent;
import com.belterix.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

public class NetWorkAdapter extends DocumentBaseAdapter {
	private NetWorkInfo info;
	/**
	 * Keys are file id plus file name, e.g. id "12" and name "a.pdf" give "12a.pdf"; the map may
	 * be null, and every lookup checks for that first.
	 */
	private Map<String, File> fileMap;
	/**
	 * Receives message 8 or 9 from the save request in showSaveDialog.
	 */
	private Handler handler;
	private MyDocumentActivity activity;
	/**
	 * Read when a file's menu opens, to decide whether to scroll the list or select a row.
	 */
	private ListView lv;
	
	static class ViewHolder {

		LinearLayout info;  //布局文件
		ImageView Type;  //图标类型
		TextView name;   //文件名
		TextView time;   //创建或修改时间
		TextView size;   //文件大小
		ImageView folderTag; //文件夹标记
		ImageView fileBiz;   //文件功能
		RelativeLayout rightRel;  //功能右边图标布局
	}
	
	public NetWorkAdapter(Context context, NetWorkInfo info,Map<String, File> fileMap,Handler handler, MyDocumentActivity activity, ListView lv) {
		super(context);
		this.info = info;
		this.fileMap = fileMap;
		// Missing lists are replaced with empty ones, so getCount and the folder-offset arithmetic
		// always have a list to read.
		if(info.getFolderList() == null) {
			info.setFolderList(new ArrayList<NetWorkFileFolder>());
		}
		if(info.getFileList() == null) {
			info.setFileList(new ArrayList<NetWorkFile>());
		}
		this.handler = handler;
		this.activity = activity;
		this.lv = lv;
	}
	
	private void setNoShow(int position,boolean isShow) {
		// Positions count folders first, so with 3 folders, position 5 is file index 2.
		int cildposition = position - info.getFolderList().size();
		((NetWorkFile) info.getFileList().get(cildposition)).setShow(isShow);
		// The redraw makes getView switch this file's function icon between pressed and normal.
		notifyDataSetChanged();
	}
	
	/**
	 * Takes a new local-copy map and redraws, so that name colours, downloaded flags and paths are
	 * recomputed.
	 */
	public void refresh(Map<String, File> fileMap) {
		this.fileMap = fileMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Total rows are folders plus files, e.g. 2 folders and 4 files give 6.
		return (info.getFolderList().size() + info.getFileList().size());
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.mydocument_network_item, null);
			holder = new ViewHolder();
			holder.Type = (ImageView) convertView.findViewById(R.id.iv_mydocument_item_newtwork);
			holder.info = (LinearLayout) convertView.findViewById(R.id.linear_mydocument_item_newtwork_info);
			holder.name = (TextView) convertView.findViewById(R.id.tv_mydocument_item_newtwork_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_mydocument_item_newtwork_time);
			holder.size = (TextView) convertView.findViewById(R.id.tv_mydocument_item_newtwork_size);
			holder.folderTag = (ImageView) convertView.findViewById(R.id.iv_mydocument_item_network_folder);
			holder.fileBiz = (ImageView) convertView.findViewById(R.id.iv_mydocument_item_network_file);
			holder.rightRel = (RelativeLayout) convertView.findViewById(R.id.rel_mydocument_item_network_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Row views are recycled between folder and file positions, so each branch resets the
		// visibility, clickability and listeners that the other branch may have set.
		if(position < info.getFolderList().size()) {
			final NetWorkFileFolder folder = (NetWorkFileFolder) info.getFolderList().get(position);
			
			holder.fileBiz.setVisibility(View.GONE);
			holder.info.setClickable(false);
			holder.folderTag.setVisibility(View.VISIBLE);
			holder.size.setVisibility(View.GONE);
			holder.rightRel.setOnClickListener(null);
			holder.rightRel.setClickable(false);
			// A folder row hides the bottom panel that a recycled file row may have shown.
			convertView.findViewById(R.id.poplin_mydocument_item_network).setVisibility(View.GONE);
			
			holder.Type.setBackgroundResource(R.drawable.mydocument_seek_folder);
			holder.name.setText(folder.getFolderName());
			holder.time.setText(DateUtil.strToStr(folder.getScrq(),"yyyy-MM-dd HH:mm"));
			
		} else {
			
			// Final so the click listener can compare it with the last file index.
			final int cildposition = position - info.getFolderList().size();
			
			final NetWorkFile file = (NetWorkFile) info.getFileList().get(cildposition);
			
			final LinearLayout addlin = (LinearLayout) convertView.findViewById(R.id.poplin_mydocument_item_network);

			holder.fileBiz.setVisibility(View.VISIBLE);
			holder.info.setClickable(true);
			holder.folderTag.setVisibility(View.GONE);
			holder.size.setVisibility(View.VISIBLE);
			
			holder.Type.setBackgroundResource(getTypeDrawableId(file.getFileType()));
			
			
			String filename = file.getFileName();
			String modionTime = file.getXqrq();
			
			// Shows the modification time when one is present, otherwise the creation time, both
			// reformatted to the minute.
			if(modionTime != null) {
				holder.time.setText(DateUtil.strToStr(modionTime,"yyyy-MM-dd HH:mm"));
			} else {
				holder.time.setText(DateUtil.strToStr(file.getScrq(),"yyyy-MM-dd HH:mm"));
			}
			
			holder.size.setText(StringUtils.fileSize(file.getFileSize()));
			
			// The extra bottom panel is hidden here unless this is the last file with its menu
			// open.
			if(!file.isShow() || cildposition != info.getFileList().size() - 1) {
				addlin.setVisibility(View.GONE);
			}
			// The pressed icon stays while this file's popup is open, because opening it sets the
			// flag and dismissing it clears the flag.
			if(file.isShow()) {
				holder.fileBiz.setImageResource(R.drawable.icon_mydocument_function_press);
			} else {
				holder.fileBiz.setImageResource(R.drawable.icon_mydocument_function);
			}
			
			// A local match turns the name blue and records the downloaded state and path on the
			// model; without a match only the flag is cleared, and any earlier path is left in
			// place.
			if(fileMap != null && fileMap.get(file.getId()+filename) != null) {
				holder.name.setTextColor(context.getResources().getColor(R.color.text_blue_color));
				file.setDown(true);
				file.setFilapath(fileMap.get(file.getId()+filename).getAbsolutePath());
			} else{
				holder.name.setTextColor(context.getResources().getColor(R.color.text_black_color));
				file.setDown(false);
			}
			
			holder.name.setText(filename);

			holder.rightRel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks this file as showing before the popup opens, so the redraw shows the
					// pressed icon.
					setNoShow(position,true);
					// If the row sits one above the last visible row and is not the final file,
					// smoothScrollByOffset(80) is called; if it is the final file, the bottom
					// panel is shown and the list selects this row.
					if(position == lv.getLastVisiblePosition() - 1 && cildposition != info.getFileList().size() - 1) {
						lv.smoothScrollByOffset(80);
					} else if(cildposition == info.getFileList().size() - 1) {
						addlin.setVisibility(View.VISIBLE);						
						lv.setSelection(position);
					}
					showPopwindow(file,v,position);
				}
			
			});
			
			holder.info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the mapped local file only when both a stored path and a current map
					// entry exist; otherwise the activity is asked to offer a download by name and
					// id.
					if(file.getFilapath() != null && fileMap != null && fileMap.get(file.getId()+file.getFileName()) != null) {
						MyIntent.SelectIntent(context, file.getFileType(), fileMap.get(file.getId()+file.getFileName()).getPath());
					} else {
						activity.showDownloadDialog(file.getFileName(), file.getId());
					}
				}
				
			});
			
		}
		
		return convertView;
	}
	
	/**
	 * Builds a fresh popup on every call; only the share and download entries stay visible, and
	 * closing it by any route resets the file's showing flag.
	 */
	private void showPopwindow(final NetWorkFile file,View parentview,final int position) {
		
		View view = inflater.inflate(R.layout.receive_pop_layout, null);
		final PopupWindow window = new	PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setNoShow(position, false);
			}
		});
		
		TextView saveTv = (TextView) view.findViewById(R.id.receive_pop_save_tv);				
		TextView downTv = (TextView) view.findViewById(R.id.receive_pop_down_tv);
		
		LinearLayout saveLin = (LinearLayout) view.findViewById(R.id.receive_pop_save_lin);
		LinearLayout downLin = (LinearLayout) view.findViewById(R.id.receive_pop_down_lin);
		LinearLayout detailLin = (LinearLayout) view.findViewById(R.id.receive_pop_detail_lin);
		LinearLayout transmitLin = (LinearLayout) view.findViewById(R.id.receive_pop_transmit_lin);
		LinearLayout deleteLin = (LinearLayout) view.findViewById(R.id.receive_pop_delete_lin);
		
		// The download entry is disabled when getView found a local copy for this file.
		if(file.isDown()) {
			downTv.setText("已下载");
			downTv.setEnabled(false);
			downLin.setEnabled(false);
		} else {
			downTv.setText("下载");
			downTv.setEnabled(true);
			downLin.setEnabled(true);
		}
					
		saveTv.setText("分享");
		
		// Share starts the friend-sharing screen with the file id, the name and a title extra,
		// then closes the popup.
		saveLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ShareFriendsActivity.class);
				intent.putExtra("fileid", file.getId());
				intent.putExtra("filename", file.getFileName());
				intent.putExtra("alert", "分享");
				context.startActivity(intent);
				
				window.dismiss();
			}
		});
		
		downLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the stored path when a local copy is known, otherwise asks for a download;
				// either way the popup closes, which also clears the showing flag.
				if(file.getFilapath() != null && fileMap != null && fileMap.get(file.getId()+file.getFileName()) != null) {
					MyIntent.SelectIntent(context, file.getFileType(), file.getFilapath());
				} else {
					activity.showDownloadDialog(file.getFileName(), file.getId());
				}
				window.dismiss();
			}
		});
		
		detailLin.setVisibility(View.GONE);
		transmitLin.setVisibility(View.GONE);
		deleteLin.setVisibility(View.GONE);
	
		// The background drawable, together with the focus and outside-touch settings, lets a tap
		// outside the popup dismiss it; the popup appears 30 px right of and 40 px above the
		// anchor's bottom-left corner.
		if (window != null) {
			window.setAnimationStyle(R.style.dialogAnimation);
			Drawable back = new ColorDrawable(0);	
			window.setBackgroundDrawable(back);
			window.setFocusable(true);
			window.setTouchable(true);  
			window.setOutsideTouchable(true);
			window.showAsDropDown(parentview, 30, -40);
		}
	}
	
	/**
	 * Asks the user to confirm, then posts the file id with folder "document" to the server on a
	 * new thread; the dialog closes at once, without waiting for the reply.
	 */
	public void showSaveDialog(final NetWorkFile file) {
		
		final AlertDialog alert = new AlertDialog(context, context.getResources().getString(R.string.quitDialogInfo), "是否转存到网盘?");
		alert.setOk(context.getResources().getString(R.string.yes), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("fileIds", file.getId()));
							params.add(new BasicNameValuePair("folderId", "document"));
							String url = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/resource/personal/client/docShareTo.do";
							String temp = HttpUtils.postUri2(context, url, params);
							// "1" is checked before "0", so a reply containing both sends message
							// 8; a reply with neither sends nothing, and network or parse errors
							// are only printed.
							if(temp.contains("1")) {
								handler.sendEmptyMessage(8);
							} else if(temp.contains("0")) {
								handler.sendEmptyMessage(9);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
				
				alert.dismiss();
			}
		});
		
		alert.setCancle(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
			}
		});
		
		alert.show();
		
	}
	
	/**
	 * Returns the same NetWorkInfo whose lists this adapter reads and whose file flags getView
	 * updates.
	 */
	public NetWorkInfo getNetWorkInfo() {
		return info;
	}
	
}
