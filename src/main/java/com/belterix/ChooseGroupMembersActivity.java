/*
 * Lets the user pick group members from every user in GlobalShared.getAllUserMap, except entries
 * whose key contains "admin" or "addfriend". Users are sorted by pinyin and shown in a list with
 * letter headers, and a side letter bar jumps to the first row of each letter. Users can be marked
 * by tapping rows, by the select-all title button, or through a search dialog that reports back
 * through a handler. Chosen users are held both in currentChooseUserList and in each User's mark
 * flag, and each one appears as an avatar chip in ll_add_choose_group; tapping a chip deselects
 * that user. Most changes end in setButtonText, and the choose and detail panels are swapped by
 * the confirm and back controls.
 */
package com.belterix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.SearchDialog;
import com.belterix.model.User;
import com.belterix.util.BitmapManager;
import com.belterix.util.LoadingDialog;
import com.belterix.util.WeakHandler;
import com.belterix.util.WindowsUtils;
import com.belterix.view.MyLetterListView;
import com.belterix.view.MyLetterListView.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.regex.Pattern;

public class ChooseGroupMembersActivity extends BaseActivity 
{
	
	private BitmapManager bitmapManager;
	private static final String TAG = "ChooseGroupMembersActivity";

	private EditText et_search_keyword;
	private Button app_title_back, app_title_button,bt_sure;
	private TextView app_title_titleName;
	private ImageView iv_choose_header;
	private RelativeLayout rel_title_bar_choose_group,rel_choose_members;

	private LinearLayout ll_add_choose_group,detail,choose;
	private MyLetterListView letterLV;
	private ListView listview;
	private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置  
	private String[] sections;//存放存在的汉语拼音首字母  
	private MembersAdapter adapter;
	private List<User> list;
	
	/**
	 * Chosen users in the order they were picked; each entry should have a matching chip in
	 * ll_add_choose_group, tagged with its username.
	 */
	private List<User> currentChooseUserList;
	
	/**
	 * Pixel size of the square chip avatars, read in initData and used by addLinearLayoutView.
	 */
	private int choose_size;
	private LoadingDialog loadDialog;
	private SearchDialog searchDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_choosegroupmembers);
		
		bitmapManager = new BitmapManager(context);

		initView();
		initData();
	}

	private void initView() 
	{
		listview = (ListView) findViewById(R.id.lv_choose_group);
		letterLV = (MyLetterListView) findViewById(R.id.lv_choose_group_letter);
		
		app_title_back = (Button) findViewById(R.id.app_title_back);
		ll_add_choose_group = (LinearLayout) findViewById(R.id.ll_add_choose_group);
		bt_sure = (Button) findViewById(R.id.bt_add_choose_group);
		
		app_title_titleName = (TextView) findViewById(R.id.app_title_titleName);
		app_title_button = (Button) findViewById(R.id.app_title_button);
		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		rel_title_bar_choose_group = (RelativeLayout) findViewById(R.id.rel_title_bar_choose_group);
		
		detail = (LinearLayout) findViewById(R.id.linear_choose_group_detail);
		choose = (LinearLayout) findViewById(R.id.linear_choose_group);
		rel_choose_members = (RelativeLayout) findViewById(R.id.rel_choose_members);
		
		iv_choose_header = (ImageView) findViewById(R.id.iv_choose_show_header);
		

		// With focus disabled, a tap on the search box never starts text entry and only reaches
		// clickListener, which opens the search dialog.
		et_search_keyword.setFocusable(false);
		
		app_title_titleName.setText(R.string.create_group);

		app_title_button.setBackgroundResource(R.drawable.title_button);
		app_title_button.setText(R.string.app_choose_all);
		// The title button's tag holds the select-all state: null means the next press selects
		// everyone, TAG means it clears everyone.
		app_title_button.setTag(null);
		listview.setDivider(null);

		listview.setFocusable(true);
		letterLV.setOnTouchingLetterChangedListener(new LetterListViewListener());

		app_title_back.setOnClickListener(clickListener);
		bt_sure.setOnClickListener(clickListener);
		app_title_button.setOnClickListener(clickListener);
		et_search_keyword.setOnClickListener(clickListener);
		rel_choose_members.setOnClickListener(clickListener);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// 当选择成员列表中点击某个成员时对应的回调方法
				if(list != null && list.size() > position)
				{
					// The mark flips first, so the row's state changes even when view is null, but
					// the chip strip and counts are updated only when a view is passed.
					list.get(position).setMark(!list.get(position).isMark());
					if(view != null)
					{
						// The holder was attached by MembersAdapter.getView, so every row view
						// carries one.
						ViewHolder holder = (ViewHolder) view.getTag();

						if (list.get(position).isMark()) 
						{
							holder.ivcheck.setImageResource(R.drawable.mydocument_downloadfile_choose);
							//在选中数据集合中添加一个成员
							currentChooseUserList.add(list.get(position));
							addLinearLayoutView(list.get(position).getName(), list.get(position));
						} 
						else 
						{
							holder.ivcheck.setImageResource(R.drawable.mydocument_downloadfile_unchoose);
							
							//在选中数据集合中移除一个成员
							if(currentChooseUserList.contains(list.get(position)))
							{
								currentChooseUserList.remove(list.get(position));
								// Chips are tagged with getUserName, so removal goes by username
								// while the chip text shows getName.
								removeLinearLayoutView(list.get(position).getUserName());
							}
						}
						setButtonText();
					}
				}
			}
		});

	}
	
	private void setButtonText() {
		// Example: with 5 users listed and 2 chosen, size is "(2)", the title button offers
		// select-all and the confirm text gets "(2)" appended; with all 5 chosen, the tag becomes
		// TAG and it offers unselect-all.
		String size = currentChooseUserList.size() > 0?"("+currentChooseUserList.size()+")":"";
		//设置全选按钮显示模式
		if(!"".equals(size)){
			if(currentChooseUserList.size()<list.size()){
				app_title_button.setTag(null);
				app_title_button.setText(R.string.app_choose_all);
			}else{
				app_title_button.setTag(TAG);
				app_title_button.setText(R.string.app_unchoose_all);				
			}
			
			if(iv_choose_header.isShown())
				iv_choose_header.setVisibility(View.GONE);
		}else{
			// With nothing chosen, size is "" and the placeholder header image comes back, but the
			// title button's text and tag are left as they were.
			iv_choose_header.setVisibility(View.VISIBLE);
		}
		
		bt_sure.setText(getResources().getString(R.string.button_ok)+size);
	}

	private void initData() 
	{
		//存放已选中的成员
		currentChooseUserList = new ArrayList<User>();
		
		alphaIndexer = new HashMap<String, Integer>();
		list = new ArrayList<User>();
		
		// Each kept user's mark is reset to false, so marks left on these shared User objects from
		// an earlier use do not show up as chosen.
		for (Iterator<Entry<String, User>> it = GlobalShared.getAllUserMap(context).entrySet().iterator(); it.hasNext();) 
		{
			Entry<String, User> entry = it.next();
			// Entries whose key contains "admin" or "addfriend" are never offered for selection.
			if(!entry.getKey().contains("admin") && !entry.getKey().contains("addfriend")){
				entry.getValue().setMark(false);
				list.add(entry.getValue());
			}
		}
		// A null pinyin compares as "", so users without pinyin sort ahead of everyone else.
		Collections.sort(list, new Comparator<User>() 
		{
			@Override
			public int compare(User lhs, User rhs) 
			{
				return (lhs.getPinyin() == null ? "" : lhs.getPinyin()).compareTo(rhs.getPinyin() == null ? "" : rhs.getPinyin());
			}
		});

		// The adapter must be built after sorting, because its constructor indexes letter
		// positions from the current list order.
		setAdapter(list);
		
		// Chips are only added by later user actions, so choose_size is set before
		// addLinearLayoutView first reads it.
		choose_size = getResources().getDimensionPixelOffset(R.dimen.group_choose_size);
	}

	private void setAdapter(List<User> list) 
	{
		adapter = new MembersAdapter(this, list);
		listview.setAdapter(adapter);
	}

	private class LetterListViewListener implements OnTouchingLetterChangedListener 
	{

		@Override
		public void onTouchingLetterChanged(final String s) 
		{
			// Letters that start no row are absent from alphaIndexer, and touching them does
			// nothing.
			if (alphaIndexer.get(s) != null) 
			{
				int position = alphaIndexer.get(s);
				listview.setSelection(position);
			}
		}

	}
	
	/**
	 * Passed to SearchDialog, which sends its results back here as messages 402 and 403.
	 */
	private Handler handler = new ChooseGroupHandler(this);

	private OnClickListener clickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
			case R.id.app_title_back:// 顶栏左边按钮(返回)
				// Back from the choose panel returns to the detail panel; from the detail panel it
				// closes the activity.
				if(choose.isShown())
					showDetail();
				else
					finish();
				break;
			case R.id.bt_add_choose_group:
				showDetail();
				break;
			case R.id.rel_choose_members:
				showChoose();
				break;
			case R.id.app_title_button:// 顶栏右边按钮（选中所有）
				if(loadDialog == null)
					loadDialog = new LoadingDialog(ChooseGroupMembersActivity.this);
				loadDialog.show();
				// Posting with zero delay runs the select or clear work after this click handler
				// returns, and the loading dialog is dismissed at the end of it.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(app_title_button.getTag() == null)
						{
							app_title_button.setTag(TAG);
							app_title_button.setText(R.string.app_unchoose_all);
							for (User u : list) 
							{
								u.setMark(true);
								// The contains check keeps users that were already chosen from
								// getting a second chip or a duplicate entry.
								if(!currentChooseUserList.contains(u))
								{
									currentChooseUserList.add(u);
									addLinearLayoutView(u.getName(), u);
								}
							}
							setButtonText();
						}
						else 
						{
							app_title_button.setTag(null);
							app_title_button.setText(R.string.app_choose_all);
							for (User user : list) {
								user.setMark(false);
							}
							// The list, the chips and the marks are cleared together so that the
							// three stay consistent.
							currentChooseUserList.clear();
							ll_add_choose_group.removeAllViews();
							setButtonText();	
						}
						adapter.notifyDataSetChanged();
						loadDialog.dismiss();
					}
				}, 0);
				break;
			case R.id.et_search_keyword:
				// 搜索区域点击回调方法
				if(searchDialog == null)
					searchDialog = new SearchDialog(context,handler,true);
				searchDialog.show();
				// The letter bar and the title bar stay hidden while searching; notifyAfterSerach
				// shows them again.
				letterLV.setVisibility(View.GONE);
				rel_title_bar_choose_group.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	private static class ChooseGroupHandler extends WeakHandler<ChooseGroupMembersActivity>
	{
		public ChooseGroupHandler(ChooseGroupMembersActivity owner)
		{
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			ChooseGroupMembersActivity activity = getOwner();
			switch (msg.what) 
			{
				case 402:// 搜索确认
					activity.notifyAfterSerach();
					break;
				case 403:// 从搜索对话框中选中一个成员
					String selectOne = (String) msg.obj;
					// msg.obj is used as a key into the global user map; if it matches no user,
					// the lookup gives null and notifyAfterSerach only closes the dialog.
					activity.notifyAfterSerach((User) GlobalShared.getAllUserMap(activity).get(selectOne));
					break;
			}
		}
	}

	private void notifyAfterSerach()
	{
		notifyAfterSerach(null);
	}
	private void notifyAfterSerach(User user)
	{
		// The dialog is cleared and dismissed whether or not a user was picked.
		searchDialog.clearData();
		searchDialog.dismiss();
		
		// A user who is already chosen is skipped, so a repeated search pick adds no second chip.
		if(user != null && !currentChooseUserList.contains(user)) 
		{
			currentChooseUserList.add(user);
			addLinearLayoutView(user.getName(), user);
			setButtonText();
			// The picked user's mark is set only when some listed user shares its username.
			for (User u : list) 
			{
				if(u.getUserName().equals(user.getUserName())) 
				{
					user.setMark(true);
				}
			}
			
			adapter.notifyDataSetChanged();
		}
		
		// Restores the bars hidden when the search opened, on every path through this method.
		rel_title_bar_choose_group.setVisibility(View.VISIBLE);
		letterLV.setVisibility(View.VISIBLE);
		WindowsUtils.HideInputManager(this);
	}

	/**
	 * 在选中数据区域内添加一个新的头像模块
	 * @param name
	 */
	private void addLinearLayoutView(String name,final User user) 
	{
		// Builds one chip: a TextView with the name below a scaled avatar, added at the end of the
		// strip.
		LinearLayout.LayoutParams layoutparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(10, 0, 0, 0);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		TextView tv = new TextView(context);
		tv.setLayoutParams(layoutparams);
		tv.setTextSize(12);
		tv.setTextColor(getResources().getColor(R.color.bgColor));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// The username tag is how removeLinearLayoutView and this chip's own click handler
		// identify the chip.
		tv.setTag(user.getUserName());
		tv.setText(name);
		Bitmap tmp = null;
		// Uses the cached avatar for this username when GlobalShared.headsMap has one, and the
		// default icon otherwise.
		if(GlobalShared.headsMap.get(user.getUserName()) != null)
		{
			tmp = GlobalShared.headsMap.get(user.getUserName());
		}else{
			tmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
		}
		Drawable toDrawable = zoomDrawable(tmp,choose_size, choose_size);
		tv.setCompoundDrawablesWithIntrinsicBounds(null,toDrawable, null, null);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username = (String) v.getTag();
				
				// Tapping a chip undoes a selection: the user leaves the chosen list, the chip is
				// removed, and matching rows are unmarked.
				if(currentChooseUserList.contains(user))
					currentChooseUserList.remove(user);
				
				// The chip's current index is looked up at click time because earlier chips may
				// have been removed since this one was added.
				int index = ll_add_choose_group.indexOfChild(v);
				
				//缩小布局
				ll_add_choose_group.removeViews(index, 1);
				
				//更新信息
				for (User u : list) 
				{
					// Unmarks by username, so every listed user with that username shows as
					// unchosen after the refresh.
					if(username.equals(u.getUserName())) 
					{
						u.setMark(false);
					}
				}
				setButtonText();
				
				adapter.notifyDataSetChanged();
			}
		});
		
		ll_add_choose_group.addView(tv);
	}
	
	/**
	 * 当在选中头像之一取消选择时移除选中数据区域内的该头像
	 * @param username 用户账号
	 */
	private void removeLinearLayoutView(String username) 
	{
		// Scans every chip; if several share the username, the last one found is removed, and if
		// none match nothing changes.
		int index = - 1;
		for (int i = 0 ; i < ll_add_choose_group.getChildCount() ; i++) 
		{
			View view = ll_add_choose_group.getChildAt(i);
			if(username.equals((String)view.getTag()))
				index = i;
		}
		if(index > -1)
			ll_add_choose_group.removeViews(index, 1);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = true;
		// The back key in the choose panel is consumed to return to the detail panel; other keys,
		// and back in the detail panel, go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && choose.isShown())
			showDetail();
		else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	private void showChoose() {
		// The select-all button is shown only while the choose panel is visible.
		app_title_button.setVisibility(View.VISIBLE);
		detail.setVisibility(View.GONE);
		choose.setVisibility(View.VISIBLE);
	}

	private void showDetail() {
		// Hides select-all, since it only applies to the member list in the choose panel.
		app_title_button.setVisibility(View.GONE);
		detail.setVisibility(View.VISIBLE);
		choose.setVisibility(View.GONE);			
	}

	/**
	 * Adapter over the sorted user list; rows show a letter header when their first pinyin letter
	 * differs from the row above.
	 */
	class MembersAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater;
		private List<User> list;

		public MembersAdapter(Context context, List<User> list) 
		{
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			// Replaces the index built in initData, so alphaIndexer always matches the list of the
			// newest adapter.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) 
			{
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).getPinyin());
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getPinyin()) : " ";
				// Example: pinyin anna, bob, bill give A→0 and B→1 in alphaIndexer,
				// sections[0]="A", sections[1]="B", and sections[2] stays null.
				if (!previewStr.equals(currentStr)) 
				{
					String name = getAlpha(list.get(i).getPinyin());
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		
		public User getUser(int location) 
		{
			return list.get(location);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if (convertView == null) 
			{
				// Row views are inflated only when the list has none to recycle; recycled rows
				// reuse the holder kept in their tag.
				convertView = inflater.inflate(R.layout.choose_group_tiem, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.tv_choose_group_item_alpha);
				holder.name = (TextView) convertView.findViewById(R.id.tv_choose_group_item_name);
				holder.header = (ImageView) convertView.findViewById(R.id.iv_choose_group_item);
				holder.ivcheck = (ImageView) convertView.findViewById(R.id.iv_choose_group_item_check);
				convertView.setTag(holder);
			} else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			User user = list.get(position);
			// 当前汉语拼音首字母
			String currentStr = getAlpha(user.getPinyin());
			// 上一个汉语拼音首字母，如果不存在为“ ”
			String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getPinyin()) : " ";
			// getAlpha never returns " ", so the first row always shows its letter header.
			if (!previewStr.equals(currentStr)) 
			{
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else 
			{
				holder.alpha.setVisibility(View.GONE);
			}
			
			holder.name.setText(user.getName());
			
			// The avatar is loaded through bitmapManager for this row's username on every bind,
			// including recycled rows.
			bitmapManager.loadAvatarBitmap(context, holder.header, user.getUserName());
			
			if (user.isMark()) 
			{
				holder.ivcheck.setImageResource(R.drawable.mydocument_downloadfile_choose);
			} else 
			{
				holder.ivcheck.setImageResource(R.drawable.mydocument_downloadfile_unchoose);
			}
			return convertView;
		}

		private String getAlpha(String str) 
		{
			// Maps a pinyin to its first letter in upper case, and maps null, blank, or a
			// non-letter start such as "3x" to "#".
			String alpha = "#";
			if (str == null) 
			{
				return alpha;
			}
			if (str.trim().length() == 0) 
			{
				return alpha;
			}
			char c = str.trim().substring(0, 1).charAt(0);
			// 正则表达式，用于判断首字母是否是英文字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) 
			{
				alpha = (c + "").toUpperCase();
			}

			return alpha;
		}
	}

	static class ViewHolder 
	{
		TextView alpha;
		TextView name;
		ImageView header;
		ImageView ivcheck;
	}
	
	/**
	 * Scales the bitmap to exactly w by h without keeping its aspect ratio, using filtered
	 * sampling.
	 */
	private static Drawable zoomDrawable(Bitmap bmp, int w, int h)
	{
		
        int width = bmp.getWidth();  
        int height = bmp.getHeight();  
        Matrix matrix = new Matrix();  
        // Example: a 100 by 50 bitmap with w and h of 60 gets scales of 0.6 and 1.2, which gives a
        // 60 by 60 result.
        float scaleWidht = (float)w / width;
        float scaleHeight = (float)h / height;
        matrix.postScale(scaleWidht, scaleHeight);  
        Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        return  new BitmapDrawable(newbmp);
	}

}
