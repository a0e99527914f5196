/*
 * Builds the friends list as expandable groups of TeacherTreeNodeDTO nodes, whose children are
 * nodes identified by username. Group rows show the name, an online/total count and an
 * expanded-state icon. Child rows look each username up in GlobalShared's friend map and draw that
 * User's avatar, name, status and resource icon. Tapping a child's avatar opens PersonalMessage.
 * Tapping the row goes through goToOneToOne, which opens OneToOneActivity and clears that friend's
 * unread count in memory, in the global total and in the database. setList replaces the whole
 * tree.
 */
package com.belterix.friend.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.Constant;
import com.belterix.OneToOneActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.model.User;
import com.belterix.util.BitmapManager;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.ImageUtils;
import com.belterix.util.dip_px_Util;

import java.util.LinkedList;

public class MyFriendExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Never null: the constructor and setList both replace a null argument with an empty list, so
     * getGroupCount returns 0 instead of throwing.
     */
    private LinkedList<TeacherTreeNodeDTO> friendTreeNodeDTOlist;
    private Context                        context;
    private BitmapManager                  bitmapManager;
    /**
     * Used only by goToOneToOne, to clear a friend's stored unread count.
     */
    private DataBaseManager                dataBaseManager ;

    public MyFriendExpandAdapter(Context context,
            LinkedList<TeacherTreeNodeDTO> friendTreeNodeDTOlist) {
        super();
        this.context = context;
        if (friendTreeNodeDTOlist != null) {
            this.friendTreeNodeDTOlist = friendTreeNodeDTOlist;
        } else {
            this.friendTreeNodeDTOlist = new LinkedList<TeacherTreeNodeDTO>();
        }
        dataBaseManager = DataBaseManager.getInstance(context);
        bitmapManager = new BitmapManager(context);
    }

    public void setList(LinkedList<TeacherTreeNodeDTO> friendTreeNodeDTOlist) {
        if (friendTreeNodeDTOlist != null) {
            this.friendTreeNodeDTOlist = friendTreeNodeDTOlist;
        } else {
            this.friendTreeNodeDTOlist = new LinkedList<TeacherTreeNodeDTO>();
        }
        notifyDataSetChanged();
    }

    public int getGroupCount() {
        return friendTreeNodeDTOlist.size();
    }

    /**
     * Assumes every group's getChildren() is non-null; a null there would throw here and in
     * getChild.
     */
    public int getChildrenCount(int groupPosition) {
        return friendTreeNodeDTOlist.get(groupPosition).getChildren().size();
    }

    public Object getGroup(int groupPosition) {
        return friendTreeNodeDTOlist.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return friendTreeNodeDTOlist.get(groupPosition).getChildren().get(childPosition);
    }

    /**
     * IDs are plain positions, which is why hasStableIds returns false: an ID names whatever node
     * is at that index right now.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;

    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupViewHolder gholder;
        TeacherTreeNodeDTO dto = friendTreeNodeDTOlist.get(groupPosition);
        if (convertView == null) {
            gholder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_group_item, parent,
                    false);
            gholder.groupname = (TextView) convertView.findViewById(R.id.group_name);
            gholder.groupInfo = (TextView) convertView.findViewById(R.id.group_info);
            gholder.rl_theFirstItem = (LinearLayout) convertView.findViewById(R.id.rl_theFirstItem);
            gholder.offiv = (ImageView) convertView.findViewById(R.id.group_off_iv);
            convertView.setTag(gholder);
        } else {
            gholder = (GroupViewHolder) convertView.getTag();
        }
        // The layout params are rebuilt on every bind, so a recycled group row always gets a
        // full-width header 50dp tall.
        LinearLayout.LayoutParams rl_lp = new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dip_px_Util.dip2px(context,
                        50.0F));
        gholder.rl_theFirstItem.setLayoutParams(rl_lp);
        gholder.groupname.setTextSize(16.0F);
        gholder.groupname.setText(dto.getText());
        // The info text is the online count, a slash and then the total, for example "3/10". Both
        // numbers are computed against the current friend map on each bind.
        gholder.groupInfo.setText(new StringBuilder().append(dto.getOnlineSise(context,
                GlobalShared.getAllFriendMap(context))).append("/").append(
                dto.getTotalSize(context, GlobalShared.getAllFriendMap(context))).toString());
        if (isExpanded) {
            gholder.offiv.setImageResource(R.drawable.group_on);
        } else {
            gholder.offiv.setImageResource(R.drawable.group_off);
        }
        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        final TeacherTreeNodeDTO dto = (TeacherTreeNodeDTO) friendTreeNodeDTOlist.get(
                groupPosition).getChildren().get(childPosition);

        String username = dto.getUsername();
        // Null when the username is missing from the map. Then only the reset in the recycle
        // branch runs, and the row is left blank without listeners.
        final User user = (User) GlobalShared.getAllFriendMap(context).get(username);
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_user_item, parent,
                    false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
            holder.friends_list_secound_bg = (LinearLayout) convertView
            		.findViewById(R.id.friends_list_lin);
            holder.ll_theSecondItem = (LinearLayout) convertView
                    .findViewById(R.id.ll_theSecondItem);
            holder.resource = (ImageView) convertView.findViewById(R.id.resource);
            // The holder is stored under the R.id.friend_child key, so the recycle branch must
            // read it back with that same key.
            convertView.setTag(R.id.friend_child, holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag(R.id.friend_child);
            // Undoes the offline dimming, text, avatar, icon and listeners from the row's previous
            // user, because a recycled view keeps them.
            holder.imageView.setAlpha(255);
            holder.name.setText(null);
            holder.info.setText(null);
            holder.imageView.setImageDrawable(null);
            holder.resource.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(null);
            holder.friends_list_secound_bg.setOnClickListener(null);
        }
        if (user != null) {
            // Each bound child row is given a height of 55dp, whatever height its recycled view
            // had before.
            LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dip_px_Util.dip2px(
                            context, 55.0F));
            holder.ll_theSecondItem.setLayoutParams(ll_lp);
            // The avatar is keyed by the child's username.
            bitmapManager.loadAvatarBitmap(context,holder.imageView, username);
            
            /*
             * 头像的点击事件
             */holder.imageView.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		// A User whose getFrom() is null or empty only gets a toast. PersonalMessage
            		// opens only when getFrom() has a value.
            		if(user==null||"".equals(user.getFrom())||user.getFrom()==null){
            			IMToast.getInstance(context).showToast("该用户不存在");
            		}else{
            			Intent intent=new Intent();
            			intent.setClass(context, PersonalMessage.class);
            			intent.putExtra("userName", user.getName());
            			intent.putExtra("sign", user.getStatus());
            			intent.putExtra("touser", user.getFrom());
            			intent.putExtra("pinyin", user.getUserName());
            			intent.putExtra("ismyfriend", true);
            			context.startActivity(intent);
            		}
            	}
            });
            holder.friends_list_secound_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The row handler looks the user up in the map again at tap time. If the
                	// username has left the map since the row was bound, the tap does nothing;
                	// otherwise the User stored at that moment is used.
                	if (dto != null&&GlobalShared.getAllFriendMap(context)!=null&& GlobalShared.getAllFriendMap(context).containsKey(dto.getUsername())) {
                		goToOneToOne((User) GlobalShared.getAllFriendMap(context).get(dto.getUsername()));
                	}
                }
            });
            // An alpha of 87 out of 255 leaves offline avatars at about a third of full opacity.
            if (!user.isOnline()) {
                holder.imageView.setAlpha(87);
            }
            holder.name.setText(user.getName());
            // The status label always comes first. The user's own status text follows after a
            // space unless it is null, empty or the literal string "null".
            String statusSng = ImageUtils.getStatusFormMode(context, user);
            if(!"null".equals(user.getStatus())&&user.getStatus()!=null&&!"".equals(user.getStatus())){
                String str = statusSng+" "+user.getStatus();
                // Example: a 20-character combined string shows as its first 18 characters plus
                // "...", 21 characters in all. A string of 18 characters or fewer is shown whole.
                if(str.length()>18){
                    holder.info.setText(str.substring(0, 18)+"...");
                }else{
                    holder.info.setText(str);
                }
            }else{
                holder.info.setText(statusSng);
            }
            // A result of 0 from Resource2Pic means there is no icon, so the view is hidden. Any
            // other value is used as a drawable resource.
            int RBM = ImageUtils.Resource2Pic(user.getResource(),user.isOnline());
            if (RBM != 0) {
                holder.resource.setVisibility(View.VISIBLE);
                holder.resource.setImageResource(RBM);
            }else{
                holder.resource.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * If getFrom() is null or empty, only a toast is shown and no count is touched. Otherwise the
     * global total drops by this user's count before that count is zeroed; the order matters,
     * because reversing it would subtract 0. Example: ALL_MESSAGE at 12 with the user holding 5
     * leaves 7. CommonUtils is then notified, the stored count is cleared and the chat opens.
     */
    private void goToOneToOne(User user) {
        Intent intent = new Intent();
        String id=user.getFrom();
        if("".equals(id)||id==null){
        	IMToast.getInstance(context).showToast("该用户不存在");
        }else{
        	intent.setClass(context, OneToOneActivity.class);
        	// touser is derived from getFrom() through GetPersonalInfo.getid, whereas the avatar
        	// path passes getFrom() unchanged.
        	intent.putExtra("touser",GetPersonalInfo.getid(user.getFrom()));
        	intent.putExtra("name", user.getName());
        	intent.putExtra("ownId", CommonUtils.getInstance(context).getOwnId());
        	intent.putExtra("groupId", user.getGroup());
        	intent.putExtra("sign", user.getStatus());
        	intent.putExtra("ismyfriend", true);
        }
        // Repeats the id check above, so the counter changes and the activity launch happen only
        // for a user with an id.
        if(!"".equals(id)&&id!=null){
        	Constant.ConValue.ALL_MESSAGE-=user.getMsgCount();
        	CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();
        	
        	user.setMsgCount(0);
            dataBaseManager.cleanMsgCount(id);
        	
        	context.startActivity(intent);
        }
    }

	/**
	 * Child rows report themselves as selectable; their tap handling is attached in getChildView.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter instance.
	 */
	static class ChildViewHolder {
		ImageView imageView;
		ImageView resource;
		LinearLayout friends_list_secound_bg;
		TextView info;
		TextView name;
		LinearLayout ll_theSecondItem;
	}

	static class GroupViewHolder {
		LinearLayout rl_theFirstItem;
		TextView groupInfo;
		TextView groupname;
		ImageView offiv;
	}
}
