/*
 * Backs the recent-conversations list. getView reuses row views through a ViewHolder kept in each
 * view's tag, then fills the row from the User at that position. The row kind is picked in a fixed
 * order: a non-empty group id comes first, then a name containing "addfriend", then a sender
 * containing "admin", and otherwise a personal avatar. The last message goes through
 * AcceptUtils.screning and BiaoQing.baiQing and is then rendered as HTML with inline images.
 * showTime turns the stored timestamp into a short label, and update swaps the list and redraws.
 */
package com.belterix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.getinfo.AcceptUtils;
import com.belterix.model.User;
import com.belterix.util.BiaoQing;
import com.belterix.util.BitmapManager;
import com.belterix.util.HtmlImageGetter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 最近会话列表：每行一个好友或群的最后一条消息、时间、未读数和发送状态
 */
public class RecentFriendsAdapter extends BaseAdapter {

	private Context context;
	private List<User> list;
	private LayoutInflater inflater;
	private BitmapManager bitmapManager;
	private BiaoQing bq = new BiaoQing();

	public RecentFriendsAdapter(Context context, List<User> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		bitmapManager = new BitmapManager(context);
	}

	/**
	 * Keeps a reference to the passed list. notifyDataSetChanged makes the list view call getCount
	 * and getView again.
	 */
	public void update(List<User> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		// Child views are looked up once per new row. A reused row gets its holder back from the
		// tag instead of searching again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recentfriends_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.num = (TextView) convertView.findViewById(R.id.recent_tv_num);
			holder.sending = (ProgressBar) convertView.findViewById(R.id.recent_pb_sending);
			holder.fail = (ImageView) convertView.findViewById(R.id.recent_iv_fail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = list.get(position);
		// A null sender becomes the empty string so the "admin" checks below can call indexOf on
		// it.
		String from = user.getFrom() == null ? "" : user.getFrom();

		// 群、系统消息、验证消息、个人
		if (user.getGroupId() != null && !"".equals(user.getGroupId())) {
			// Group conversation: fixed group icon and the group's own name. Because the checks
			// run in order, a group row whose sender contains "admin" still shows as a group.
			holder.img.setImageResource(R.drawable.qun_icon);
			holder.name.setText(user.getName());
		} else if (user.getName().indexOf("addfriend") >= 0) {
			// A name containing "addfriend" marks a verification entry, shown with the system icon
			// and a fixed title.
			holder.img.setImageResource(R.drawable.icon_recent_sysmsg);
			holder.name.setText("验证消息");
		} else if (from.indexOf("admin") >= 0) {
			holder.img.setImageResource(R.drawable.icon_recent_sysmsg);
			holder.name.setText(R.string.system_message);
		} else {
			// Personal chat: the avatar is fetched by BitmapManager, keyed on the user name.
			bitmapManager.loadAvatarBitmap(context, holder.img, user.getUserName());
			holder.name.setText(user.getName());
		}

		String msg = user.getTheLastMsg();
		if (msg != null) {
			// Example: with sender "admin" and last message "Server update#$extra", the row shows
			// "Server update". Other senders keep "#$" in their text.
			if (from.indexOf("admin") >= 0 && msg.indexOf("#$") >= 0) {
				// 系统消息只显示 "#$" 之前的部分
				msg = msg.substring(0, msg.indexOf("#$"));
			}
			// The filtered and converted text is parsed as HTML. Image tags are resolved by
			// HtmlImageGetter with the given picture folder and the default drawable, and no tag
			// handler is passed.
			msg = bq.baiQing(AcceptUtils.screning(msg));
			holder.info.setText(Html.fromHtml(msg, new HtmlImageGetter(context, holder.info,
					"Android/data/com.belterix/IM_PIC", context.getResources().getDrawable(R.drawable.picture_default_item)), null));
		} else {
			// Cleared explicitly, because a reused row would otherwise keep the previous
			// conversation's text.
			holder.info.setText("");
		}
		holder.time.setText(showTime(user.getSj()));

		// Unread badge: hidden at zero or below, and capped as text. For example, 5 shows "5" and
		// 150 shows "99+".
		if (user.getMsgCount() > 0) {
			holder.num.setVisibility(View.VISIBLE);
			holder.num.setText(user.getMsgCount() > 99 ? "99+" : String.valueOf(user.getMsgCount()));
		} else {
			holder.num.setVisibility(View.GONE);
		}
		// -1 发送中，1 发送失败
		holder.sending.setVisibility(user.getTheLastMsgStatus() == -1 ? View.VISIBLE : View.GONE);
		// Status -1 shows the spinner and 1 shows the failure icon. Any other value, such as 0,
		// hides both.
		holder.fail.setVisibility(user.getTheLastMsgStatus() == 1 ? View.VISIBLE : View.GONE);

		// 长按选中的一项高亮
		convertView.setBackgroundColor(user.isMark() ? Color.parseColor("#DDEEFF") : Color.TRANSPARENT);
		return convertView;
	}

	// 今天的显示时分，其余显示月日，如 "2014-05-06 08:30:00" -> "08:30" 或 "05-06"
	private String showTime(String sj) {
		// A string shorter than 16 characters cannot hold the HH:mm part at positions 11 to 15, so
		// it is returned unchanged. Null becomes empty.
		if (sj == null || sj.length() < 16) {
			return sj == null ? "" : sj;
		}
		// If the stored value's first ten characters equal today's yyyy-MM-dd in the device time
		// zone, characters 11 to 15 (HH:mm) are shown. Otherwise characters 5 to 9 (MM-dd) are
		// shown.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return sj.startsWith(today) ? sj.substring(11, 16) : sj.substring(5, 10);
	}

	/**
	 * Child views of one row, stored in the row's tag.
	 */
	static class ViewHolder {
		ImageView img;
		TextView name;
		TextView info;
		TextView time;
		TextView num;
		ProgressBar sending;
		ImageView fail;
	}
}
