/*
 * Loads a tree of schools from the server and lets the user pick one, returning its id and name to
 * the caller as result code 100 before finishing. The POST response is parsed with Gson into a
 * LevelWithSchool root, and success or failure is passed to MailHandler as a message code. On
 * success, the first child becomes the current school and the remaining children become the groups
 * of the expandable list. A choice can come from the current-school label, a child row, or a 403
 * message carrying the chosen entry. Any failure shows a toast and closes the screen.
 */
package com.belterix.mail_2.daxingmail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.dialog.SearchDialog;
import com.belterix.mail_2.daxingmail.bin.LevelWithSchool;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.util.WindowsUtils;
import com.belterix.volley.StringPostRequest;

import java.util.ArrayList;
import java.util.List;

public class MailChooseSchoolActivity extends BaseActivity {

	private LinearLayout linear_title_bar_group;
	private LinearLayout app_back_lin;
	private TextView app_back_title;
	private TextView app_right_text;
	private TextView app_title_titleName;
	
	private EditText et_search_keyword;
	private TextView currentschool_tv;
	
	/**
	 * Message codes for MailHandler; ERROR_CONNECT is never sent here, and failures use the
	 * literal -7 instead.
	 */
	private static final int UPADTEUP_DATA = 101;
	private static final int ERROR_CONNECT = 102;
	private Handler handler = new MailHandler(this);
	private ExpandableListView schoolExlv;
	private com.belterix.mail_2.daxingmail.bin.LevelWithSchool allSchool;
	private com.belterix.mail_2.daxingmail.bin.LevelWithSchool currentschool;
	/**
	 * Stays null until a successful load, so the search click handler uses it to ignore taps that
	 * arrive before the data does.
	 */
	private List<com.belterix.mail_2.daxingmail.bin.LevelWithSchool> list;
	private com.belterix.mail_2.daxingmail.adapter.MailChooseSchoolAdapter adapter;
	private SearchDialog searchDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mailchooseschool_main_layout);
		setview();
		onclick();
		getData();
	}
	private void setview() {
		linear_title_bar_group = (LinearLayout) findViewById(R.id.linearlayout_title_bar);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView)findViewById(R.id.headview_title_text);
		app_title_titleName.setText("选择学校");
		app_back_title = (TextView)findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel1);

		et_search_keyword = (EditText)findViewById(R.id.et_search_keyword);
		et_search_keyword.setFocusable(false);
		schoolExlv = (ExpandableListView) findViewById(R.id.mailchooseschool_exlv);
		currentschool_tv = (TextView) findViewById(R.id.mailchooseschool_currentschool_tv);
		currentschool_tv.setClickable(true);
	}

	private void onclick() {
		//返回
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		et_search_keyword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no data loaded yet the tap does nothing, so the dialog is never built from
				// an empty tree.
				if(list == null)
					return;
				// The dialog is built once and reused, holding a flat list of every school under
				// every group; groups with null or empty children add nothing to it.
				if(searchDialog == null) {
					List<LevelWithSchool> searchlist = new ArrayList<LevelWithSchool>();
					for (LevelWithSchool dto : list) {
						if(dto.getChildren() == null || dto.getChildren().size() <= 0)
							continue;
						searchlist.addAll(dto.getChildren());
					}
					searchDialog = new SearchDialog(context, handler, searchlist);
				}
				searchDialog.show();
				// The title bar stays hidden while the dialog is open, and message 402 makes it
				// visible again.
				linear_title_bar_group.setVisibility(View.GONE);
			}
		});
		//选中当前学校
		currentschool_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the load has not finished, this finishes without setting a result, so the
				// caller sees no school.
				if(currentschool != null) {
					Intent intent = new Intent(context, MailChooseContactsActivity.class);
					intent.putExtra("schoolid", currentschool.getId());
					intent.putExtra("schoolname", currentschool.getText());
					setResult(100, intent);
				}
				finish();
			}
		});
		schoolExlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				Intent intent = new Intent(context, MailChooseContactsActivity.class);
				// Group and child positions index straight into list, because the adapter was
				// built from this same list.
				intent.putExtra("schoolid", list.get(groupPosition).getChildren().get(childPosition).getId());
				intent.putExtra("schoolname", list.get(groupPosition).getChildren().get(childPosition).getText());
				setResult(100, intent);
				finish();
				return true;
			}
		});
	}
	private void getData() {
		String url = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/department/school.do";
	    VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, null, new Response.Listener<String>() {
			@Override
			public void onResponse(String message) {
				// An empty body or the literal "sessionTimeout" is treated like a network error
				// and routed to -7.
				if(!"".equals(message) && !"sessionTimeout".equals(message)){
					Gson gson = new Gson();
					try {
						allSchool = gson.fromJson(message, LevelWithSchool.class);
						// The root must have at least one child, because the first child is always
						// taken as the current school; with exactly one child the list of groups
						// is empty.
						if(allSchool != null && allSchool.getChildren() != null && allSchool.getChildren().size() > 0){
							handler.sendEmptyMessage(UPADTEUP_DATA);
						}else{
							handler.sendEmptyMessage(-7);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-7);
					}
				} else {
					handler.sendEmptyMessage(-7);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(-7);
			}
		}), MailChooseSchoolActivity.class.getName(),20000);
	}
	
	private class MailHandler extends WeakHandler<MailChooseSchoolActivity> {

		public MailHandler(MailChooseSchoolActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only case 402 goes through the owner reference; the other cases use the enclosing
			// activity's fields directly.
			MailChooseSchoolActivity act = getOwner();
			switch (msg.what) {
			case UPADTEUP_DATA:
				// For root children [A, B, C], A becomes the current school and list becomes [B,
				// C].
				currentschool = allSchool.getChildren().get(0);
				currentschool_tv.setText(currentschool.getText());
				// subList returns a view backed by allSchool's children, not a copy.
				list = allSchool.getChildren().subList(1, allSchool.getChildren().size());
				adapter = new com.belterix.mail_2.daxingmail.adapter.MailChooseSchoolAdapter(list, context);
				if(schoolExlv!=null){
					schoolExlv.setAdapter(adapter);
				}
				ProgressDialogView(false);
				break;
			// Every failure path ends here: it hides the progress dialog, shows a toast and closes
			// the screen without a result.
			case -7:
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				ProgressDialogView(false);
				finish();
				break;
			case 402:
				act.linear_title_bar_group.setVisibility(View.VISIBLE);
				WindowsUtils.HideInputManager(act);
				break;
			// msg.obj must be a LevelWithSchool; its id and text are returned exactly as a row
			// click returns them.
			case 403:
				LevelWithSchool dto = (LevelWithSchool) msg.obj;
				Intent intent = new Intent(context, MailChooseContactsActivity.class);
				intent.putExtra("schoolid", dto.getId());
				intent.putExtra("schoolname", dto.getText());
				setResult(100, intent);
				finish();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back finishes without calling setResult, so the caller gets no school.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
