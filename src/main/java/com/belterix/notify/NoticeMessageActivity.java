package com.belterix.notify;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.notify.adapter.NoticeMessageAdapter;
import com.belterix.notify.biz.CommentMessage;
import com.belterix.notify.biz.NoticeComment;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.view.PullToRefreshView;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名：NoticeMessageActivity
 * 简述：评论页面
 */
public class NoticeMessageActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = "NoticeMessageActivity";
	private LinearLayout app_back_lin,mainLin;
	private TextView app_back_title;
	private TextView app_title_titleName;
	private ImageView app_head_right;
	private String infomationId;
	private PullToRefreshView mPullToRefreshView;
	private ExpandableListView lv;
	private NoticeMessageAdapter adapter;
	private List<CommentMessage> parent = new ArrayList<CommentMessage>();
	private Map<String, List<CommentMessage>> all = new HashMap<String, List<CommentMessage>>();
	private String parentId = "";
	/**
	 * -1 with an empty parentId means a new top-level comment. Message 4 sets both to the tapped
	 * comment's group and id for a reply.
	 */
	private int groupPosition = -1;
	private boolean isHeadRefresh = false;
	private NoticeComment noticeComment;//总体数据实体
	private int addCount = 0;
	private int allcount = 0;
	private int preHeight = 0;
	private boolean isFirstPan = true;
	private boolean isReply = false;//是否点击的回复

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.noticemessage_main_layout);
		infomationId = getIntent().getStringExtra("infomationId");
		init();
		getData();
	}
	private void init() {
		mainLin = (LinearLayout)findViewById(R.id.noticemessage_main_lin);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.noticemessage_main_pulltorefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
		
		lv = (ExpandableListView)findViewById(R.id.noticemessage_main_listview);
		app_head_right=(ImageView)findViewById(R.id.app_title_imgbutton);
		app_head_right.setVisibility(View.VISIBLE);
		app_head_right.setImageResource(R.drawable.icon_notice_addcomment);
		app_head_right.setClickable(true);
		
		
		app_back_lin=(LinearLayout)findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName=(TextView)findViewById(R.id.headview_title_text);
		app_title_titleName.setText("留言");
		app_back_title=(TextView)findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel1);
		
		app_head_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any reply state left from an earlier tap, so the header button always
				// posts a top-level comment.
				isReply = false;
				parentId = "";
				groupPosition = -1;
				showMessageDialog(null);
			}
		});
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(context,NoticedetailActivity.class);
				// Result 100 carries the server's comment count (top-level plus replies) plus the
				// comments posted on this visit.
				intent.putExtra("messagenum", addCount+allcount);
				setResult(100, intent);
			    finish();
			}
		});
		//判断软键盘的弹出状态
		mainLin.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Measures only until the soft keyboard first shows. A root-to-content height
					// gap above 100 px counts as "keyboard open". The first such gap is kept in
					// preHeight, and measuring then stops.
					if (isFirstPan) {
						int heightDiff = mainLin.getRootView().getHeight() - mainLin.getHeight();
						if (preHeight == heightDiff)return;
						if (heightDiff > 100) {
							preHeight = heightDiff;
							isFirstPan = false;
						}
					}
					// A reply sets isReply (message 4). Once a keyboard height over 100 px is
					// known, the flag is cleared again.
					if (isReply) {//弹出
						if (preHeight > 100) {
							isReply = false;
						}
					}
				}
			});
	}
	private void showMessageDialog(String name) {
		final View view = LayoutInflater.from(context).inflate(R.layout.noticemessage_message_window_layout, null);
		final Dialog alertDialog = new Dialog(context,R.style.dialog);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(view);
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setWindowAnimations(R.style.seacherAnimation);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
		// A touch outside does not close the dialog, but the back key does.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(true);
		LinearLayout cancle = (LinearLayout)view.findViewById(R.id.noticemessage_message_cancle);
		LinearLayout sure = (LinearLayout)view.findViewById(R.id.noticemessage_message_sure);
		final EditText message = (EditText)view.findViewById(R.id.noticemessage_message_chatMessage);
		final TextView num = (TextView)view.findViewById(R.id.noticemessage_message_mesnum);
		num.setText("0/250");
		message.requestFocus();
        message.setCursorVisible(true);
		if (name != null) {
			message.setHint("回复 "+name);
		}else{
			message.setHint("说点什么吧");
		}
		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts UTF-16 chars, the same measure as the 250 limit checked before sending.
				num.setText(s.toString().length()+"/250");
				if (s.toString().length()>250) {
					num.setTextColor(Color.RED);
				}else{
					num.setTextColor(Color.BLACK);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		message.addTextChangedListener(tw);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				message.setText("");
				message.setHint("说点什么吧");
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				final String mes = message.getText().toString();
				// Only an exactly empty string is rejected. Text of spaces alone is sent.
				if ("".equals(mes)) {
					IMToast.getInstance(context).showToast("内容不能为空");
				}else if (mes.length()>250) {
					IMToast.getInstance(context).showToast("内容不能超过250个字");
				}else{
					ProgressDialogView(true);
					String url = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/mobile/infomation/addComment.do";
					Map<String, String> params = new HashMap<String, String>();
					params.put("infomationId", infomationId);
					params.put("content", mes);
					params.put("parentId", parentId);
					VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, 	params, new Response.Listener<String>() {
					    public void onResponse(final String message) {
					    	// Takes the new comment id out of the raw reply text without parsing
					    	// the JSON. It skips the two characters after the last colon and drops
					    	// the last two. For {"id":"42"} that is substring(7, 9), which gives
					    	// "42".
					    	String id = message.substring(message.lastIndexOf(":")+2, message.length()-2);
					    	if (StringUtils.isNotNull(id)) {
					    		Bundle bun = new Bundle();
						    	bun.putString("id", id);
						    	bun.putString("message", mes);
						    	Message m = handler.obtainMessage(3);
				            	m.obj = bun;
				            	handler.sendMessage(m);
							}else{
								handler.sendEmptyMessage(2);
							}
					    }
					}, new Response.ErrorListener() {
					    public void onErrorResponse(VolleyError error) {
							handler.sendEmptyMessage(2);
					    }
					}), TAG);
					// The dialog closes and the text is cleared as soon as the request is queued,
					// before the server answers.
					alertDialog.dismiss();
					message.setText("");
					message.setHint("说点什么吧");
				}
				v.setEnabled(true);
			}
		});
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The keyboard is requested in onShow, so the dialog window exists when focus is
				// given to the field.
				Input.showSoftInput(message,InputMethodManager.SHOW_FORCED);
			}
		});
		alertDialog.show();
	}
	/**
	 * 请求留言列表
	 */
	private void getData() {
		String url = CommonUtils.getInstance(this).getServerURl()+"/lexueserver/mobile/infomation/comments.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("infomationId", infomationId);
		// A pull-to-refresh shows its own header indicator, so the progress dialog is only shown
		// on the first load.
		if (!isHeadRefresh) {
			handler.sendEmptyMessage(0);
		}
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, params, 
			new Response.Listener<String>() {
				public void onResponse(final String message) {
					Gson gson = new Gson();
					Type listType= new TypeToken<NoticeComment>(){}.getType();
					// A null body sends no message at all.
					if (message != null) {
						try {
							noticeComment = gson.fromJson(message, listType);
							handler.sendEmptyMessage(1);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(6);
						}
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(2);
				}
			}), TAG);
	}
	/**
	 * Codes 0, 1, 2, 3 and 6 are sent from this class. Code 2 shows the network toast, while 6
	 * (bad JSON) only ends the loading state.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialogView(true);
				break;
			case 1:
				if (noticeComment != null) {
					addCount = 0;
					parent = noticeComment.getParent();
					allcount = noticeComment.getAll().size();
					all.clear();
					for (CommentMessage dto : noticeComment.getAll()) {
						// Entries with an empty parentId are top-level comments and are not
						// grouped. Others are grouped by parentId. A group whose key matches no
						// parent id is never attached.
						if (!"".equals(dto.getParentId())) {
							if (all.containsKey(dto.getParentId())) {
			    				all.get(dto.getParentId()).add(dto);
							}else{
			    				List<CommentMessage> list = new ArrayList<CommentMessage>();
			    				list.add(dto);
			    				all.put(dto.getParentId(), list);
							}
						}
					}
					//遍历all,赋值给parent
					for (String key : all.keySet()) {
						for (CommentMessage dto : parent) {
							if (key.equals(dto.getId())) {
								// Reverses each reply list in place before attaching it, so
								// replies show in the opposite order from the server list.
								Collections.reverse(all.get(key));
								dto.setChildlist(all.get(key));
							}
						}
					}
					// A refresh reuses the existing adapter. The first load builds one and hands
					// it this handler.
					if (isHeadRefresh && adapter != null) {
						adapter.setList(parent);
					}else{
						adapter = new NoticeMessageAdapter(context, parent, lv, handler);
						lv.setAdapter(adapter);
					}
				}
				// Reset even when parsing gave null, so the next header pull starts clean.
				isHeadRefresh = false;
				mPullToRefreshView.onHeaderRefreshComplete();
				ProgressDialogView(false);
				break;
			case 2:
				mPullToRefreshView.onHeaderRefreshComplete();
				ProgressDialogView(false);
        		IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				break;
			case 3:
				Bundle bun = (Bundle)msg.obj;
				String id = bun.getString("id");
				String message = bun.getString("message");
				String userId = CommonUtils.getInstance(context).getShareUtils().getString("userId");
				String username = CommonUtils.getInstance(context).getShareUtils().getString("userName");
				String time = GlobalShared.getServerTime("yyyy-MM-dd HH:mm:ss.0");
				CommentMessage newdto = new CommentMessage(id, message, parentId, userId, username , 0, null, time);
				adapter.addComment(groupPosition, newdto);
				// The new entry at 344 was built with parentId, and addComment used groupPosition.
				// Only after both may they be reset to the top-level values.
				parentId = "";
				groupPosition = -1;
				Input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				addCount++;
				ProgressDialogView(false);
				break;
			case 4:
				isReply = true;
				Bundle bundle = (Bundle)msg.obj;
				CommentMessage dto = (CommentMessage)bundle.getSerializable("dto");
				parentId = dto.getId();
				groupPosition = bundle.getInt("groupPosition");
				showMessageDialog(dto.getUsername());
				break;
			case 5:
				adapter.addSurport(msg.arg1);
				View view = (View)msg.obj;
				adapter.setZan(msg.arg1, view);
				break;
			case 6:
				mPullToRefreshView.onHeaderRefreshComplete();
				ProgressDialogView(false);
				break;
			case 7:
				String m = (String)msg.obj;
				// Same cut as the add-comment reply: text between the last colon plus two and the
				// last two characters.
				IMToast.getInstance(context).showToast(m.substring(m.lastIndexOf(":")+2, m.length()-2));
				break;
			case 8:
				lv.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				lv.smoothScrollToPosition(groupPosition);
				break;
			case 9:
				String responseMsg = (String)msg.obj;
        		if (StringUtils.isNotBlank(responseMsg)) {
        			Gson gson = new Gson();
        			// Gson fills a raw Map with whatever JSON types it finds, so the value is
        			// turned into text with toString().
        			Map<String, String> map = gson.fromJson(responseMsg,Map.class);
        			if (map != null && map.containsKey("msg")) {
        				IMToast.getInstance(context).showToast(map.get("msg").toString());
        			}
				}
				break;
			}
		};
	};
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as the header back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent(context,NoticedetailActivity.class);
			intent.putExtra("messagenum", addCount+allcount);
			setResult(100, intent);
		    finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The whole list comes in one request, so a footer pull just ends at once.
		mPullToRefreshView.onFooterRefreshComplete();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isHeadRefresh = true;
		getData();
	}

}
