/*
 * Binds a list of files received from other users to ListView rows. When the shared file map holds
 * a downloaded copy under the key id+name, the row's name turns blue and the item records its
 * local path. Tapping a row's info area opens that copy or asks the activity to download it.
 * Tapping the right area flags the item as shown, adjusts scrolling and pops up an action menu
 * with save, download/open, details, forward and delete. Save and delete run HTTP posts on worker
 * threads and report only through the supplied Handler; the list and map are held by reference,
 * not copied.
 */
package com.belterix.mydocument.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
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
import com.belterix.mydocument.ReceiveDocumentDetailActivity;
import com.belterix.mydocument.ShareFriendsActivity;
import com.belterix.mydocument.model.ReceiveFile;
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

public class ReceiveAdapter extends DocumentBaseAdapter{
	
	/**
	 * Backing data shared by reference with the caller; getView writes download state, local path
	 * and icon id back into these items.
	 */
	private List<ReceiveFile> list;
	/**
	 * Downloaded files keyed by file id concatenated with file name, e.g. id "42" and name "a.pdf"
	 * give "42a.pdf"; may be null, and every lookup checks for that.
	 */
	private Map<String, File> fileMap;
	private MyDocumentActivity activity;
	private int hight;
	private ListView lv;
	
	/**
	 * Receives worker-thread results: what 8 with arg1 = position after a save reply containing
	 * "1", 9 for other save failures, 10 with the file as obj after a delete reply containing
	 * "success", 11 for other delete failures.
	 */
	private Handler handler;
	
	public ReceiveAdapter(Context context,List<ReceiveFile> list,Map<String, File> fileMap,
			MyDocumentActivity activity,Handler handler,ListView lv,int height) {
		super(context);
		
		this.list=list;
		
		this.fileMap=fileMap;
		
		this.activity=activity;
		
		this.handler=handler;
		
		this.lv=lv;
		
		this.hight=height;
	}
	
	/**
	 * Marks the item as saved (shift 1), so the next popup shows the save entry disabled; position
	 * must be a valid index.
	 */
	public void setSaved(int position){
		list.get(position).setShift(1);
		
		notifyDataSetChanged();
	}
	
	/**
	 * The show flag drives the pressed function icon and whether the last row's extra area stays
	 * visible, so a redraw follows.
	 */
	private void setNoShow(int position,boolean isShow){
		list.get(position).setShow(isShow);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes by equality through List.remove(Object); a file not in the list leaves it unchanged
	 * but still redraws.
	 */
	public void delete(ReceiveFile f){
		list.remove(f);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the map reference so download state is recomputed for every row on the next bind.
	 */
	public void refresh(Map<String, File> fMap){
		this.fileMap=fMap;
		notifyDataSetChanged();
		
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Position doubles as the id, so ids shift after a delete.
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final ViewReceiveHolder holder;
		// Child views are looked up only for freshly inflated rows; recycled rows reuse the holder
		// kept in the tag, so every field below must be reset on each bind.
		if(view==null){
			view=inflater.inflate(R.layout.mydocument_network_item, null);
			
			holder = new ViewReceiveHolder();
			holder.Type = (ImageView)view.findViewById(R.id.iv_mydocument_item_newtwork);
			holder.name = (TextView)view.findViewById(R.id.tv_mydocument_item_newtwork_name);
			holder.time = (TextView)view.findViewById(R.id.tv_mydocument_item_newtwork_time);
			holder.size = (TextView)view.findViewById(R.id.tv_mydocument_item_newtwork_size);
			holder.share = (TextView)view.findViewById(R.id.tv_mydocument_item_newtwork_share);
			holder.folderTag = (ImageView)view.findViewById(R.id.iv_mydocument_item_network_folder);
			holder.fileBiz = (ImageView)view.findViewById(R.id.iv_mydocument_item_network_file);
			holder.infolin=(LinearLayout)view.findViewById(R.id.linear_mydocument_item_newtwork_info);
			holder.rightRel=(RelativeLayout)view.findViewById(R.id.rel_mydocument_item_network_right);
			
			view.setTag(holder);
		}else{
			holder = (ViewReceiveHolder)view.getTag();
		}
		
		// Looked up on every bind rather than cached; the click listener below captures this
		// instance to reveal it.
		final LinearLayout addlin=(LinearLayout)view.findViewById(R.id.poplin_mydocument_item_network);
		holder.folderTag.setVisibility(View.GONE);
		holder.fileBiz.setVisibility(View.VISIBLE);
		
		final ReceiveFile f=(ReceiveFile)list.get(position);
		holder.fileBiz.setVisibility(View.VISIBLE);
		holder.folderTag.setVisibility(View.GONE);
		holder.size.setVisibility(View.VISIBLE);
		holder.share.setVisibility(View.VISIBLE);
		
		// The icon id is also written into the item itself.
		int id = this.getTypeDrawableId(f.getFileType());
		f.setDrawableId(id);
		holder.Type.setBackgroundResource(id);
		
		String filename=f.getFileName();
		holder.name.setText(filename);
		holder.time.setText(DateUtil.strToStr(f.getScrq(),"yyyy-MM-dd HH:mm"));
		
		holder.size.setText(StringUtils.fileSize(f.getFileSize()));
		holder.fileBiz.setImageResource(R.drawable.icon_mydocument_function);
		
		holder.share.setText(f.getUsername());
		
		// downloaded files are keyed by file id followed by file name
		if(fileMap!=null&&fileMap.get(f.getId()+filename)!=null){
			
			holder.name.setTextColor(context.getResources().getColor(R.color.text_blue_color));
			
			f.setDown(true);
			
			f.setFilepath(fileMap.get(f.getId()+filename).getAbsolutePath());
		}else{
			// The colour must be reset because the row view may be recycled from a downloaded
			// item.
			holder.name.setTextColor(context.getResources().getColor(R.color.text_black_color));
			
			f.setDown(false);
		}
		
		// The extra area is hidden unless the item is shown and is the list's last; e.g. with 5
		// items only position 4 with show true keeps its current visibility.
		if(!f.isShow()||position!=list.size()-1){
			addlin.setVisibility(View.GONE);
		}
		
		if(f.isShow()){
			holder.fileBiz.setImageResource(R.drawable.icon_mydocument_function_press);
		}else{
			holder.fileBiz.setImageResource(R.drawable.icon_mydocument_function);
		}
		
		holder.rightRel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Setting show first redraws the list so the pressed icon appears before the popup
				// opens; dismissing the popup clears it again.
				setNoShow(position,true);
				
				// When the tapped row is one above the last visible row and not the list's last,
				// e.g. last visible 7 and position 6, the list scrolls via
				// smoothScrollByOffset(80); the list's final row instead reveals the extra area
				// and is selected.
				if(position==lv.getLastVisiblePosition()-1&&position!=list.size()-1){
					
					lv.smoothScrollByOffset(80);
					
				}else if(position==list.size()-1){
					
					
					addlin.setVisibility(View.VISIBLE);
					lv.setSelection(position);
					
				}
				showPopwindow(f,v,position);
				
				
			}
		});
		
		
		holder.infolin.setClickable(true);
		holder.infolin.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Opens only when both a recorded path and a current map entry exist; a path
					// recorded on an earlier bind is not enough if the refreshed map no longer
					// holds the file.
					if(f.getFilepath()!=null&&fileMap!=null&&fileMap.get(f.getId()+f.getFileName())!=null){
						MyIntent.SelectIntent(context, f.getFileType(),f.getFilepath());
					}else{
						activity.showDownloadDialog(f.getFileName(), f.getId());
					}
				}
		});
		
		return view;
	}
	
	/**
	 * Builds a fresh full-width popup per tap; each action dismisses it, and dismissal resets the
	 * item's show flag through the listener.
	 */
	private void showPopwindow(final ReceiveFile f,View parentview,final int position){
		
		
		View view=inflater.inflate( R.layout.receive_pop_layout, null);
		
		final PopupWindow window=new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				setNoShow(position,false);
				
			}
		});
		
		final TextView trasmitTv=(TextView)view.findViewById(R.id.receive_pop_transmit_tv);
		final TextView saveTv=(TextView)view.findViewById(R.id.receive_pop_save_tv);
		final TextView downTv=(TextView)view.findViewById(R.id.receive_pop_down_tv);
		
		LinearLayout saveLin=(LinearLayout)view.findViewById(R.id.receive_pop_save_lin);
		LinearLayout downLin=(LinearLayout)view.findViewById(R.id.receive_pop_down_lin);
		LinearLayout detailLin=(LinearLayout)view.findViewById(R.id.receive_pop_detail_lin);
		
		LinearLayout transmitLin=(LinearLayout)view.findViewById(R.id.receive_pop_transmit_lin);
		LinearLayout deleteLin=(LinearLayout)view.findViewById(R.id.receive_pop_delete_lin);
		
		// Download is disabled once a local copy is known, and save once shift equals 1.
		if(f.isDown()){
			downTv.setText("已下载");
			downTv.setEnabled(false);
			downLin.setEnabled(false);
		}else{
			downTv.setText("下载");
			downTv.setEnabled(true);
			downLin.setEnabled(true);
		}
		if(f.getShift()!=1){
			saveTv.setText("转存");
			saveTv.setEnabled(true);
			saveLin.setEnabled(true);
		}else{
			saveTv.setText("已转存");
			saveTv.setEnabled(false);
			saveLin.setEnabled(false);
			
		}
		
		trasmitTv.setText("转发");
		saveLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSaveDialog(f, position);
				window.dismiss();
				
			}
		});
		
		downLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(f.getFilepath()!=null&&fileMap!=null&&fileMap.get(f.getId()+f.getFileName())!=null){
					MyIntent.SelectIntent(context, f.getFileType(),f.getFilepath());
				}else{
					activity.showDownloadDialog(f.getFileName(), f.getId());

				}
				window.dismiss();
				
			}
		});
		
		// The whole item travels as an extra, so ReceiveFile must match a putExtra overload such
		// as Serializable or Parcelable.
		detailLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ReceiveDocumentDetailActivity.class);
				intent.putExtra("file", f);
				context.startActivity(intent);
				window.dismiss();
				
			}
		});
		
		// Forwarding passes only id, name and the dialog label to the share screen.
		transmitLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, ShareFriendsActivity.class);
				intent.putExtra("fileid", f.getId());
				intent.putExtra("filename", f.getFileName());
				intent.putExtra("alert", "转发");
				context.startActivity(intent);
				window.dismiss();
				
			}
		});
		
		// The popup is dismissed right after the confirmation dialog is shown, whatever the user
		// then chooses.
		deleteLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AlertDialog dialog=new AlertDialog(context, "提示信息", "确认删除该文件吗?");
				dialog.setCancle("取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOk("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The post runs off the UI thread; the list itself is not changed here,
						// only the handler is told.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// Account id from shared preferences is sent as the username
									// parameter.
									String username =CommonUtils.getInstance(context).getShareUtils().getString("accountId");
									
									List<NameValuePair> params=new ArrayList<NameValuePair>();
									
									params.add(new BasicNameValuePair("fileIds", f.getId()));
									params.add(new BasicNameValuePair("username", username));
									
									String url=CommonUtils.getInstance(context).getServerURl()+"/lexueserver/desktop/disk/removeUserShareFiles.do";
									
									String result=HttpUtils.postUri2(context, url, params);
									
									// A substring test: any reply containing "success" counts, and
									// a non-null reply with neither marker sends no message.
									if(result != null && result.contains("success")){
										
										Message m=handler.obtainMessage(10, f);
										
										handler.sendMessage(m);
									}else if(result == null || result.contains("failer")){
										handler.sendEmptyMessage(11);
									}
									
								} catch (ParseException e) {
									// Parse and I/O errors report the same message as a
									// server-side failure.
									e.printStackTrace();
									handler.sendEmptyMessage(11);
								} catch (IOException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(11);
								}
								
							}
						}).start();
						dialog.dismiss();
					}
				});
				dialog.show();
				
				window.dismiss();
				
			}
		});
		
		// A constructed PopupWindow is never null, so this setup always runs; a background
		// drawable is set so that outside touches can close the focusable popup.
		if(window!=null){
			
			window.setAnimationStyle(R.style.dialogAnimation);
			Drawable back = new ColorDrawable(0);
			window.setBackgroundDrawable(back);
			
			window.setFocusable(true);
			window.setTouchable(true);
			window.setOutsideTouchable(true);
			window.update();
					
			// Anchored below the tapped right area, shifted 30 px right and 40 px up.
			window.showAsDropDown(parentview, 30, -40);
			
		}
		
		
	}
	

	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<ReceiveFile> getReceiveList() {
		return list;
	}
	

	/**
	 * Asks before saving the file into the disk's "document" folder; nothing is sent if the user
	 * cancels.
	 */
	public void showSaveDialog(final ReceiveFile file,final int position) {
		final AlertDialog alert = new AlertDialog(context,
				context.getResources().getString(R.string.quitDialogInfo),
				"是否转存到网盘?");
		alert.setOk(context.getResources().getString(R.string.yes),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									
									List<NameValuePair> params=new ArrayList<NameValuePair>();
									
									params.add(new BasicNameValuePair("fileIds", file.getId()));
									params.add(new BasicNameValuePair("folderId", "document"));
									
									String url=CommonUtils.getInstance(context).getServerURl()+"/lexueserver/resource/personal/client/shift.do";
									
									String result=HttpUtils.postUri2(context, url, params);
									
									// "1" is tested before "0", so a reply holding both counts as
									// success; a non-null reply with neither sends nothing.
									if(result!=null){
										if(result.contains("1")){
											
											Message m=handler.obtainMessage(8);
											// Position travels in arg1 so a receiver can mark the
											// same item through setSaved.
											m.arg1=position;
											handler.sendMessage(m);
										}else if(result.contains("0")){
											handler.sendEmptyMessage(9);
										}
									}else{
										handler.sendEmptyMessage(9);
									}
									
								} catch (ParseException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(9);
								} catch (IOException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(9);
								}
								
							}
						}).start();
						alert.dismiss();
					}
				});

		alert.setCancle(context.getResources().getString(R.string.cancle),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						alert.dismiss();
					}
				});

		alert.show();
	}
	
	/**
	 * Cached child views of one row, stored in that row's tag.
	 */
	static class ViewReceiveHolder{
		ImageView Type;
		TextView name;
		TextView time;
		TextView size;
		TextView share;
		ImageView folderTag;
		ImageView fileBiz;
		LinearLayout infolin;
		RelativeLayout rightRel;
	}

}
