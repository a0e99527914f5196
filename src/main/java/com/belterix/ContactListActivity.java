/*
 * Shows a contact list built from the merged user and friend maps held in GlobalShared, sorted by
 * pinyin and grouped under first-letter headers. onCreate builds and sorts the list, then
 * UserAdapter derives the letter index (alphaIndexer and sections) that the side letter bar uses
 * to jump to a group and to flash a letter in an overlay window. Avatar loading is gated by mBusy:
 * while the list scrolls, rows are tagged as pending and running loads are cancelled, and once
 * scrolling stops the visible pending rows are loaded. Tapping a row opens either the
 * personal-message screen for the own account or a one-to-one chat that clears that user's unread
 * count. A weakly held handler shows the letter bar and title again when the search dialog reports
 * it has closed.
 */
package com.belterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.SearchDialog;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.User;
import com.belterix.util.BitmapManager;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.WeakHandler;
import com.belterix.util.WindowsUtils;
import com.belterix.util.images.LoadBitMapImage;
import com.belterix.view.MyLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactListActivity extends BaseActivity {
	private DataBaseManager dataBaseManager;
	private ListView personList;
	private MyLetterListView letterListView;
	private RelativeLayout linear_title_bar_contactlist;
	private UserAdapter adapter;
	private TextView overlay;
	private OverlayThread overlayThread;
	private TextView title;
	private TextView app_back_title;
	private EditText et_search_keyword;
	private SearchDialog searchDialog;

	private LinearLayout app_back_lin;
	/**
	 * Shared by the overlay-hide timer and the search dialog, which posts message 402 to it.
	 */
	private Handler handler = new ContactListHandler(this);
	private WindowManager windowManager;
	/**
	 * Indexed by list position, it holds a letter only at the first row of each group and null
	 * elsewhere.
	 */
	private String[] sections;
	/**
	 * Maps a group letter to the list position of that group's first row.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private InputMethodManager Input;
	private List<User> list;
	private boolean mBusy = false;//用来标识list是否在滚动
	private BitmapManager bitmapManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contactlist);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 禁止EditText自动获取焦点
		bitmapManager = new BitmapManager(context);
		Input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		personList = (ListView) findViewById(R.id.lv_contact);
		personList.setDivider(null);
		personList.setFocusable(true);
		letterListView = (MyLetterListView) findViewById(R.id.lv_contact_letter);
		linear_title_bar_contactlist = (RelativeLayout) findViewById(R.id.rel_title_bar_contactlist);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		title = (TextView) findViewById(R.id.headview_title_text);
		title.setText(R.string.friends);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.contact_persons);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		overlayThread = new OverlayThread();
		initOverlay();
		dataBaseManager = DataBaseManager.getInstance(context);
		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		et_search_keyword.setFocusable(false);

		list = new ArrayList<User>();
		HashMap<String, User> allmap = new HashMap<String, User>();
		allmap.putAll(GlobalShared.getAllUserMap(context));
		// The friend map is added second, so for a key present in both maps the friend entry
		// replaces the user entry.
		allmap.putAll(GlobalShared.getAllFriendMap(context));
		Set<Map.Entry<String, User>> set = allmap.entrySet();
		for (Iterator<Map.Entry<String, User>> it = set.iterator(); it.hasNext();)
		{
			Map.Entry<String, User> entry = (Map.Entry<String, User>) it.next();
			if (entry.getKey().equals("sampleuser")) {
				System.out.println("as");
				}else if(entry.getKey().equals("sampleuser01")){
					System.out.println("as");					
				}
			//这里可能会有admin 和 addfriend这个东西要去掉
			if (!entry.getKey().contains("admin") && !entry.getKey().contains("addfriend")) {
				list.add(entry.getValue());
			}
			
		}
		// The list is sorted by pinyin so that users with the same first letter sit next to each
		// other. The letter index built in UserAdapter depends on that. Users whose pinyin is
		// null sort after all others and compare as equal to each other.
		Collections.sort(list, new Comparator<User>() {

			@Override
			public int compare(User user1, User user2) {
				if (user1.getPinyin() != null && user2.getPinyin() != null) {

					return user1.getPinyin().compareTo(user2.getPinyin());

				} else if (user1.getPinyin() == null && user2.getPinyin() == null) {
					return 0;
				} else {
					return user1.getPinyin() == null ? 1 : -1;
				}
			}
		});

		// Building the adapter also rebuilds alphaIndexer and sections from the list, so this has
		// to run after sorting.
		setAdapter(list);
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row whose user name matches the own id, converted through getUsernameWithFrom,
				// opens the personal-message screen, taking its status from the all-user map; any
				// other row goes to a chat.
				if (adapter.getUser(position).getUserName() != null && adapter.getUser(position).getUserName().equals(GetPersonalInfo.getUsernameWithFrom(CommonUtils.getInstance(context).getOwnId()))) {
					Intent intent=new Intent();
					intent.setClass(context, PersonalMessage.class);
					intent.putExtra("userName", adapter.getUser(position).getName());
					intent.putExtra("sign", getUserInfo(adapter.getUser(position),false).getStatus());
					intent.putExtra("touser",adapter.getUser(position).getFrom());
					intent.putExtra("pinyin", adapter.getUser(position).getUserName());
					intent.putExtra("ismyfriend", false);
					((Activity) context).startActivity(intent);					
				}else{
					goToOneToOne(adapter.getUser(position));					
				}
			}
		});
		et_search_keyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchDialog == null) {
					// Created once and reused; it gets the handler so that case 402 can show the
					// letter bar and title bar hidden just below.
					searchDialog = new SearchDialog(context, handler, false, false, true);
				}

				searchDialog.show();

				letterListView.setVisibility(View.GONE);
				linear_title_bar_contactlist.setVisibility(View.GONE);

			}
		});

		app_back_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		personList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling and flinging both mark the list busy and cancel pending avatar
				// loads; only the idle state clears the flag and loads the rows left pending.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mBusy = true;
					cancelAllTask();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mBusy = false;
					LoadBitMapinBackground(view);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mBusy = true;
					cancelAllTask();
					break;
				}
			}
		});
	}

	/**
	 * Looks up the user's key in the all-user map, or the friend map when ismyfriend is true,
	 * copies the unread count onto the found object and returns that shared object.
	 */
	public User getUserInfo (User user,boolean ismyfriend) {
		User tempUser=GlobalShared.getAllUserMap(context).get(GetPersonalInfo.getUsernameWithFrom(user.getFrom())); 
		if (ismyfriend) {
			tempUser=GlobalShared.getAllFriendMap(context).get(GetPersonalInfo.getUsernameWithFrom(user.getFrom())); 
		}
		tempUser.setMsgCount(user.getMsgCount());
		return tempUser;
	}
	/**
	 * Cancels every avatar task in the shared collection, allowing running tasks to be
	 * interrupted.
	 */
	private void cancelAllTask(){
		if(GlobalShared.taskCollection != null && !GlobalShared.taskCollection.isEmpty()){
			for(LoadBitMapImage task : GlobalShared.taskCollection){
				task.cancel(true);
			}
		}
	}
	
	/**
	 * getChildCount is the number of visible rows, so child i is list position first visible plus
	 * i; with first visible 10 and six children this covers rows 10 to 15. A non-null header tag
	 * marks a row getView left pending, and clearing it after loading keeps the row from being
	 * loaded again.
	 */
	private void LoadBitMapinBackground(AbsListView view) {
		int startPosition = view.getFirstVisiblePosition();
		int endPosition = view.getChildCount();
		for (int i = 0; i < endPosition; i++) {
			ViewHolder holder = (ViewHolder) view.getChildAt(i).getTag();
			if (holder.header.getTag() != null) {
				bitmapManager.loadAvatarBitmap(context, holder.header, list
						.get(startPosition + i).getUserName());
				holder.header.setTag(null);
			}
		}
	}
	
	@Override
	protected void onResume() {  
	    super.onResume();  
	}

	private void setAdapter(List<User> list) {
		adapter = new UserAdapter(this, list);
		personList.setAdapter(adapter);

	}

	private void initOverlay() {
		// The overlay is added straight to the window manager rather than the layout, not
		// focusable and not touchable so touches reach the list beneath; it is added once here and
		// removed in onDestroy.
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.contactlist_overlay, null);
		overlay.setVisibility(View.INVISIBLE);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,

				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		windowManager.addView(overlay, lp);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Drops any pending hide before the overlay view is removed from the window.
		handler.removeCallbacks(overlayThread);

		overlay.setVisibility(View.GONE);

		// Needed because the overlay was added to the window manager outside the activity's view
		// tree.
		windowManager.removeView(overlay);

		cancelAllTask();
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {

			// Letters with no group in the list are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
				// position is a group start, so sections holds that group's letter there.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// Restarting the timer keeps the overlay visible until 600 ms after the last
				// letter change.
				handler.postDelayed(overlayThread, 600);
			}
		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	private class UserAdapter extends BaseAdapter {
		private List<User> list;
		private LayoutInflater inflater;

		public UserAdapter(Context context, List<User> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			// The constructor replaces the activity's alphaIndexer and sections, which the letter
			// bar listener reads.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				String currentStr = getAlpha(list.get(i).getPinyin());
				// The first row compares against a space, which no letter equals, so row 0 always
				// starts a group; pinyin "an", "bo", "bei" give letters A, B, B, alphaIndexer A to
				// 0 and B to 1, and sections A, B, null.
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getPinyin()) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).getPinyin());
					// If one letter starts two separate runs, the later start overwrites the
					// earlier one.
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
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
		
		public User getUser (int location) {
			return list.get(location);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contactlist_list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.tv_contactlist_alpha);
				holder.name = (TextView) convertView.findViewById(R.id.tv_contactlist_name);
				holder.header = (ImageView) convertView.findViewById(R.id.iv_contactlist);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row is reset to the default icon so the avatar of the row it last
				// showed does not linger.
				holder.header.setImageResource(R.drawable.default_icon);
			}

			User user = list.get(position);

			String currentStr = getAlpha(user.getPinyin());

			String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getPinyin()) : " ";

			// Uses the same rule as the constructor, so a header shows only on the first row of
			// each group.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			holder.name.setText(user.getName());
			// The tag is a pending marker; any non-null value, here the adapter, means no cached
			// bitmap was found, while a cached bitmap is shown at once.
			if (GlobalShared.headsMap.get(user.getUserName()) == null) {
				holder.header.setTag(this);
			} else {
				holder.header.setImageBitmap(GlobalShared.headsMap.get(user.getUserName()));
				holder.header.setTag(null);
			}

			// When not scrolling the avatar loads now and the marker is cleared; while scrolling
			// the row is always marked pending, for LoadBitMapinBackground to pick up at idle.
			if (!mBusy) {
				bitmapManager.loadAvatarBitmap(context, holder.header,
						user.getUserName());
				holder.header.setTag(null);
			} else {
				holder.header.setTag(this);
			}
			return convertView;
		}
	}

	/**
	 * Stored as the row view's tag; the header image's own tag is a separate pending flag.
	 */
	static class ViewHolder {
		TextView alpha;
		TextView name;
		ImageView header;
	}

	/**
	 * Returns the upper-cased first non-space character when it is an ASCII letter, else "#"; "
	 * zhang" gives "Z", "1abc" gives "#", and null or blank give "#".
	 */
	private String getAlpha(String str) {
		String s = "#";
		if (str == null) {
			return s;
		} else if (str.trim().length() == 0) {
			return s;
		} else {
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				return (c + "").toUpperCase();
			} else {
				return s;
			}
		}

	}
	/**
	 * A user with an empty or null from value only gets a toast. Otherwise the user's unread count
	 * is taken from the global total before being zeroed, so the right amount is removed, then it
	 * is cleared in the database and the chat starts.
	 */
	private void goToOneToOne(User user) {
		Intent intent = new Intent();
		String id=user.getFrom();
		if (!"".equals(id) && id!=null) {
			intent.setClass(context, OneToOneActivity.class);
			intent.putExtra("touser", GetPersonalInfo.getid(user.getFrom()));
			intent.putExtra("name", user.getName());
			intent.putExtra("ownId", CommonUtils.getInstance(context).getOwnId());
			intent.putExtra("groupId", user.getGroup());
			intent.putExtra("sign", user.getStatus());
			intent.putExtra("backtitle", "返回");
			intent.putExtra("ismyfriend", false);			
		}else{
			IMToast.getInstance(context).showToast("该用户不存在");
		}
		if (!"".equals(id) && id!=null) {
			//减去这个用户的msgcount，同时，更新msgcount表和msgState表
			Constant.ConValue.ALL_MESSAGE-= user.getMsgCount();
			CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();
			user.setMsgCount(0);
			dataBaseManager.cleanMsgCount(id);
			context.startActivity(intent);
		}
	}
	/**
	 * Holds the activity weakly and reaches it through getOwner.
	 */
	private static class ContactListHandler extends WeakHandler<ContactListActivity>{

		public ContactListHandler(ContactListActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ContactListActivity activity = getOwner();

			switch (msg.what) {
				case 402: // 搜索框消失以后字母分区出现
					activity.linear_title_bar_contactlist.setVisibility(View.VISIBLE);
					activity.letterListView.setVisibility(View.VISIBLE);
					// Also hides the soft keyboard the search dialog may have left open.
					WindowsUtils.HideInputManager(activity);
					break;

				default:
					break;
			}
		}
	}
}
