/*
 * Displays one flat list that mixes group headers and contacts, choosing the row layout per node:
 * type 0 builds a contact row, and any other type builds a group row. Contact rows look up the
 * User in the GlobalShared all-user map by the node's username, request the avatar through
 * BitmapManager, dim offline contacts and build a status line. Group rows show the node text and
 * an online/total count. The two holder kinds sit under separate tag keys, so a recycled view of
 * the wrong kind shows up as a null tag and is inflated again. update swaps the list and redraws.
 */
package com.belterix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.model.User;
import com.belterix.util.BitmapManager;
import com.belterix.util.CommonUtils;
import com.belterix.util.ImageUtils;
import com.belterix.util.dip_px_Util;

import java.util.LinkedList;

public class FriendTreeAdapter extends BaseAdapter {
    /**
     * Never null once constructed, because both the constructor and update refuse a null list.
     */
    private LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist = new LinkedList<TeacherTreeNodeDTO>();
    private Context context;
    private BitmapManager bitmapManager;
    /**
     * Cached views of a contact row, stored under tag key R.id.friend_child so they cannot be
     * mistaken for a group row's holder.
     */
    static class ChildViewHolder {
    	ImageView imageView;
    	TextView name;
    	TextView info;
    	LinearLayout ll_theSecondItem;
    	LinearLayout friends_list_secound_bg;
    	ImageView resource;
    }

    /**
     * Cached views of a group header row, stored under tag key R.id.friend_group.
     */
    static class GroupViewHolder {
        TextView groupname;
        TextView groupInfo;
        LinearLayout rl_theFirstItem;
    }
    
    /**
     * A null list becomes an empty one, so getCount returns 0 instead of throwing.
     */
    public FriendTreeAdapter(Context context, LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist) {
        this.context = context;
        if (TeacherTreeNodeDTOlist != null) {
            this.TeacherTreeNodeDTOlist = TeacherTreeNodeDTOlist;
        } else {
            this.TeacherTreeNodeDTOlist = new LinkedList<TeacherTreeNodeDTO>();
        }
        bitmapManager = new BitmapManager(context);
    }
    
    /**
     * A null argument keeps the current list but still triggers a redraw.
     */
    public void update(LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist) {
        if (TeacherTreeNodeDTOlist != null) {
            this.TeacherTreeNodeDTOlist = TeacherTreeNodeDTOlist;
        } 
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return TeacherTreeNodeDTOlist.size();
    }

    @Override
    public Object getItem(int position) {
        return TeacherTreeNodeDTOlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only type 0 is a contact; every other value falls through to the group branch.
        if (TeacherTreeNodeDTOlist.get(position).getType() == 0) {
            ChildViewHolder holder;
            final String username = TeacherTreeNodeDTOlist.get(position).getUsername();
            // Null when the username is missing from the all-user map, which is handled further
            // down.
            final User user = (User) GlobalShared.getAllUserMap(context).get(username);

            // A view that was last used as a group row has no friend_child tag, so it is discarded
            // and the contact layout is inflated fresh.
            if (convertView == null || (convertView!=null && convertView.getTag(R.id.friend_child)==null)) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.friend_user_item, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.imageView = (ImageView) convertView.findViewById(R.id.img);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.friends_list_secound_bg = (LinearLayout) convertView.findViewById(R.id.friends_list_secound_bg);
                holder.ll_theSecondItem = (LinearLayout) convertView.findViewById(R.id.ll_theSecondItem);
                holder.resource = (ImageView) convertView.findViewById(R.id.resource);

                convertView.setTag(R.id.friend_child, holder);
            } else {
                // Reset the dimming and texts so that an offline contact's alpha or an old status
                // line does not carry over into this row.
                holder = (ChildViewHolder) convertView.getTag(R.id.friend_child);
                holder.imageView.setAlpha(255);
                holder.name.setText(null);
                holder.info.setText(null);
            }
            
            // Row height is fixed at 55 dp, converted to pixels for the current screen density.
            LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dip_px_Util.dip2px(context, 55));
            holder.ll_theSecondItem.setLayoutParams(ll_lp);
            
            // The avatar is requested before the null check, so unknown users still get a picture.
            bitmapManager.loadAvatarBitmap(context, holder.imageView, username);
            // For an unknown user, drop any click listener left by a recycled row and hide the
            // resource icon, leaving name and info blank.
            if (user == null) {
                holder.imageView.setOnClickListener(null);
                holder.resource.setVisibility(View.GONE);
                return convertView;
            }
            // When this contact's id from getFrom matches the logged-in user's own id, their head
            // bitmap is cached as GlobalShared.myIcon for use elsewhere.
            if (GlobalShared.getAllUserMap(context).get(username)!=null 
                    && ((User) GlobalShared.getAllUserMap(context).get(username)).getFrom()!=null) {
                if (GetPersonalInfo.getid(((User) GlobalShared.getAllUserMap(context).get(username)).getFrom())!=null
						&& GetPersonalInfo.getid(((User) GlobalShared.getAllUserMap(context).get(username)).getFrom()).equals(GetPersonalInfo.getid(CommonUtils.getInstance(context).getOwnId()))) {
					GlobalShared.myIcon = user.getHead();
				}
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, PersonalMessage.class);
					intent.putExtra("userName",user.getName());
					intent.putExtra("sign",user.getStatus());
					intent.putExtra("touser",user.getFrom());
					intent.putExtra("pinyin", user.getUserName());
					context.startActivity(intent);
				}
			});
            // Offline avatars are drawn at alpha 87 of 255; online ones keep the 255 set above or
            // on inflation.
            if (!user.isOnline()) {
                holder.imageView.setAlpha(87);
            }

            holder.name.setText(user.getName());
            // The mode text is shown alone when the status is null, empty or the literal "null".
            // Otherwise it is joined to the status and cut to 18 characters plus "...". For
            // example, a 20-character result shows only its first 18 characters.
            String statusSng = ImageUtils.getStatusFormMode(context,user);
            if (GlobalShared.getAllUserMap(context)!=null
                    && GlobalShared.getAllUserMap(context).get(user.getUserName())!=null) {
                if ("null".equals(user.getStatus()) || user.getStatus()==null  || "".equals(user.getStatus())) {
                    holder.info.setText(statusSng);
                }else {
                    String str = (statusSng + " " + user.getStatus());
                    if (str.length() >18) {
                        holder.info.setText(str.substring(0,18)+"...");
                    }else {
                        holder.info.setText(str);
                    }
                }
            } else {
                holder.info.setText(statusSng);
            }

            // Resource2Pic gives a drawable id, and 0 means no icon applies, so the view is
            // hidden.
            int RBM = ImageUtils.Resource2Pic(user.getResource(),user.isOnline());
            if (RBM != 0) {
                holder.resource.setVisibility(View.VISIBLE);
                holder.resource.setImageResource(RBM);
            } else {
                holder.resource.setVisibility(View.GONE);
            }
        } else {
            GroupViewHolder holder;
            TeacherTreeNodeDTO dto = TeacherTreeNodeDTOlist.get(position);
            if (convertView == null || (convertView!=null && convertView.getTag(R.id.friend_group)==null)) {
                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.friend_group_item, parent, false);
                holder.groupname = (TextView) convertView.findViewById(R.id.group_name);
                holder.groupInfo = (TextView) convertView.findViewById(R.id.group_info);
                holder.rl_theFirstItem = (LinearLayout) convertView.findViewById(R.id.rl_theFirstItem);

                convertView.setTag(R.id.friend_group, holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag(R.id.friend_group);
            }
           
			// Group rows are fixed at 50 dp tall.
			LinearLayout.LayoutParams rl_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					dip_px_Util.dip2px(context, 50));
			holder.rl_theFirstItem.setLayoutParams(rl_lp);
            
            holder.groupname.setTextSize(16);
            holder.groupname.setText(TeacherTreeNodeDTOlist.get(position).getText());
            // Shows online members over total members computed against the all-user map, for
            // example "3/10".
            holder.groupInfo.setText(dto.getOnlineSise(context,GlobalShared.getAllUserMap(context)) +
                    "/" + dto.getTotalSize(context,GlobalShared.getAllUserMap(context)));
        }
        return convertView;
    }

    /**
     * Returns the adapter's own list instance, so changes to it show up after the next
     * notifyDataSetChanged.
     */
    public LinkedList<TeacherTreeNodeDTO> getTeacherList() {
        return TeacherTreeNodeDTOlist;
    }
}
