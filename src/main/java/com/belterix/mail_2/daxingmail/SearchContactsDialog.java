/*
 * Shows a full-width search dialog where the user types a name, pages through matching contacts
 * fetched from the server, and picks one. The button's tag flips with the text: a true tag starts
 * a page-1 query through getData, and a false tag closes the dialog. getData posts the name and
 * page, parses the JSON reply, and sends UPADTEUP_DATA or -7 to searchhandler, which fills the
 * adapter, advances page or sets isOver, and hides the loading dialog. Scrolling to the bottom
 * requests the next page. page, total, isOver and isLoading are shared by all these paths and
 * reset by clearData.
 */
package com.belterix.mail_2.daxingmail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.friend.bin.SearchFriend;
import com.belterix.mail_2.daxingmail.bin.DxReceiverDTO;
import com.belterix.util.CommonUtils;
import com.belterix.util.LoadingDialog;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;

/**
 * 
 * @ClassName: SearchContactsDialog
 * @Description: 搜索联系人
 *
 */
public class SearchContactsDialog {
	private Button btn_cancel;
	private EditText et_search;
	private ImageButton ib_clear;
	private RelativeLayout result_layout;
	private TextView no_result;
	private ListView searchList;
	private Context context;
	private LoadingDialog pd;
	private Dialog searchdialog;
	/**
	 * Message code for a non-empty page of results; every failure path sends -7 instead.
	 */
	private final int UPADTEUP_DATA = 101;
	/**
	 * page is the next page to request, counting from 1; total is read from the first page's reply
	 * and compared with page to detect the last page.
	 */
	private int page = 1, total = 0;
	/**
	 * Set once the page equal to total has loaded; it blocks further scroll loads until a new
	 * search or clearData resets it.
	 */
	private boolean isOver = false;
	/**
	 * Last parsed reply; the network callback writes it and searchhandler reads it.
	 */
	private com.belterix.mail_2.daxingmail.bin.SearchContacts searchcontacts;
	/**
	 * Blocks overlapping requests; it is set before getData and cleared in both searchhandler
	 * branches.
	 */
	private boolean isLoading = false;
	private com.belterix.mail_2.daxingmail.adapter.SearchContactsFilterAdapter adapter;
	/**
	 * Caller's handler; it receives 402 on every dismiss and 403 with the chosen receiver.
	 */
	private Handler handler;

	/**
	 * All views are built here, so clearData and show can be called right after construction.
	 */
	public SearchContactsDialog(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		initdialog();
	}

	public void dismiss() {
		if (searchdialog != null) {
			searchdialog.dismiss();
		}
	}

	/**
	 * Setting empty text below also runs the watcher's empty-text branch, which hides the list and
	 * puts the button back into cancel mode.
	 */
	public void clearData() {
		page = 1;
		total = 0;
		isOver = false;
		isLoading = false;
		no_result.setVisibility(View.GONE);
		et_search.setText("");
		ib_clear.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.clearData();
		}
	}

	public void show() {
		if (searchdialog != null) {
			searchdialog.show();
		}
	}

	private void initdialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.search_layout, null);
		// The dialog is built once and reused across show and dismiss cycles.
		searchdialog = new Dialog(context, R.style.dialog);
		searchdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchdialog.setContentView(view);
		searchdialog.setCanceledOnTouchOutside(true);

		Window win = searchdialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setWindowAnimations(R.style.seacherAnimation);
		// Opens the soft keyboard when the dialog appears.
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		et_search = (EditText) view.findViewById(R.id.et_search_keyword);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel_search);
		ib_clear = (ImageButton) view.findViewById(R.id.ib_clear_text);
		searchList = (ListView) view.findViewById(R.id.searchList);
		no_result = (TextView) view.findViewById(R.id.no_result);
		result_layout = (RelativeLayout) view.findViewById(R.id.result_layout);
		searchdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, whether from the back key, the cancel button, a touch
				// outside, or an item pick.
				handler.sendEmptyMessage(402);
			}
		});

		searchdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back clears the search before closing; returning false lets the dialog's own
				// back handling run as well.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					clearData();
					dismiss();
				}
				return false;
			}
		});

		btn_cancel.setVisibility(View.VISIBLE);
		btn_cancel.setText("取消");
		// The tag is the mode flag read in clickListener: false means close, true means search.
		btn_cancel.setTag(Boolean.valueOf(false));
		ib_clear.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);
		result_layout.setOnClickListener(clickListener);
		adapter = new com.belterix.mail_2.daxingmail.adapter.SearchContactsFilterAdapter(context);
		searchList.setAdapter(adapter);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Empty text returns to cancel mode and drops all rows and paging state, so the
				// next search starts again at page 1.
				if (s.length() <= 0) {
					ib_clear.setVisibility(View.GONE);
					if (adapter != null) {
						adapter.clearData();
					}
					if (searchList.isShown()) {
						searchList.setVisibility(View.GONE);
					}
					btn_cancel.setText("取消");
					btn_cancel.setTag(Boolean.valueOf(false));
					page = 1;
					total = 0;
					isOver = false;
					isLoading = false;
				} else {
					// Typing only switches the button into search mode; the query runs when the
					// button is clicked.
					btn_cancel.setText("搜索");
					btn_cancel.setTag(Boolean.valueOf(true));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter != null) {
					if (adapter.getAdapterList().size() > 0) {
						dismiss();
						Message msg = new Message();
						// The row is cast to SearchFriend, and its id, school and name are wrapped
						// into a DxReceiverDTO sent with code 403.
						SearchFriend friend = (SearchFriend) adapter.getAdapterList()
								.get(position);
						msg.obj = new DxReceiverDTO(friend.getId(),"member", friend.getSchoolName(), friend.getName(),"normal");
						msg.what = 403;
						handler.sendMessage(msg);
						clearData();
					}
				}
			}
		});
		// 设置listview的滚动事件，滚到底部时加载下一页
		searchList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// More rows load only when the last row is visible, isOver is unset and no load is
				// pending. The page != 1 test means a page has already loaded, so an empty list
				// meeting the check (0 + 0 == 0) starts no request.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& !isOver && !isLoading) {
					if (page != 1) {
						isLoading = true;
						Log.i("xiaole", "onScroll");
						getData(et_search.getText().toString());
					}
				}
			}
		});

		// Stretches the window to the stored screen width; this writes back the attributes read
		// above.
		lp.width = GlobalShared.width;
		win.setAttributes(lp);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel_search:
				// Search mode restarts from page 1 and shows the clear button; isOver was just
				// cleared, so only isLoading can block the call.
				if ((Boolean) btn_cancel.getTag()) {
					ib_clear.setVisibility(View.VISIBLE);
					isOver = false;
					page = 1;
					if (!isOver && !isLoading) {
						isLoading = true;
						getData(et_search.getText().toString());
					}
				} else {
					clearData();
					dismiss();
				}
				break;
			case R.id.ib_clear_text:
				// Clearing the text also triggers the watcher's reset; the lines below set the
				// same state directly.
				et_search.setText("");
				btn_cancel.setText("取消");
				btn_cancel.setTag(Boolean.valueOf(false));
				page = 1;
				total = 0;
				isOver = false;
				isLoading = false;
				break;
			case R.id.result_layout:
				// 没有结果且未显示“无结果”时，点击空白处关闭
				if (adapter != null
						&& adapter.getAdapterList().size() == 0
						&& !no_result.isShown()) {
					clearData();
					dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @Description 搜索联系人
	 */
	private void getData(String name) {
		// Opens a loading dialog before each request; both searchhandler branches hide it.
		ProgressDialogView(true);
		String url = CommonUtils.getInstance(context).getServerURl()
				+ "/lexueserver/department/queryteacher.do";
		// The raw field text and the current page are sent as form fields.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("page", page + "");
		StringPostRequest myRequest = new StringPostRequest(url, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String message) {
						// An empty body or the literal reply sessionTimeout is treated as a
						// failure.
						if (!"".equals(message)
								&& !"sessionTimeout".equals(message)) {
							Gson gson = new Gson();
							try {
								searchcontacts = gson.fromJson(message,
										com.belterix.mail_2.daxingmail.bin.SearchContacts.class);
								// A reply with no rows is treated as a failure as well, so on page
								// 1 it shows the no-result label.
								if (searchcontacts != null
										&& searchcontacts.getRows() != null
										&& searchcontacts.getRows().size() > 0) {
									searchhandler.sendEmptyMessage(UPADTEUP_DATA);
								} else {
									searchhandler
											.sendEmptyMessage(-7);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								searchhandler
										.sendEmptyMessage(-7);
							}

						} else {
							searchhandler
									.sendEmptyMessage(-7);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						searchhandler
								.sendEmptyMessage(-7);
					}
				});
		VolleyUtils.getInstance().addToRequestQueue(myRequest,
				SearchContactsDialog.class.getName(), 20000);
	}

	/**
	 * Built with no Looper argument, so it handles messages on the thread that created the dialog;
	 * network results reach the views only through these message codes.
	 */
	Handler searchhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPADTEUP_DATA:
				no_result.setVisibility(View.GONE);
				isLoading = false;
				if (page == 1) {
					// total comes only from the first page's reply; later pages keep it.
					total = searchcontacts.getTotal();
				}
				if (!(searchList.getVisibility() == View.VISIBLE)) {
					searchList.setVisibility(View.VISIBLE);
				}
				if (page == 1) {
					// The first page goes to setlist, and later pages go to updatelist.
					adapter.setlist(searchcontacts.getRows());
				} else {
					adapter.updatelist(searchcontacts.getRows());
				}
				// Example: with total 3, pages 1 and 2 move page to 3, and loading page 3 sets
				// isOver instead of incrementing.
				if (page == total) {
					isOver = true;
				} else {
					page++;
				}
				ProgressDialogView(false);
				break;
			case -7:
				isLoading = false;
				ProgressDialogView(false);
				// A failure on the first page clears the rows and shows "no result"; a failure on a
				// later page keeps the rows already loaded.
				if (page == 1) {
					adapter.clearData();
					no_result.setVisibility(View.VISIBLE);
				}
				break;
			default:

				break;
			}
		}

	};

	/**
	 * 读取数据条
	 * 
	 * @param isShow
	 */
	public void ProgressDialogView(boolean isShow) {
		// Each show creates a new LoadingDialog and replaces pd, so hiding dismisses only the
		// latest one; exceptions from showing or hiding are printed and ignored.
		try {
			if (isShow) {
				pd = new LoadingDialog(context);
				pd.show();
			} else {
				if (pd != null) {
					pd.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
