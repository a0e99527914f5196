/*
 * Backs an expandable contact list in which each name in groupList keys a LinkedList of User in
 * userMap, and each child row shows the avatar, the name, a status line and a device icon.
 * Presence events come in through moveFirst, moveLast and updateStatus. Each of these finds the
 * user by bare address via getUserPosition, changes that shared User and its place in the list,
 * then calls notifyDataSetChanged so the rows are rebound. When moveFirst reorders a group, the
 * logged-in user's own entry stays at the head of it. The class also answers the pinned-header
 * callbacks of MyExpandableListView and keeps per-group click state in groupStatusMap.
 */
package com.belterix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.CustomTab;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.model.User;
import com.belterix.util.CommonUtils;
import com.belterix.util.ImageUtils;
import com.belterix.util.LogManager;
import com.belterix.util.dip_px_Util;
import com.belterix.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.jivesoftware.smack.packet.Presence;

public class AllFriendsAdapter extends BaseExpandableListAdapter implements
		MyExpandableListView.FoxHeaderAdapter {

	/**
	 * Each entry must also be a key of userMap, because child lookups call userMap.get(name) and
	 * use the result without a null check.
	 */
	private ArrayList<String> groupList;	//组id的数组
	private HashMap<String, LinkedList<User>> userMap;	//分组的联系人数据
	private Context context;
	private boolean isFriends;		//是否是好友
	/**
	 * Keyed by group position and filled only through setGroupClickStatus; a group with no entry
	 * reads back as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap;
	private LayoutInflater inflaterGroup;
	private LayoutInflater inflaterChild;
	private ImageUtils imageUtils;
	/**
	 * Read once in the constructor, then matched against User.getFrom through getUserPosition when
	 * moveFirst decides whether to keep the own entry at the head.
	 */
	private String ownId;//当前登录用户的IMName，在分组中要优先显示
	
	public AllFriendsAdapter(Context context, 
			ArrayList<String> groupList, 
			HashMap<String, LinkedList<User>> userMap, 
			boolean isFriends) {
		
		this.context = context;
		imageUtils = new ImageUtils();
		inflaterGroup = LayoutInflater.from(context);
		inflaterChild = LayoutInflater.from(context);
		// A null argument becomes an empty collection, so counts return 0 instead of throwing. A
		// non-null argument is kept by reference, so the caller's later edits show up after
		// notifyDataSetChanged.
		if (groupList == null) 
			this.groupList = new ArrayList<String>();
		else 
			this.groupList = groupList;
		if (userMap == null) 
			this.userMap = new HashMap<String, LinkedList<User>>();
		else 
			this.userMap = userMap;
		this.isFriends = isFriends;
		groupStatusMap = new HashMap<Integer, Integer>();
		ownId=CommonUtils.getInstance(context).getOwnId();
	}
	
	//根据组ID，子项ID，返回子项对象
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String groupName = groupList.get(groupPosition);
		return userMap.get(groupName).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id of a child is just its index inside its group.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		String groupName = groupList.get(groupPosition);
		final User user = userMap.get(groupName).get(childPosition);
		
		ViewHolder holder;
		// Holder pattern: the view lookups run only when a row is first inflated, and recycled
		// rows reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = inflaterChild.inflate(R.layout.friends_list_seconditem, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.friends_list_secound_bg = (LinearLayout) convertView.findViewById(R.id.friends_list_secound_bg);
			holder.ll_theSecondItem = (LinearLayout) convertView.findViewById(R.id.ll_theSecondItem);
			holder.resource = (ImageView) convertView.findViewById(R.id.resource);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row height is set to 56 dip in pixels on every bind, so a recycled row always gets
		// the same height.
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, dip_px_Util.dip2px(context, 56));
		holder.ll_theSecondItem.setLayoutParams(ll_lp);
		
		Bitmap head = user.getHead();
		// The head is grayed only in a friends list and only when the user is offline; other lists
		// show the bitmap unchanged.
		if (isFriends && !user.isOnline())
			head = ImageUtils.toGrayscale(head);
		holder.imageView.setImageBitmap(head);
		// isFriends is fixed for the adapter, so either every row gets this click handler or none
		// does.
		if (isFriends)
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user is read again from the captured positions at click time. If moveFirst
				// or moveLast has reordered the group since binding, the click opens whoever now
				// sits at that index.
				String groupNameMark = groupList.get(groupPosition);
				User user = userMap.get(groupNameMark).get(childPosition);
				
				//点击跳转个人信息 		
				Intent intent=new Intent();
				intent.setClass(context, PersonalMessage.class);
				intent.putExtra("userName", user.getName());
				intent.putExtra("bitmap", user.getHead());
				intent.putExtra("sign", user.getStatus());
				intent.putExtra("touser", user.getFrom());
				intent.putExtra("pinyin",user.getUserName());
				((Activity) context).startActivity(intent);
			}
		});
		
		holder.name.setText(user.getName());
		
		String statusSng = getStatusFormMode(user);
		
		//在全局中获取到用户在线服务的状态,去更新UI
				if (GlobalShared.getAllUserMap(context) != null && GlobalShared.getAllUserMap(context).get(user.getUserName()) != null) {
				// Reached only when GlobalShared has an entry for the user name. The status text
				// is then appended unless it is null, empty or the literal text "null".
				if ( !"null".equals(user.getStatus()) && user.getStatus() != null && !"".equals(user.getStatus()) ) {
				String str = statusSng + " "+ user.getStatus();
					// For example, "Away" plus a 20-character status gives a 25-character string,
					// which is cut to its first 18 characters followed by "...".
					if ( str.length() > 18 )
				holder.info.setText(str.substring(0, 18) + "...");
					else holder.info.setText(str);
				} else holder.info.setText(statusSng);
				} else holder.info.setText(statusSng);  
		
		holder.friends_list_secound_bg.setBackgroundColor(Color.parseColor("#EDEDED"));
		
		// The device icon is shown only when the resource matched a known pattern and the user is
		// online; otherwise it is set to GONE so it takes no space.
		int RBM = Resource2Pic(user.getResource());
		if (RBM == 0 || !user.isOnline()) 
			holder.resource.setVisibility(View.GONE);
		else {
			holder.resource.setVisibility(View.VISIBLE);
			holder.resource.setImageResource(RBM);
		}
		
		return convertView;
	}

	//获取某个组下面所包含的子项数目（成员数目）
	@Override
	public int getChildrenCount(int groupPosition) {
		// A position outside groupList is returned unchanged, so -1 gives -1.
		if (groupPosition != -1 && groupPosition< groupList.size()) {
			return userMap.get(groupList.get(groupPosition).toString()).size();
		}
		return groupPosition;
	}

	//返回指定组位置groupPosition的组id，
	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	// 返回组id的数目
	@Override
	public int getGroupCount() {
		// The count comes from the keys of userMap, not from groupList, so both must hold the same
		// groups for positions to line up.
		return userMap.keySet().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	//将状态发生变化的好友移到所在组的第一条（当前登录用户之后）
	public void moveFirst(Presence presence) {
		
		// The full address with its resource is kept: getUserPosition strips the resource for
		// matching, but the full value is stored as the user's resource.
		String from = presence.getFrom();//resource
		Map<String, String> map = getUserPosition(from);
		// getUserPosition returns strings, and -1 or a null groupId means the address was not
		// found in any group.
		int nowPosition = Integer.parseInt(map.get("index"));
		//当前操作的item号
		int groupPosition = Integer.parseInt(map.get("groupIndex"));
		//当前操作的group号
		String groupId = map.get("groupId");
		//当前操作的组id
		if (nowPosition == -1 || groupId == null || groupPosition == -1) { return; }
		// A user already at the head whose status text is unchanged is left alone. This return
		// also skips the online and mode updates below.
		if (nowPosition == 0 && noSignChange(userMap.get(groupId).get(nowPosition), presence)) {
			return;
		}
		// The user is taken out first so that reinserting it does not leave a duplicate.
		User user = userMap.get(groupId).remove(nowPosition);
		
			user.setOnline(presence.isAvailable());
			user.setResource(from);
			user.setMode(presence.getMode());
			user.setStatus(presence.getStatus());
			// removeFirst assumes the own entry is at the head of the group. For example, [own, A,
			// B] with B changing becomes [own, A], then [own, B, A].
			String ownGroupId=getUserPosition(ownId).get("groupId");
		    if (ownGroupId!=null&&ownGroupId.equals(groupId)) {
		    	User own=userMap.get(groupId).removeFirst();
		    	userMap.get(groupId).addFirst(user);
		    	userMap.get(groupId).addFirst(own);
		    	
		    }else {
		    	userMap.get(groupId).addFirst(user);
		    }
			
			//更新列表
			notifyDataSetChanged();
	}
	
	/**
	 * True when the status strings are equal, with two nulls counting as equal; null on one side
	 * only counts as a change.
	 */
	private boolean noSignChange(User user, Presence presence) {
		if (user.getStatus() != null) {
			if (!user.getStatus().equals(presence.getStatus())) {
				return false;
			}
		} else if (presence.getStatus() != null) {
			return false;
		}
		return true;
	}
	
	//将发生下线状态变化的好友调整到最后一个
	public void moveLast(Presence presence) {
		String from = presence.getFrom();
		Map<String, String> map = getUserPosition(from);
		int nowPosition = Integer.parseInt(map.get("index"));
		//当前操作的item号
		int groupPosition = Integer.parseInt(map.get("groupIndex"));
		//当前操作的group
		String groupId = map.get("groupId");
		//当前操作的groupId
		if (nowPosition == -1 || groupId == null || groupPosition == -1)
			return;
		if (nowPosition == userMap.get(groupId).size())
			return;
		
		// For example, [A, B, C] with A going offline becomes [B, C, A]. Only the online flag and
		// resource are updated here, not the mode or status.
		User user = userMap.get(groupId).remove(nowPosition);
		
		//添加到队尾
		user.setOnline(presence.isAvailable());
		user.setResource(from);
		userMap.get(groupId).addLast(user);
		
		//更新列表
		notifyDataSetChanged();	
	}
	
 
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		if(groupPosition <= groupList.size()) {
			
			String groupName = groupList.get(groupPosition);
			
			LogManager.d("Jiangx", "groupName :" + groupName);
			
			ViewGroupHolder holder;
			if (convertView == null) {
				convertView = inflaterGroup.inflate(R.layout.friends_list_firstitem, null);
				holder = new ViewGroupHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.group_image);
				holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
				holder.groupInfo = (TextView) convertView.findViewById(R.id.group_info);
				holder.rl_theFirstItem = (RelativeLayout) convertView.findViewById(R.id.rl_theFirstItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewGroupHolder) convertView.getTag();
			}
			
			// A header height of 44 dip, the same value configureFoxHeader uses for the pinned
			// header.
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.MATCH_PARENT, dip_px_Util.dip2px(context, 44));
			holder.rl_theFirstItem.setLayoutParams(rl_lp);
			
			holder.groupName.setText(groupName);
			holder.groupInfo.setText(getGroupInfo(groupName));
			
			if (isExpanded)
				holder.imageView.setImageResource(R.drawable.group_on);
			else 
				holder.imageView.setImageResource(R.drawable.group_off);
			
			return convertView;
		}
		
		return null;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * 找寻IQ节中好友状态信息new出现的好友或者状态有改变的用户 在好友列表中的位置信息
	 * @param from 待查找的用户合法用户名称
	 * @return Map<String, String> 成员信息列表的相关 其中index表示在列表中的位置， groupId表示所在组名，groupIndex表示所在组的索引
	 */
	private Map<String, String> getUserPosition(String from) {
		// These defaults of -1 and null are what the callers treat as "not found".
		int index = -1;
		int groupIndex = -1;
		String groupId = null;
		LinkedList<User> list = null;
		// For example, "a@host/phone" becomes "a@host". Because the test is > 0, a slash at
		// position 0 is not stripped.
		if (from.lastIndexOf("/") > 0)
			from = from.substring(0, from.lastIndexOf("/"));
		
		int i = 0;
		int j = 0;
		//首先从组名列表中 获取组下列表, 遍历列表  获得好友索引信息
		for (String name : groupList) {
			list = userMap.get(name);
			j = 0;
			//遍历成员列表，在组内查找到相同的用户就停止该组的查找；多个组都有时取最后一个组
			int userSize = list.size();
			for (j = 0; j < userSize; j++) {
				if (from.equals(list.get(j).getFrom())) {
					index = j;
					groupId = name;
					groupIndex = i;
					break;
				}
			}
			i++;
		}
		// The values are stored as strings, so callers parse index and groupIndex back with
		// Integer.parseInt.
		Map<String, String> map = new HashMap<String, String>();
		map.put("index", index + ""); //用户的索引位置
		map.put("groupId", groupId); 	//用户所在组ID
		map.put("groupIndex", groupIndex+"");//用户所在组ID的索引位置
		return map;
	}
	
	private String getGroupInfo(final String groupName) {
		LinkedList<User> list = userMap.get(groupName);
		int sumSize = list.size();
		int onlineSize = 0;
		for (User u : list) {
			if (u.isOnline())
				onlineSize++;
		}
		// In a friends list, 2 online out of 5 gives "[2/5]"; otherwise just "5".
		return isFriends ? "[" + onlineSize + "/" + sumSize + "]" : "" + sumSize;
	}


	private class ViewGroupHolder {
		ImageView imageView;
		TextView groupName;
		TextView groupInfo;
		RelativeLayout rl_theFirstItem;
	}
	
	private class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView info;
		LinearLayout friends_list_secound_bg;
		ImageView resource;
		LinearLayout ll_theSecondItem;
	}
	
	/**
	 * The first matching substring wins; a null or unmatched resource gives 0, which getChildView
	 * treats as "hide the icon".
	 */
	private int Resource2Pic(final String res) {
		int RBM = 0;
		if( res != null ) {
			if(res.indexOf("android") != -1) {
				RBM = R.drawable.resource_android;
			}else if(res.indexOf("xiaoneitong") != -1) {
				RBM = R.drawable.resource_pc;
			}else if(res.indexOf("iphone")  != -1 || res.indexOf("Mac mini")  != -1) {
				RBM = R.drawable.resource_iphone;
			}
		}
		return RBM ;
	}

	/**
	 * An offline user always gets Unavailable whatever the mode. For an online user, away, dnd and
	 * chat have their own labels and any other mode, including null, gives available; equals is
	 * called on the constant, so a null mode does not throw.
	 */
	private String getStatusFormMode(final User user) {
	        return user.isOnline()
	                        ? (Presence.Mode.away.equals(user.getMode()))
	                                        ? context.getString(R.string.Away)
	                                        : (Presence.Mode.dnd.equals(user.getMode()))
	                                                        ? context.getString(R.string.dnd)
	                                                        : (Presence.Mode.chat.equals(user.getMode()))
	                                                                        ? context.getString(R.string.chat)
	                                                                        : context.getString(R.string.available)
	                        : context.getString(R.string.Unavailable);
	}

	// 关联用户Presence状态变化
	public void updateStatus(final Presence presence) {
		// Unlike moveFirst, this neither reorders the list nor copies the status text.
		final String from = presence.getFrom();//user@domain/resource
		Map<String, String> map = getUserPosition(from);
        int nowPosition = Integer.parseInt(map.get("index"));   //当前操作的item号
        int groupPosition = Integer.parseInt(map.get("groupIndex"));    //当前操作的group
        String groupId = map.get("groupId");    //当前操作的groupId
        // A user at index 0 of its group is skipped here as well.
        if (nowPosition == -1 || groupId == null || groupPosition == -1 || nowPosition == 0) { return; }
        
        User user = userMap.get(groupId).get(nowPosition);
        user.setOnline(presence.isAvailable());
        user.setResource(from);
        user.setMode(presence.getMode());
        
        //更新列表
        notifyDataSetChanged();
	}

	// 返回值：2 顶部组头被推上去，0 不显示组头，1 显示组头
	@Override
	public int getFoxHeaderState(int groupPosition, int childPosition) {
		// For example, in a group with 3 children, childPosition 2 gives 2. The collapsed check
		// reads the static CustomTab.myListView.
		int childCount = getChildrenCount(groupPosition);
		return childPosition == (childCount - 1) ? 2
				: childPosition == -1 && !CustomTab.myListView.isGroupExpanded(groupPosition) ? 0 
				: 1;
	}

	@Override
	public void configureFoxHeader(View header, int groupPosition, int childPosition, int alpha) {
		// With -1 no group is under the header, and the header view is left as it was.
		if ( -1 != groupPosition ) {
			String groupName = this.groupList.get(groupPosition);
			
			LogManager.d("Jiangx", "groupName :" + groupName);
			
			TextView header_name = (TextView) header.findViewById(R.id.header_name);
			TextView header_info = (TextView) header.findViewById(R.id.header_info);
			RelativeLayout rl_headerItem = (RelativeLayout) header.findViewById(R.id.rl_headerItem);
			ImageView header_image = (ImageView) header.findViewById(R.id.header_image);
			
			header_name.setText(groupName);
			header_info.setText(getGroupInfo(groupName));
			// The arrow always shows the expanded state, whatever the group's real state.
			header_image.setImageResource(R.drawable.group_on);
			
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.MATCH_PARENT, dip_px_Util.dip2px(context, 44));
			rl_headerItem.setLayoutParams(rl_lp);

		}
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);	
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// A group never set through setGroupClickStatus reads as 0.
		if(groupStatusMap.containsKey(groupPosition)){
			return groupStatusMap.get(groupPosition);
		}else{
			return 0;
		}
	}
}
