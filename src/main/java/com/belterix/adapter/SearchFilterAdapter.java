/*
 * Filters users and groups held in GlobalShared maps by a typed keyword and shows the matches as
 * rows with an avatar or group icon and a name. The constructor flags choose the source: the
 * friend map, a user-plus-friend map merged once at construction, or the filtered user map plus
 * the group list, with groups skipped when forwarding. setFilterKeywords rebuilds the shared list
 * and notifies the view, and getView renders rows from that same list. Each entry is tested
 * against its name, pinyin initials and full pinyin, and the filter helpers check the list being
 * built so an entry is added at most once.
 */
package com.belterix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.User;
import com.belterix.util.BitmapManager;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchFilterAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * When true, the group pass is skipped, so forwarding searches only return users.
	 */
	private boolean isforWard = false;
	private boolean isfriend = false;// 以此来区分分好友还是用户
	private boolean isContactlist = false;// 通讯录需要
	private BitmapManager bitmapManager;
	private DataBaseManager db;
	/**
	 * Filled only in contact-list mode; friends are put after users, so a friend with the same key
	 * replaces the user entry.
	 */
	private HashMap<String, User> allmap = new HashMap<String, User>();
	/**
	 * Current account's username; isUserFilter drops any user whose username contains it.
	 */
	private String ownName;
	private List<User> list = new ArrayList<User>();

	public SearchFilterAdapter(Context context, boolean isforWard, DataBaseManager db, boolean isfriend, boolean isContactlist) {
		this.context = context;
		ownName = GetPersonalInfo.getUsernameWithFrom(CommonUtils.getInstance(context).getOwnId());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isforWard = isforWard;
		this.isfriend = isfriend;
		this.isContactlist = isContactlist;
		this.db = db;
		if (isContactlist) {
			allmap.putAll(GlobalShared.getAllUserMap(context));
			allmap.putAll(GlobalShared.getAllFriendMap(context));
		}
		// For user searches, asks the database manager to load groups when
		// GlobalShared.groupUserlist exists but is empty, so the group pass has data to match.
		if (!this.isfriend) {
			if (GlobalShared.groupUserlist != null && GlobalShared.groupUserlist.size() == 0) {
				this.db.getGroupListFromDb();
			}
		}
		bitmapManager = new BitmapManager(context);
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return list.size();
	}

	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * keywords must be non-null because it is lowercased; each call starts from an empty list, so
	 * the result reflects only this keyword.
	 */
	public void setFilterKeywords(String keywords) {
		list.clear();
		if (isfriend) {
			for (User dto : GlobalShared.getAllFriendMap(context).values()) {
				if (isFriendFilter(keywords, dto)) {
					list.add(dto);
				}
			}
		} else {
			if (isContactlist) {
				for (User dto : allmap.values()) {
					// In contact-list mode, usernames containing "admin" or "addfriend" never
					// appear in results.
					if (dto.getUserName().contains("admin") || dto.getUserName().contains("addfriend")) {
						continue;
					}
					if (isFriendFilter(keywords, dto)) {
						list.add(dto);
					}
				}
			} else {
				Set<Map.Entry<String, User>> set = GlobalShared.getAllUserMap(context).entrySet();
				Iterator<Map.Entry<String, User>> it = set.iterator();
				while (it.hasNext()) {
					Map.Entry<String, User> entry = it.next();
					if (isUserFilter(keywords.toLowerCase(), entry.getValue())) {
						// A keyword match is kept only if the filter user map also holds that
						// username as a key.
						if (GlobalShared.getFilterUserMap(context).containsKey(entry.getValue().getUserName())) {
							list.add(entry.getValue());
						}

					}
				}
				// Groups are appended after the users, so matching groups always follow matching
				// users in the list.
				if (!isforWard) {// 不是转发消息开启群过滤
					for (User user : GlobalShared.groupUserlist) {
						if (isUserFilter(keywords.toLowerCase(), user)) {
							list.add(user);
						}
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	public List<User> getAdapterList() {
		return list;
	}

	static class SearchItemHolder {
		ImageView img;
		TextView name;
		TextView info;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchItemHolder holder;
		// Inflates a row and caches its child views in a holder only when no recycled view is
		// given; recycled rows reuse the holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recentfriends_item, null);
			holder = new SearchItemHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (SearchItemHolder) convertView.getTag();
		}
		User user = list.get(position);
		if (isfriend) {
			String username = user.getUserName();
			bitmapManager.loadAvatarBitmap(context, holder.img, username);
		}
		else if (TextUtils.isEmpty(user.getGroupId())) {// 不是群则显示头像
			String username = user.getUserName();
			bitmapManager.loadAvatarBitmap(context, holder.img, username);
		}
		// 显示群列表
		else if (!TextUtils.isEmpty(user.getGroupId()) && user.getUserId() == null && user.getTeacherId() == null) {
			holder.img.setImageResource(R.drawable.qun_icon);
		}
		String userName = user.getName();
		if (user.getDepartments() != null) {// 显示用户所在部门
			String dep = user.getDepartments();
			// 拼音表加入部门，所以不需要下面处理
			if (dep.contains(",")) {
				dep.substring(0, dep.lastIndexOf(","));
			}
			// A department stored as the text "null" is treated as no department, so only the name
			// is shown.
			if (!dep.equals("null")) {
				holder.name.setText(userName + "(" + dep + ")");
			} else {
				holder.name.setText(userName);
			}
		} else {
			holder.name.setText(userName);
		}
		holder.info.setText(user.getStatus() == null ? "" : user.getStatus());
		// Both the time and info views are hidden in search rows.
		holder.time.setVisibility(View.GONE);
		holder.info.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Lowercases keywords, then matches against the trimmed name, its pinyin and its full pinyin;
	 * e.g. keyword "Zh" becomes "zh" and matches if any of the three contains "zh". Blank names
	 * and users already in the list return false.
	 */
	private boolean isFriendFilter(String keywords, User user) {
		keywords = keywords.toLowerCase();
		String name, letter, qp;
		if (user.getName() != null && !"".equals(user.getName().trim())) {
			name = user.getName().trim();// 中文
			letter = PinyinUtil.getPinyin(name);// 拼音
			qp = PinyinUtil.getQp(name);// 全拼
			if (user.getName().contains(keywords) || letter.contains(keywords) || qp.contains(keywords)) {
				if (!list.contains(user)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Expects keywords already lowercased by the caller; matches the name, the stored pinyin and
	 * the username instead of computing pinyin, and requires a non-null username.
	 */
	private boolean isUserFilter(String keywords, User user) {
		if (user.getName() != null) {
			String name, letter, qp;
			if (user.getUserName().contains("admin") || user.getUserName().contains(ownName)) {
				return false;
			}
			name = user.getName();// 中文
			letter = user.getPinyin().trim();// 拼音
			qp = user.getUserName().trim();// 全拼
			if (name.contains(keywords) || isFirstPyContain(letter, keywords) || isQuanpinContain(qp, keywords)) {
				if (!list.contains(user))
					return true;
			}
		}
		return false;
	}

	/**
	 * For a non-empty name, lowercases it and tests whether it contains keywords; otherwise the
	 * test goes to PinyinUtil.getQp.
	 */
	private boolean isQuanpinContain(String name, String keywords) {
		if (name == null || name.equals("")) {
			return PinyinUtil.getQp(name).contains(keywords);
		}
		return name.toLowerCase().contains(keywords);
	}

	/**
	 * Same shape as isQuanpinContain but the empty case goes to PinyinUtil.getPinyin.
	 */
	private boolean isFirstPyContain(String name, String keywords) {
		if (name == null || name.equals("")) {
			return PinyinUtil.getPinyin(name).contains(keywords);
		}
		return name.toLowerCase().contains(keywords);
	}
}
