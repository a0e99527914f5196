/*
 * Searches teachers by name on the server and lists the matches. The search button works as a
 * two-mode toggle whose Boolean tag means search when true and cancel when false. Search mode
 * posts the typed text as "name"; the response is parsed with Gson into SearchContacts, and
 * searchhandler either fills the adapter or empties it and shows the no-result label. The clear
 * button switches the toggle to cancel mode, and pressing it then clears the text and list and
 * returns to search mode. Tapping a result row clears the search and does not return the row.
 */
package com.belterix.mail_2.daxingmail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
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
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.mail_2.daxingmail.adapter.SearchContactsFilterAdapter;
import com.belterix.mail_2.daxingmail.bin.SearchContacts;
import com.belterix.util.CommonUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;

public class SearchContactsActivity extends BaseActivity {
	private RelativeLayout result_layout;
	private TextView no_result;
	private EditText et_search;
	private ListView searchList;
	private SearchContactsFilterAdapter adapter;
	private Button btn_cancel;
	private ImageButton ib_clear;
	/**
	 * An instance constant used only as searchhandler's success code; -7 is the failure code.
	 */
	private final int UPADTEUP_DATA = 101;
	private SearchContacts searchcontacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_layout);
		initdialog();
	}

	private void initdialog() {
		et_search = (EditText) findViewById(R.id.et_search_keyword);
		btn_cancel = (Button) findViewById(R.id.btn_cancel_search);
		ib_clear = (ImageButton) findViewById(R.id.ib_clear_text);
		searchList = (ListView) findViewById(R.id.searchList);
		no_result = (TextView) findViewById(R.id.no_result);
		result_layout = (RelativeLayout) findViewById(R.id.result_layout);
		// The button starts visible in search mode, and the tag must be a Boolean because the
		// click handler casts it.
		btn_cancel.setVisibility(View.VISIBLE);
		btn_cancel.setText("搜索");
		btn_cancel.setTag(true);
		ib_clear.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);
		result_layout.setOnClickListener(clickListener);
		adapter = new SearchContactsFilterAdapter(context);
		searchList.setAdapter(adapter);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row tap only resets the search, and only when the list has rows; the tapped
				// contact is not used.
				if(adapter!=null && adapter.getAdapterList().size()>0){
					clearData();
				}
			}
		});
	}

	/**
	 * Created without a Looper on the thread that sets up the activity, so the network callbacks'
	 * messages update views on that thread.
	 */
	Handler searchhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPADTEUP_DATA:
				no_result.setVisibility(View.GONE);
				// Reads the searchcontacts field that onResponse assigned just before it sent this
				// message.
				adapter.setlist(searchcontacts.getRows());
				ProgressDialogView(false);
				break;
			// Covers an empty body, session timeout, bad JSON, zero rows and network errors alike:
			// the list is cleared and no_result is shown.
			case -7:
				ProgressDialogView(false);
				adapter.clearData();
				no_result.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel_search:
				// The tag is always a Boolean set here or in initdialog, so the unboxing cast
				// always has a value.
				if ((Boolean) btn_cancel.getTag()) {// 搜索
					ib_clear.setVisibility(View.VISIBLE);
					getData(et_search.getText().toString());
				} else {
					clearData();
					btn_cancel.setText("搜索");
					btn_cancel.setTag(true);
				}
				break;
			// Clearing the text also switches the button to cancel mode, so the next press clears
			// the list instead of searching for an empty name.
			case R.id.ib_clear_text:
				et_search.setText("");
				btn_cancel.setText("取消");
				btn_cancel.setTag(false);
				break;
			case R.id.result_layout:
				// A tap on the result area resets the search only when there are no rows and the
				// no-result label is hidden.
				if (adapter!=null && adapter.getAdapterList().size()==0 && !no_result.isShown()) {
					clearData();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does not reset the button's mode or label; callers that need search mode back set the tag
	 * themselves.
	 */
	public void clearData() {
		et_search.setText("");
		ib_clear.setVisibility(View.GONE);
		if (adapter != null)
			adapter.clearData();
	}

	private void getData(String name) {
		// The progress dialog is opened before the request, and both handler branches close it.
		ProgressDialogView(true);
		String url = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/department/queryteacher.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String message) {
				// An empty body or the literal "sessionTimeout" counts as a failure before any
				// parsing.
				if(!"".equals(message) && !"sessionTimeout".equals(message)){
					Gson gson = new Gson();
					try {
						searchcontacts = gson.fromJson(message, SearchContacts.class);
						// A reply that parses but has no rows is reported as a failure, so the
						// no-result label appears.
						if (searchcontacts!=null && searchcontacts.getRows()!=null && searchcontacts.getRows().size()>0) {
							searchhandler.sendEmptyMessage(UPADTEUP_DATA);
						} else {
							searchhandler.sendEmptyMessage(-7);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						searchhandler.sendEmptyMessage(-7);
					}
				} else {
					searchhandler.sendEmptyMessage(-7);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				searchhandler.sendEmptyMessage(-7);
			}
		}), SearchContactsActivity.class.getName(),20000);
	}
}
