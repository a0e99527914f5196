/*
 * Shows friend-search results, one SearchFriend per row, in the same row layout as the
 * friend-request list. Each bind fills in the name, school and department, and hides the school or
 * department label when that value is null or blank. It loads the avatar by username. It shows the
 * detail icon only for people who are not already in GlobalShared's friend map.
 */
package com.belterix.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.friend.bin.SearchFriend;
import com.belterix.util.BitmapManager;

import java.util.List;

public class SearchFriendListAdapter extends BaseAdapter{

    private Context context;
    private List<SearchFriend> list;
    private BitmapManager bitmapManager;
    /**
     * Holds the caller's list rather than a copy, so the caller must call notifyDataSetChanged
     * after changing it.
     */
    public SearchFriendListAdapter(Context context,List<SearchFriend> list){
        this.context=context;
        this.list=list;
        bitmapManager = new BitmapManager(context);
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views cached in the tag only when there is nothing
        // to recycle. A recycled row reuses its holder, and every field below is reset for the new
        // item.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.searchfriendlist_item_layout, null);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.searchfriendlist_item_img);
            holder.godetail = (ImageView) convertView
                    .findViewById(R.id.searchfriendlist_item_godetail);
            holder.name = (TextView) convertView
                    .findViewById(R.id.searchfriendlist_item_name);
            holder.school = (TextView) convertView
                    .findViewById(R.id.searchfriendlist_item_school);
            holder.department = (TextView) convertView
                    .findViewById(R.id.searchfriendlist_item_department);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }
        SearchFriend dto=list.get(position);
        holder.name.setText(dto.getName());
        holder.school.setText(dto.getSchoolName());
        // The text is set before the visibility check, so a blank department is still written to
        // the label but then hidden.
        holder.department.setText(dto.getSsbmmc());
        // trim() makes a value made only of spaces count as blank, so "  " hides the label just as
        // null or "" does.
        if(dto.getSsbmmc()!=null&&!dto.getSsbmmc().trim().equals("")){
            holder.department.setVisibility(View.VISIBLE);
        }else{
            holder.department.setVisibility(View.GONE);
        }
        if(dto.getSchoolName()!=null&&!dto.getSchoolName().trim().equals("")){
            holder.school.setVisibility(View.VISIBLE);
        }else{
            holder.school.setVisibility(View.GONE);
        }
        bitmapManager.loadAvatarBitmap(context, holder.iv, dto.getUsername());
        
        // Someone whose username is already in the friend map gets no detail icon. GONE is used,
        // so unlike the friend-request list no space is kept for it.
        if(GlobalShared.getAllFriendMap(context).containsKey(dto.getUsername())){
            holder.godetail.setVisibility(View.GONE);
        }else{
            holder.godetail.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    class ViewHolder{
        ImageView iv;
        ImageView godetail;
        TextView name;
        TextView school;
        TextView department;
    }
}
