/*
 * Shows one school notice in detail. It takes a SchoolNotice from the launching intent's extras,
 * posts the notice id to the server's information endpoint through Volley, and parses the JSON
 * reply into a NoticeDetail with Gson. The network callbacks do not touch views; they post
 * numbered messages to the handler, which shows or hides the progress dialog, sets the header icon
 * and comment count, lists the attachments and loads the generated HTML into the WebView. The
 * header's right button depends on the detail's readStatus: "show" opens a popup with comment and
 * statistics entries, and any other value opens the comment screen directly. Pending requests are
 * cancelled by tag when the activity is destroyed.
 */
package com.belterix.notify;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysano.foxutils.data.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.DownLoadActivity;
import com.belterix.NoticeBrowseImageActivity;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.mail_2.MyScrollView;
import com.belterix.mail_2.adapter.ShowAttachmentAdapter;
import com.belterix.model.AttachFile;
import com.belterix.notify.biz.NoticeClassify;
import com.belterix.notify.biz.NoticeDetail;
import com.belterix.notify.biz.SchoolNotice;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.ImageGetterUtils;
import com.belterix.util.LogManager;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *功能描述：公告详情
 */
public class NoticedetailActivity extends BaseActivity {
	/**
	 * Static size values passed to ImageGetterUtils.getImageGetter as (W, H) in setNoticeLin;
	 * nothing in this class assigns them.
	 */
	public static int H;
	public static int W;
	private LinearLayout headview_right_lin;
	private ImageView headview_right_iv;
	private TextView headview_right_text;
	// 头部字体
	private TextView app_back_title;
	private MyScrollView scrollview;
	// 题目
	private TextView themeTv;
	// 发布人
	private TextView fbrTv;
	// 时间
	private TextView timeTv;
	private WebView web;
	// 附件布局
	private LinearLayout fujian_ll_list_show;
	private ListView fujiang_list_view;
	private NoticeClassify noticeClassify;
	private ImageView fujianIcon;
	private ImageView iv_refresh_webview;
	/**
	 * Stays null until the first reply parses, and the header button ignores clicks until then.
	 */
	private NoticeDetail noticeDetail;
	/**
	 * Set from the intent extras in init and replaced by noticeDetail.getInformation() when the
	 * handler renders, if that is non-null; its id is sent to the server and to every child
	 * screen.
	 */
	private SchoolNotice schoolNotice;
	/**
	 * Attachment labels built with id-based file names (the bl=true form), handed whole to
	 * DownLoadActivity on each attachment click.
	 */
	private ArrayList<String> schoolNoticeLstrAda;
	private String info_url;
	private RelativeLayout webRel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.noticedetail_layout);
		// Built before getData runs, because both request methods post to this URL.
		info_url =
				CommonUtils.getInstance(this).getServerURl()
						+ "/lexueserver/mobile/infomation/infomation.do";
		// init must run before getData, since getData reads schoolNotice, which init takes from
		// the extras.
		init();
		onClick();
		getData();
	}

	/**
	 * Shows progress with message 0 and posts infomationId. A parsed reply posts 4 (render), a
	 * JSON syntax error posts 6 and a network error posts 2; both 6 and 2 end in the failure
	 * toast. A null body posts nothing.
	 */
	private void getData() {
		handler.sendEmptyMessage(0);
		Map<String, String> map = new HashMap<String, String>();
		map.put("infomationId", schoolNotice.getId());
		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(info_url, map,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String message) {
								Gson gson = new Gson();
								// An anonymous TypeToken subclass captures the NoticeDetail type
								// for Gson.
								Type listType = new TypeToken<NoticeDetail>() {
								}.getType();
								if (message != null)
									try {
										noticeDetail = gson.fromJson(message, listType);
										handler.sendEmptyMessage(4);
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(6);
									}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								handler.sendEmptyMessage(2);
							}
						}), NoticedetailActivity.class.getName());
	}

	/**
	 * Sends the same request as getData, taking the id from schoolNotice, but a parse success
	 * posts message 1. The handler's switch has no branch for 1, so on success only noticeDetail
	 * is replaced and nothing is redrawn.
	 */
	private void requestInfo(String infoId) {
		handler.sendEmptyMessage(0);
		Map<String, String> map = new HashMap<String, String>();
		map.put("infomationId", schoolNotice.getId());
		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(info_url, map,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String message) {
								Gson gson = new Gson();
								Type listType = new TypeToken<NoticeDetail>() {
								}.getType();
								if (message != null)
									try {
										noticeDetail = gson.fromJson(message, listType);
										handler.sendEmptyMessage(1);
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(6);
									}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								handler.sendEmptyMessage(2);
							}
						}), NoticedetailActivity.class.getName());
	}

	/**
	 * 控件初始化
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		// Binds header, body and attachment views. The text sizes and the WebView settings below
		// need these references to be set first.
		webRel = (RelativeLayout) findViewById(R.id.noticedetail_rel_neirong);
		headview_right_lin = (LinearLayout) findViewById(R.id.headview_right_lin);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.app_quxiao);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText("");
		headview_right_iv = (ImageView) findViewById(R.id.headview_right_imag);
		headview_right_iv.setVisibility(View.VISIBLE);
		headview_right_lin.setClickable(true);
		headview_right_text = (TextView) findViewById(R.id.headview_right_text);
		headview_right_text.setTextColor(getResources().getColor(
				R.color.text_gray_color));
		scrollview = (MyScrollView) findViewById(R.id.noticedetail_scrollview);
		// 题目//
		themeTv = (TextView) findViewById(R.id.noticedetail_theme_tv);
		// 发布人
		fbrTv = (TextView) findViewById(R.id.noticedetail_fbr_tv);
		// 时间
		timeTv = (TextView) findViewById(R.id.noticedetail_time_tv);
		// 附件//
		fujianIcon = (ImageView) findViewById(R.id.noticedetail_fujian_Icon);
		// 内容
		web = (WebView) findViewById(R.id.noticedetail_neirong_web);
		fujian_ll_list_show = (LinearLayout) findViewById(R.id.noticedetail_fujian_lin);
		fujiang_list_view = (ListView) findViewById(R.id.noticedetail_fujiang_list);
		fujiang_list_view.setCacheColorHint(0);
		fujiang_list_view.setDividerHeight(1);

		// Sizes come from the stored "TextSize" preference, default 18: the title gets +2 (20 by
		// default), and publisher and time get -4 (14 by default).
		themeTv.setTextSize(CommonUtils.getInstance(this).getShareUtils()
				.getInt("TextSize", 18) + 2);
		fbrTv.setTextSize(CommonUtils.getInstance(this).getShareUtils()
				.getInt("TextSize", 18) - 4);
		timeTv.setTextSize(CommonUtils.getInstance(this).getShareUtils()
				.getInt("TextSize", 18) - 4);
		// The launching intent must carry a Serializable SchoolNotice under "listSchoolNotice";
		// getData dereferences it right after init returns.
		Bundle bundle = getIntent().getExtras();
		schoolNotice = (SchoolNotice) bundle.getSerializable("listSchoolNotice");
		// Pinch zoom is enabled while the on-screen zoom buttons are hidden.
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setDisplayZoomControls(false);
		web.requestFocus();
		web.getSettings().setPluginState(WebSettings.PluginState.ON);
		web.getSettings().setJavaScriptEnabled(true); // 设置支持Javascript
		// Routes link taps to MyWebViewClient so that links leave the WebView instead of loading
		// inside it.
		web.setWebViewClient(new MyWebViewClient());
		scrollview.setWebView(web);
	}

	/**
	 * Every URL the page tries to open is offered to other apps as ACTION_VIEW. Returning true
	 * stops the WebView from navigating itself, even when no app can handle the URL.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		// 开启第三方APP
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			// If no activity resolves the intent, message 3 shows a toast instead of letting
			// startActivity throw.
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
			if (list != null && list.size() > 0) {
				startActivity(intent);
			} else {
				handler.sendEmptyMessage(3);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}
	}

	private LinearLayout app_back_lin;
	private TextView app_title_titleName;

	/**
	 * Builds a 300x200 pixel popup, shown 100 px to the right below the tapped header button. The
	 * comment label shows the count when it is positive, e.g. 3 gives "留言(3)". The comment entry
	 * starts for result with code 100 so onActivityResult can refresh the count; the statistics
	 * entry starts normally. Both entries dismiss the popup.
	 */
	private void showPop(View parentview) {
		View view = LayoutInflater.from(context).inflate(R.layout.noticedetail_function_pop, null);
		final PopupWindow window = new PopupWindow(view, 300, 200);

		TextView liuyan = (TextView) view.findViewById(R.id.noticedetail_pop_liuyan_tv);
		LinearLayout tongjiLin = (LinearLayout) view.findViewById(R.id.noticedetail_pop_tongji_lin);
		LinearLayout liuyanLin = (LinearLayout) view.findViewById(R.id.noticedetail_pop_liuyan_lin);
		if (noticeDetail.getComments() > 0) {
			liuyan.setText("留言(" + noticeDetail.getComments() + ")");
		} else {
			liuyan.setText("留言");
		}
		liuyanLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NoticeMessageActivity.class);
				intent.putExtra("infomationId", schoolNotice.getId());
				startActivityForResult(intent, 100);
				window.dismiss();
			}
		});

		tongjiLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NoticeStatisticsActivity.class);
				intent.putExtra("infomationId", schoolNotice.getId());
				context.startActivity(intent);
				window.dismiss();
			}
		});

		// A background, focusable and outside-touchable together let a tap outside the popup
		// dismiss it.
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_notice_function_pop));
		window.setFocusable(true);

		//点击空白处时，隐藏掉pop窗口
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.update();

		window.showAsDropDown(parentview, 100, 0);

	}

	/**
	 * 标题点击监听
	 */
	public void onClick() {
		// Does nothing until noticeDetail has loaded, because both branches read its readStatus.
		headview_right_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noticeDetail == null) {
					return;
				}
				if ("show".equals(noticeDetail.getReadStatus())) {
					showPop(v);
				} else {
					Intent intent = new Intent(context, NoticeMessageActivity.class);
					intent.putExtra("infomationId", schoolNotice.getId());
					startActivityForResult(intent, 100);
				}
			}
		});
		app_back_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view is disabled and re-enabled within the same click, around finish().
				v.setEnabled(false);
				NoticedetailActivity.this.finish();
				v.setEnabled(true);
			}
		});
	}

	/**
	 * Reads "messagenum" (default 0) from the returned intent as the new comment count, without
	 * checking requestCode; every start-for-result here uses 100. Only the non-"show" layout shows
	 * the count next to the icon. In "show" mode the new count appears the next time the popup is
	 * built.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int num = data.getIntExtra("messagenum", 0);
		noticeDetail.setComments(num);
		if ("show".equals(noticeDetail.getReadStatus())) {

		} else {
			if (noticeDetail.getComments() > 0) {
				headview_right_text.setText(noticeDetail.getComments() + "");
			} else {
				headview_right_text.setText("");
			}
		}
	}

	/**
	 * A null or empty publisher is replaced by the default_fbr string resource; any other value is
	 * returned unchanged.
	 */
	private String SetForDefault(String str) {
		if (str == null || "".equals(str)) {
			str = getResources().getString(R.string.default_fbr);
		}
		return str;
	}

	/**
	 * Splits the notice HTML into text and <img> segments with getListNotice and renders each
	 * segment as its own TextView through Html.fromHtml. Image segments are centred and tagged
	 * with a running index from 0, so the second image gets tag 1. That tag is sent as "index" to
	 * NoticeBrowseImageActivity.
	 */
	private void setNoticeLin(String infoMessage, LinearLayout lin) {
		LogManager.i("message", "infoMessage:" + infoMessage);
		List<String> strList = new ArrayList<String>();
		getListNotice(infoMessage, strList);
		// Clears the static list shared with ImageGetterUtils before any segment is rendered.
		ImageGetterUtils.sourceList.clear();
		int count = -1;
		for (int i = 0; i < strList.size(); i++) {
			String text = strList.get(i);

			text = text.replaceAll("&nbsp;", "");//去掉无意义空格，避免解析图片路径错误
			// Resets the shared static isPath before each segment gets its image getter.
			ImageGetterUtils.isPath = "";
			Html.ImageGetter imgGetter = ImageGetterUtils.getImageGetter(W, H);
			final TextView tv = new TextView(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (text.indexOf("<img") != -1) {
				param.gravity = Gravity.CENTER_HORIZONTAL;
				count++;
				tv.setTag(count);
			}
			tv.setLayoutParams(param);
			tv.setTextSize(18);
			tv.setTextColor(Color.parseColor("#747474"));
			tv.setText(Html.fromHtml(text, imgGetter, null));


			// Only segments that contain "/ckfile.do?path=" become clickable.
			if (text.indexOf("/ckfile.do?path=") >= 0 && ("".equals(ImageGetterUtils.isPath) == false || ImageGetterUtils.isPath != null)) {
				tv.setClickable(true);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setEnabled(false);
						Intent intent = new Intent();
						intent.setClass(NoticedetailActivity.this, NoticeBrowseImageActivity.class);
						intent.putExtra("index", (Integer) tv.getTag());
						startActivity(intent);
						v.setEnabled(true);
					}
				});
			}
			lin.addView(tv);
		}
	}

	/**
	 * Recursively splits around each <img .../> tag, dropping a "<p>" that sits directly before
	 * it. Example: "ab<p><img src=x/>cd" finds <img at 5 with 'p' at 3 and '<' at 2, adds "ab" and
	 * "<img src=x/>", then recurses on "<p>cd", which has no image and is added whole.
	 * String.replace removes every occurrence of both pieces, not only the first. An <img at index
	 * 0 fails the > 0 test, so the whole string stays one segment.
	 */
	private List<String> getListNotice(String infoMessage, List<String> strList) {
		if (infoMessage.indexOf("<img") > 0) {
			String text = "";
			int imgIndex = infoMessage.indexOf("<img");
			//去掉图片标签前的<p>
			if (infoMessage.charAt(imgIndex - 2) == 'p' && infoMessage.charAt(imgIndex - 3) == '<') {
				text = infoMessage.substring(0, imgIndex - 3);
			} else {
				text = infoMessage.substring(0, imgIndex);
			}
			// The tag runs from "<img" up to and including the first "/>" after it.
			String imgText = infoMessage.substring(imgIndex, infoMessage.indexOf("/>", imgIndex) + 2);
			strList.add(text);
			strList.add(imgText);
			strList = getListNotice(infoMessage.replace(text, "").replace(imgText, ""), strList);
		} else {
			strList.add(infoMessage);
		}
		return strList;
	}

	// 附件
	private void ShowFujianLinear(final ArrayList<String> lstr,
			final boolean isTongzhi) {
		final ShowAttachmentAdapter adapter = new ShowAttachmentAdapter(this,
				lstr);
		fujiang_list_view.setAdapter(adapter);
		fujiang_list_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setEnabled(false);
				Intent intent = new Intent();
				intent.setClass(NoticedetailActivity.this,
						DownLoadActivity.class);
				Bundle bd = new Bundle();
				bd.putStringArrayList("getAttachs", schoolNoticeLstrAda);
				bd.putString("fileName", _getAttachLstr(noticeDetail.getAttachs(), false).get(position));
				bd.putInt("item", position);
				if (isTongzhi)
					bd.putString("id", schoolNotice.getId());
				bd.putString("name", CommonUtils.getInstance(context).getOwnId() + "/" + "OneMailMessage/" + noticeDetail.getAttachs().get(position).getId());
				intent.putExtras(bd);
				startActivity(intent);
				view.setEnabled(true);
			}

		});
	}

	/**
	 * 返回键关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always finishes this screen and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回到上一级
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@SuppressWarnings("unchecked")
	private ArrayList<String> _getAttachLstr(List<AttachFile> attachs, boolean bl) {
		ArrayList<String> lstr = new ArrayList<String>();
		if (attachs == null) {
			return lstr;
		}
		for (AttachFile item : attachs) {
			String filename = null;
			if (bl) {
				if (StringUtils.isEmpty(item.getId())) {
					filename = item.getFileName();
				} else {
					filename = item.getId() + "." + item.getFileType();
				}
			} else {
				filename = item.getFileName();
			}
			lstr.add(filename + " " + item.getFileSize());
		}
		return lstr;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels by the same tag the requests were queued with, so a late reply does not reach
		// the handler after destroy.
		VolleyUtils.getInstance().cancelPendingRequests(NoticedetailActivity.class.getName());
	}

	/**
	 * Created with the activity on the main thread, so every case runs on the UI thread. The codes
	 * are 0 to show progress, 4 to render, 2 and 6 for load failure, and 3 when no app can open a
	 * link.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProgressDialogView(true);
				break;
			case 4:
				if (noticeDetail != null) {
					// Converts 80dp to pixels; at density 2.0 this gives (int) 160.5 = 160, so the
					// minimum height is GlobalShared.height - 160.
					float scale = context.getResources().getDisplayMetrics().density;
					int hight = (int) (80.0f * scale + 0.5f);
					webRel.setMinimumHeight(GlobalShared.height - hight);
					if (noticeDetail.getInformation() != null) {
						schoolNotice = noticeDetail.getInformation();
					}
					if ("show".equals(noticeDetail.getReadStatus())) {
						headview_right_iv.setImageResource(R.drawable.icon_notice_function);
						headview_right_text.setText("");
					} else {
						headview_right_iv.setImageResource(R.drawable.icon_notice_comment);
						if (noticeDetail.getComments() > 0) {
							headview_right_text.setText(noticeDetail.getComments() + "");
						} else {
							headview_right_text.setText("");
						}
					}
					// Builds two label lists from the same attachments: the id-based form for the
					// download screen and the file-name form for display.
					schoolNoticeLstrAda = _getAttachLstr(noticeDetail.getAttachs(), true);
					ArrayList<String> schoolNoticeTitleAda = _getAttachLstr(noticeDetail.getAttachs(), false);
					if (schoolNotice != null && noticeDetail.getAttachs() != null && noticeDetail.getAttachs().size() > 0) {
						fujian_ll_list_show.setVisibility(View.VISIBLE);
						fujianIcon.setVisibility(View.VISIBLE);
						ShowFujianLinear(schoolNoticeTitleAda, true);
					} else {
						fujian_ll_list_show.setVisibility(View.GONE);
						fujianIcon.setVisibility(View.GONE);
					}
					if (schoolNotice != null) {
						web.setVisibility(View.VISIBLE);
						// Uses the server URL as the base URL so that relative paths in the notice
						// body resolve against it.
						web.loadDataWithBaseURL(CommonUtils.getInstance(context).getServerURlWithYunschool(), getMessage(), "text/html", "UTF-8", null);
					}
				}
				// The progress dialog is hidden even when noticeDetail is null.
				ProgressDialogView(false);
				break;
			case 2:
			case 6:
				ProgressDialogView(false);
				Toast.makeText(context, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "该设备没有安装浏览器，请先安装浏览器", 500).show();
				break;
			}
		}

	};

	/**
	 * Runs the database insert on a new background thread, keeping it off the UI thread.
	 */
	private void insertInfo(final SchoolNotice schoolNotice, final String info) {
		new Thread() {
			public void run() {
				DataBaseManager.getInstance(NoticedetailActivity.this).insertInfo(schoolNotice, info);
			}
		}.start();

	}

	/**
	 * Builds the page HTML: the escaped title, then an asset attachment icon only when attachments
	 * exist, then the escaped publisher (default when blank) and time, then getInfo() inserted
	 * unescaped as HTML.
	 */
	private String getMessage() {
		String message;
		if (noticeDetail.getAttachs() != null && noticeDetail.getAttachs().size() > 0) {
			message = "<div style=\"font-size: 18px;color:#000000;\">" + htmlText(schoolNotice.getXxbt()) + "&nbsp&nbsp<img src=\"file:///android_asset/icon_attachmen.png\" height=\"15px\" width=\"15px\"/>" + "</div>" + "<br>" + "<div style=\"font-size: 12px;color:#8c8c8c;\">" + htmlText(SetForDefault(schoolNotice.getFjrsf())) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + htmlText(schoolNotice.getFbsj()) + "</div>" + "<br><br>" + schoolNotice.getInfo();
		} else {
			message = "<div style=\"font-size: 18px;color:#000000;\">" + htmlText(schoolNotice.getXxbt()) + "</div>" + "<br>" + "<div style=\"font-size: 12px;color:#8c8c8c;\">" + htmlText(SetForDefault(schoolNotice.getFjrsf())) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + htmlText(schoolNotice.getFbsj()) + "</div>" + "<br><br>" + schoolNotice.getInfo();
		}
		return message;
	}

	/**
	 * String.valueOf turns null into "null" before TextUtils.htmlEncode escapes the HTML-special
	 * characters.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}
