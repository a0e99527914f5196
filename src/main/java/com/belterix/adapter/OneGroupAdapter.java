/*
 * Lists the members of one group. Each member's username is normalized with getUsernameWithFrom
 * and looked up first in the all-user map, then in the friend map. A found user supplies the
 * avatar, display name and status, while an unknown member gets the default icon and the name
 * stored on the group record. Member type "1" adds the owner badge. Tapping an avatar repeats the
 * lookup at click time and either opens PersonalMessage or offers to add the member as a friend.
 */
package com.belterix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.friend.activity.AddFriendActivity;
import com.belterix.friend.bin.SearchFriend;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.GroupPersonInfo;
import com.belterix.model.User;
import com.belterix.util.BitmapManager;
import com.belterix.util.CommonUtils;
import com.belterix.util.FileUtils;

import java.util.List;

public class OneGroupAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<GroupPersonInfo> members;
	private FileUtils fileUtils;
	private String domain;
	private BitmapManager bitmapManager;

	public OneGroupAdapter(Context context, List<GroupPersonInfo> members) {
		this.context = context;
		this.members = members;
		inflater = LayoutInflater.from(context);
		fileUtils = new FileUtils();
		domain = CommonUtils.getDomain();
		bitmapManager = new BitmapManager(context);
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.recentfriends_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.qunzhu = (ImageView) convertView.findViewById(R.id.qunzhu);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clear the texts and the owner badge first, so a recycled row never shows the previous
		// member's details.
		holder.name.setText(null);
		holder.info.setText(null);
		holder.qunzhu.setVisibility(View.GONE);

		final String memberUserName = GetPersonalInfo.getUsernameWithFrom(members.get(position).getUsername());
		// The all-user map wins; the friend map is consulted only when the user is absent there.
		User user = (User) GlobalShared.getAllUserMap(context).get(memberUserName);
		if (user==null) {
			user = (User) GlobalShared.getAllFriendMap(context).get(memberUserName);
		}
		// Unknown members show the default icon and the group record's own name, with no status
		// line.
		if (user==null) {
			holder.img.setImageResource(R.drawable.default_icon);
			holder.name.setText(members.get(position).getName());
			holder.info.setVisibility(View.GONE);
		}else {
			Bitmap bmp = user.getHead();
			// A user without a cached head bitmap gets one loaded by normalized username;
			// otherwise the cached bitmap is shown directly.
			if (bmp==null) {
			    bitmapManager.loadAvatarBitmap(context, holder.img, GetPersonalInfo.getUsernameWithFrom(members.get(position).getUsername()));
			}else {
				holder.img.setImageBitmap(bmp);
			}
			
			String username = user.getName();
			holder.name.setText(username);
			
			// A blank or whitespace-only status hides the info line, and it is made visible again
			// only when there is text, because recycled rows may have hidden it.
			if (user.getStatus()==null || user.getStatus().trim().equals("")) {
				holder.info.setVisibility(View.GONE);
			}else {
				holder.info.setText(user.getStatus());
				holder.info.setVisibility(View.VISIBLE);
			}
		}
		// Type "0" hides the badge and "1" shows it; any other value keeps the hidden state set at
		// the top.
		if ("0".equals(members.get(position).getUserType())){
			holder.qunzhu.setVisibility(View.GONE);
		}else if ("1".equals(members.get(position).getUserType())){
			holder.qunzhu.setVisibility(View.VISIBLE);
			holder.qunzhu.setImageResource(R.drawable.img_group_qunzhu);
		}
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user is looked up again at click time, so a contact added to either map
				// after the row was drawn is still found.
				User u = (User) GlobalShared.getAllUserMap(context).get(memberUserName);
				if (u==null) {
					u = (User) GlobalShared.getAllFriendMap(context).get(memberUserName);
				}
				if (u==null) {
					showAddFriendDialog(members.get(position));
				}else {
					Intent intent = new Intent();
					intent.setClass(context, PersonalMessage.class);
					intent.putExtra("userName",u.getName());
					intent.putExtra("sign",u.getStatus());
					intent.putExtra("touser",u.getFrom());
					intent.putExtra("pinyin", u.getUserName());
					// The flag is true only when the member is in the friend map, even if the user
					// came from the all-user map.
					if (GlobalShared.getAllFriendMap(context).containsKey(memberUserName)) {
					    intent.putExtra("ismyfriend",true);
					} else {
					    intent.putExtra("ismyfriend",false);
					}
					((Activity)context).startActivity(intent);
				}
			}

		});
		return convertView;
	}

	class ViewHolder{
		ImageView img;
		TextView name;
		TextView info;
		ImageView qunzhu;
	}
	
	/**
	 * Asks whether to add a non-friend. Cancel just dismisses the dialog. OK starts
	 * AddFriendActivity with a SearchFriend built from the member's name and normalized username,
	 * then dismisses.
	 */
	private void showAddFriendDialog(final GroupPersonInfo dto) {
		final AlertDialog dialog = new AlertDialog(context, "提示", dto.getName() + "还不是您的好友，需要添加好友后才能聊天,现在是否添加?");
		dialog.setCancle("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOk("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddFriendActivity.class);
				intent.putExtra("friend", new SearchFriend(dto.getName(), GetPersonalInfo.getUsernameWithFrom(dto.getUsername())));
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
