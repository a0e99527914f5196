/*
 * Lists friend groups, keeps them sorted with one fixed-name group first, and passes taps to the
 * owning screen through a Handler instead of acting on them. Each mutator changes the shared list
 * and calls notifyDataSetChanged; add, delete and updateGroupname also re-sort. In choose mode
 * each row shows a selection mark. Otherwise, tapping a name sends message 10, and tapping the
 * icon toggles a delete popup whose button sends message 6. Both messages carry the group in obj
 * and its row position in arg1.
 */
package com.belterix.friend.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.friend.bin.FriendGroup;
import com.belterix.util.dip_px_Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendGroupListAdapter extends BaseAdapter {

    private List<FriendGroup> list;
    private Context           context;
    private Handler           handler;
    /**
     * Fixed at construction. When true, every row switches to the selection-mark display and name
     * taps are disabled.
     */
    private boolean           ischoose            = false;
    /**
     * Set when showDelPop opens the popup and cleared when showDelPop closes it or its delete
     * button is tapped; showDelPop uses it as an open/closed toggle.
     */
    private PopupWindow       delePop;

    public FriendGroupListAdapter(List<FriendGroup> list, Context context, Handler handler,
            boolean ischoose) {
        this.list = list;
        this.context = context;
        this.handler = handler;
        this.ischoose = ischoose;
        // Sorting right away makes the positions handed to callers match the displayed order from
        // the first draw.
        sort();
    }

    /**
     * position refers to the current sorted order. After the rename the list is re-sorted, so the
     * group can end up at another index.
     */
    public void updateGroupname(int position, String name) {
        list.get(position).setText(name);
        sort();
        notifyDataSetChanged();
    }

    /**
     * Marks the given group and unmarks all the others, so after this call exactly one group is
     * chosen.
     */
    public void setChoose(int position) {
        list.get(position).setChoose(true);
        for (int i = 0; i < list.size(); i++) {
            if (i != position) {
                list.get(i).setChoose(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position removes nothing, but the list is still re-sorted and refreshed. A
     * removed group is also taken out of GlobalShared's friend-group map by its id, which keeps
     * that map in step with the list.
     */
    public void delete(int position) {
        if (position < list.size()) {
            FriendGroup dto = list.remove(position);
            GlobalShared.getFriendGroupmap(context).remove(dto.getId());
        }
        sort();
        notifyDataSetChanged();
    }

    public void add(FriendGroup dto) {
        list.add(dto);
        sort();
        notifyDataSetChanged();
    }

    /**
     * A group whose text equals the fixed name sorts ahead of all others. The rest follow
     * String.compareTo, which orders by UTF-16 code units, so "B" sorts before "a". Every group's
     * getText() must be non-null, because equals and compareTo are called on it.
     */
    private void sort() {
        Collections.sort(list, new Comparator<FriendGroup>() {
            @Override
            public int compare(FriendGroup lhs, FriendGroup rhs) {
                if (lhs.getText().equals("我的好友")) {
                    return -1;
                } else if (rhs.getText().equals("我的好友")) {
                    return 1;
                } else {
                    return lhs.getText().compareTo(rhs.getText());
                }
            }
        });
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.friendgroup_list_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.friendgroup_item_iv);
            holder.name = (TextView) convertView.findViewById(R.id.friendgroup_item_name);
            holder.delete = (TextView) convertView.findViewById(R.id.friendgroup_item_delete);
            holder.choose = (ImageView) convertView.findViewById(R.id.friendgroup_item_choose);
            holder.rel = (LinearLayout) convertView.findViewById(R.id.friendgroup_item_rel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FriendGroup dto = list.get(position);
        holder.name.setText(dto.getText());
        // In choose mode the icon is GONE, so the delete popup bound to it below cannot be opened
        // from these rows.
        if (ischoose) {
            holder.iv.setVisibility(View.GONE);
            holder.choose.setVisibility(View.VISIBLE);
            holder.name.setClickable(false);
        } else {
            holder.name.setClickable(true);
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when the row was bound. Every mutator
                    // re-sorts and notifies the list, so rows are rebound and the captured index
                    // follows the current order.
                    Message msg = handler.obtainMessage(10);
                    msg.obj = dto;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            });
            holder.iv.setVisibility(View.VISIBLE);
            holder.choose.setVisibility(View.GONE);
        }
        if (dto.isChoose()) {
            holder.choose.setImageResource(R.drawable.icon_choosefriendgroup_choose);
        } else {
            holder.choose.setImageResource(R.drawable.icon_choosefriendgroup_nochoose);
        }
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelPop(v, position, dto);
            }
        });
        return convertView;
    }

    /**
     * If a popup already exists, this call closes it instead of opening another, so taps on any
     * row's icon alternate between showing and hiding it. The delete button sends the position and
     * group of the row that opened the popup.
     */
    private void showDelPop(View view, final int position, final FriendGroup dto) {
        if (delePop == null) {
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.delete_img_popwindow_layout, null);
            TextView delete = (TextView) contentView.findViewById(R.id.friendgroup_item_delete);
            delePop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage(6);
                    msg.obj = dto;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                    delePop.dismiss();
                    delePop = null;
                }
            });
            // ColorDrawable(0) gives the popup a fully transparent background.
            ColorDrawable cd = new ColorDrawable(0);
            delePop.setBackgroundDrawable(cd);
            delePop.setOutsideTouchable(true);
            delePop.setAnimationStyle(R.style.delImgdialogAnimation);
            // Example: with conh at 40px and an anchor 60px tall, the y offset is -((60-40)/2+40)
            // = -50. That lifts the popup from below the anchor so a popup conh tall sits centred
            // on the row. The x offset is GlobalShared.width minus 15 minus the anchor's width.
            int conh = dip_px_Util.dip2px(context, 40);
            delePop.showAsDropDown(view, GlobalShared.width - 15 - view.getWidth(),
                    -((view.getHeight() - conh) / 2 + conh));
        } else {
            delePop.dismiss();
            delePop = null;
        }
    }

    class ViewHolder {
        TextView    delete;
        TextView    name;
        ImageView   iv;
        ImageView   choose;
        LinearLayout rel;
    }
}
