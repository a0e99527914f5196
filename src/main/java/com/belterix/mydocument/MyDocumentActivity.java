/*
 * Shows three document views on one screen: a paged folder tree from the server, a paged list of
 * received files, and the files already saved to local storage, all opened from a home panel and
 * tracked by Tag. A click sets Tag and the shared paging state (keyId, KeyPage, isMax, isLoading),
 * then starts a loader. Network loaders send Volley requests whose callbacks post messages to
 * MyDocumentHandler, which builds or refreshes the list adapter. Folder pages are cached per
 * folder id in mapNetWork and received pages in receiveInfo, so going back or loading more can
 * reuse stored pages before asking the server. Local files are scanned on a background thread into
 * filelist and fileMap; fileMap is handed to the network and receive adapters, and an edit mode
 * lets the user mark and delete local files.
 */
package com.belterix.mydocument;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.BaseActivity;
import com.belterix.DownLoadActivity;
import com.belterix.R;
import com.belterix.dialog.AlertDialog;
import com.belterix.mydocument.adapter.DownloadAdapter;
import com.belterix.mydocument.adapter.NetWorkAdapter;
import com.belterix.mydocument.adapter.ReceiveAdapter;
import com.belterix.mydocument.model.DownloadFile;
import com.belterix.mydocument.model.NetWorkInfo;
import com.belterix.mydocument.model.NetWorkInfoPage;
import com.belterix.mydocument.model.ReceiveFile;
import com.belterix.mydocument.model.ReceiveInfo;
import com.belterix.util.CollectionUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.FileUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.view.PullToRefreshView;
import com.belterix.volley.StringPostRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header pull reloads the current view from page one, and footer pull loads the next page through
 * the same loaders the clicks use.
 */
public class MyDocumentActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = MyDocumentActivity.class.getSimpleName();
	private ListView lv_mydocument;
	private NetWorkAdapter networkAdapter;
	private DownloadAdapter downloadAdapter;
	/**
	 * These three paths are relative; onCreate prepends the server address, so the URLs can be
	 * used only after onCreate has run.
	 */
	private String networkUrl = "/lexueserver/resource/personal/client/getFileAndFolderByFolderId.do"; // 我的网盘文件url
	private String receiveUrl = "/lexueserver/mobile/disk/queryRcvdFileListing.do";// 我的接收文件url
	private String DownloadUrl = "/lexueserver/resource/file/download.do";// 文件下载url
	private ReceiveAdapter receiveAdapter;
	private TextView app_title_titleName,nodata_tv,headview_right_text;
	private LinearLayout app_back_lin, document_ll_delete_mail,
			document_ll_chooseall_mail,linear_mydocument_error;
	private TextView app_back_title,document_tv_choose_all;
	private HorizontalScrollView hs_mydocument;
	private LinearLayout linear_hs_mydocument,linear_home, document_ll_bootem_delete;
	/**
	 * keyId is the folder id shown in the network view (rootId at the top), keyString is the label
	 * for its breadcrumb, and rootString is the root label read from resources.
	 */
	private String keyId,keyString,rootString;
	private FileUtils fileUtils;
	/**
	 * Private message codes handled by MyDocumentHandler; the loaders and other methods post them
	 * instead of touching views directly.
	 */
	private static final int SHOW_NETWORK_FILELIST_NO_ADD = 7;
	private static final int NETWORK_ADAPTER_NOTIFY = 4,SHOW_DOWNLOAD_FILELIST = 2,SHOW_NETWORK_FILELIST = 3,SHOW_RECEIVE_FILELIST = 5;
	private static final int RECEIVE_ADAPTER_NOTIFY = 6;
	private static final int FIRST_PAGE = 1;
	/**
	 * These three codes are public and the handler is passed to the adapters, so code holding the
	 * handler can post them; the last two switch the select-all label.
	 */
	public static final int NO_DOWNLOAD_DATA = -1,SHOW_COOPERATE_VIEW = 0,HIDE_COOPERATE_VIEW = 1;
	/**
	 * KeyPage holds the next page to request, not the page on screen: every display case in the
	 * handler increments it, so after page 1 is shown it is 2, and the next footer pull asks for
	 * page 2.
	 */
	private int KeyPage; // 当前页码
	/**
	 * isMax stops footer loads once the last page is reached, isLoading blocks a second load while
	 * a request is pending, and isDownloadingBack tells onResume that a download screen was opened
	 * from here.
	 */
	private boolean isMax = false,isLoading = false,isDownloadingBack = false,isEdit = false,ChooseAll = false;
	private DocumentTag Tag = DocumentTag.NORMAL;
	private ArrayList<File> filearray;
	private List<ReceiveFile> receivefilelist;
	private List<DownloadFile> filelist;
	/**
	 * Both caches are static, so they outlive one activity instance; onCreate replaces mapNetWork
	 * and onDestroy clears both.
	 */
	private static ReceiveInfo receiveInfo;
	/**
	 * Maps a folder id to the folders and files gathered so far for it, plus the last page stored.
	 */
	private static Map<String, NetWorkInfoPage> mapNetWork;
	/**
	 * Sent as the folder id when the top of the disk is requested.
	 */
	private static final String rootId = "document";
	private PullToRefreshView mPullToRefreshView;
	private NetWorkInfo networkinfo;
	private boolean isHeadResfresh = false,isNodata = false;
	private LoadingDialog loadDialog;
	/**
	 * Keys are the parent folder name plus the file name, so ".../MyDocument/123/a.pdf" is stored
	 * under "123a.pdf". onResume and the delete dialog rebuild the same key.
	 */
	private Map<String, File> fileMap;
	/**
	 * Screen height in pixels, passed only to ReceiveAdapter.
	 */
	private int height;
	private RelativeLayout rel_recevie_files, rel_network, rel_downlad_files;
	/**
	 * Set by showDownloadDialog just before the download screen starts, then read and cleared in
	 * onResume.
	 */
	private String current_downloaded_filePath;
	/**
	 * A WeakHandler tied to this activity; every loader result reaches the views through it on the
	 * main thread.
	 */
	private Handler handler = new MyDocumentHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_mydocument);
		// Each URL gets the server address once here; the field values are fresh for each new
		// instance.
		String serverAddress = CommonUtils.getInstance(context).getServerURl();
		receiveUrl = serverAddress + receiveUrl;
		networkUrl = serverAddress + networkUrl;
		DownloadUrl = serverAddress + DownloadUrl;

		// Replaces any map a previous instance left in the static field.
		mapNetWork = new HashMap<String, NetWorkInfoPage>();

		height = getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕的高度

		// Must run before any load so keyId, keyString and the paging flags hold the root folder
		// and page one.
		initNetWorkData();

		initview();

		// Only the network view reacts to row taps, and only rows whose position is below the
		// folder count open a folder, so the list must show folders before files. Opening a folder
		// resets paging, adds a breadcrumb and loads that folder.
		lv_mydocument.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (Tag == DocumentTag.NETWORK) {
							NetWorkInfo info = networkAdapter.getNetWorkInfo();
							if (position < info.getFolderList().size()) {
								keyId = info.getFolderList().get(position).getId();
								keyString = info.getFolderList().get(position)
										.getFolderName();
								KeyPage = 1;
								isMax = false;
								addLinearLayoutView(keyString, keyId);
								LoadNetWorkFiles();
							}
						}
					}
				});

		// The scan runs without posting a result message, so it only fills filelist and fileMap
		// ahead of time for the adapters built later.
		LoadDownFiles(true); // 下载文档预加载
	}

	private void initview() {
		headview_right_text = (TextView) findViewById(R.id.headview_right_text); // 编辑
		headview_right_text.setText(R.string.headview_right_text);
		headview_right_text.setClickable(true);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.app_name_mydocument);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.app_appname);
		nodata_tv = (TextView) findViewById(R.id.document_tv_nodata);
		document_ll_bootem_delete = (LinearLayout) findViewById(R.id.mydocument_ll_bootem_delete);
		document_ll_delete_mail = (LinearLayout) findViewById(R.id.mydocument_ll_delete_mail);// 删除
		document_ll_chooseall_mail = (LinearLayout) findViewById(R.id.mydocument_ll_chooseall_mail);// 全选
		document_tv_choose_all = (TextView) findViewById(R.id.mydocument_tv_choose_all);
		linear_home = (LinearLayout) findViewById(R.id.linear_mydocument_home);// 我的网盘Home
		rel_recevie_files = (RelativeLayout) findViewById(R.id.rel_mydocument_myreceviefiles);// 我收到的文件
		rel_network = (RelativeLayout) findViewById(R.id.rel_mydocument_mynetwork);// 我的网盘
		rel_downlad_files = (RelativeLayout) findViewById(R.id.rel_mydocument_mydownloadfiles);// 我已下载的文件
		linear_hs_mydocument = (LinearLayout) findViewById(R.id.linear_hs_mydocument);
		hs_mydocument = (HorizontalScrollView) findViewById(R.id.hs_mydocument_net);
		lv_mydocument = (ListView) findViewById(R.id.lv_mydocument);
		linear_mydocument_error = (LinearLayout) findViewById(R.id.linear_mydocument_error);
		document_ll_delete_mail.setOnClickListener(clickListener);
		document_ll_chooseall_mail.setOnClickListener(clickListener);
		rel_recevie_files.setOnClickListener(clickListener);
		rel_network.setOnClickListener(clickListener);
		rel_downlad_files.setOnClickListener(clickListener);
		app_back_lin.setOnClickListener(clickListener);
		headview_right_text.setOnClickListener(clickListener);
		// The edit button stays hidden until the download view is opened, and the pull list stays
		// hidden until any view is chosen.
		headview_right_text.setVisibility(View.GONE);

		app_title_titleName.setText(R.string.app_name_mydocument);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.document_pulltorefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.setVisibility(View.GONE);
	}

	// 初始化数据
	private void initNetWorkData() {
		// Points the network view back at the root folder and resets paging through
		// initReceiveData.
		rootString = getResources().getString(R.string.my_document);
		keyId = rootId;
		keyString = rootString;
		initReceiveData();
	}
	
	/**
	 * Despite its name, the network view and header refresh also use this to restart paging at
	 * page one.
	 */
	private void initReceiveData(){
		KeyPage = FIRST_PAGE;
		isMax = false;
		isLoading = false;
	}

	// 点击事件
	private OnClickListener clickListener = new OnClickListener() {

		public void onClick(View v) {
			// Any click hides the error panel left from an earlier view.
			linear_mydocument_error.setVisibility(View.GONE);
			switch (v.getId()) {
			case R.id.rel_mydocument_mynetwork: // 我的网盘
				app_back_title.setText(R.string.cancel1);
				Tag = DocumentTag.NETWORK;
				hs_mydocument.setVisibility(View.VISIBLE);
				nodata_tv.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				linear_home.setVisibility(View.GONE);
				app_title_titleName.setText(R.string.app_name_network_disk);
				// The folder cache and breadcrumbs start empty each time the disk is opened, so
				// its contents are always fetched again from the root.
				mapNetWork.clear();
				networkinfo = null;
				initNetWorkData();
				addLinearLayoutView(keyString, keyId);
				LoadNetWorkFiles();
				break;
			case R.id.rel_mydocument_myreceviefiles: // 我接收的文件
				app_back_title.setText(R.string.cancel1);
				Tag = DocumentTag.RECEIVE;
				nodata_tv.setVisibility(View.GONE);
				hs_mydocument.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				linear_home.setVisibility(View.GONE);
				app_title_titleName.setText(R.string.my_receive_files);
				// The receive view always starts from page one with no cached pages.
				receivefilelist = null;
				receiveInfo = null;
				initReceiveData();
				LoadReceiveFiles();
				break;
			case R.id.rel_mydocument_mydownloadfiles: // 我的下载
				app_back_title.setText(R.string.cancel1);
				Tag = DocumentTag.DOWNLOAD;
				nodata_tv.setVisibility(View.GONE);
				hs_mydocument.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				linear_home.setVisibility(View.GONE);
				app_title_titleName.setText(R.string.my_download_files);
				headview_right_text.setVisibility(View.VISIBLE);
				// Rescans the disk and posts either the file list or the no-data message.
				LoadDownFiles();
				break;
			case R.id.mydocument_ll_delete_mail: // 底部删除

				// Deleting is offered only when at least one file is marked; otherwise a toast
				// explains why nothing happens.
				if (exitChooseFile()) { // 存在已选中附件
					showDeleteDialog();
				}else{
					IMToast.getInstance(context).showToast(R.string.document_nochoose_alert);
				}
			
				break;
			case R.id.mydocument_ll_chooseall_mail: // 底部全选
				boolean isMark;
				// Toggles every file's mark at once; the label switches between select all and
				// undo to match ChooseAll.
				if (ChooseAll) {
					isMark = false;
					document_tv_choose_all.setText("全选");
					ChooseAll = false;
				} else {
					isMark = true;
					document_tv_choose_all.setText("撤销");
					ChooseAll = true;
				}
				if (filelistNotNull()) {
					for (DownloadFile ef : filelist) {
						ef.setMark(isMark);
					}
				}
				downloadAdapter.notifyDataSetChanged();
				break;
			// Mirrors the back key: from the home panel it closes the screen; from any view it
			// leaves edit mode, clears the breadcrumbs and shows the home panel again.
			case R.id.headview_back_lin:
				if (Tag == DocumentTag.NORMAL) {
					finish();
					break;
				} else {
					if (document_ll_bootem_delete.isShown()) { // 显示有可点击布局状态下
						cancelChooseAll();
						document_ll_bootem_delete.setVisibility(View.GONE);
						headview_right_text.setVisibility(View.GONE);
						headview_right_text.setText(R.string.headview_right_text);
						isEdit = false;
					}
					nodata_tv.setVisibility(View.GONE);
					app_back_title.setText(R.string.app_appname);
					hs_mydocument.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.GONE);
					mPullToRefreshView.onFooterRefreshComplete();
					linear_home.setVisibility(View.VISIBLE);
					app_title_titleName.setText(R.string.app_name_mydocument);
					Tag = DocumentTag.NORMAL;
					linear_hs_mydocument.removeAllViews();
					
					document_ll_bootem_delete.setVisibility(View.GONE);
					headview_right_text.setVisibility(View.GONE);
					headview_right_text.setText(R.string.headview_right_text);
					isEdit = false;
				}
				break;
			case R.id.headview_right_text: // 编辑

				// Editing can start only when there are files, but it can always be turned off
				// while isEdit is set, even if deletes emptied the list.
				if (filelist != null&&(filelist.size() > 0||isEdit)) {

					if (isEdit) {
						isEdit = false;
						headview_right_text.setText(R.string.headview_right_text);
						document_ll_bootem_delete.setVisibility(View.GONE);
						document_tv_choose_all.setText("全选");
						ChooseAll = false;
					} else {
						isEdit = true;
						headview_right_text.setText(R.string.task_list_complete);
						document_ll_bootem_delete.setVisibility(View.VISIBLE);
					}
					downloadAdapter.setEdit(isEdit, false);
				}else{
					IMToast.getInstance(context).showToast(R.string.mail_nomail_edit_alert);
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Returns true at the first marked file, and false when the list is null, empty or has no
	 * marks.
	 */
	private boolean exitChooseFile() {
		if (filelistNotNull()) {
			for (DownloadFile dto : filelist) {
				if (dto.isMark()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Asks for confirmation, then deletes every marked file from disk, from filelist and from
	 * fileMap.
	 */
	private void showDeleteDialog() {
		final AlertDialog alert = new AlertDialog(this, getResources()
				.getString(R.string.quitDialogInfo), getResources().getString(
				R.string.my_document_delete_message));
		alert.setOk(getResources().getString(R.string.yes),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (filelistNotNull())// filelist不为空
						{
							// The loop runs from the end so removing an item does not shift the
							// indexes of items not yet visited.
							for (int j = filelist.size() - 1; j > -1; j--) {
								if (filelist.get(j).isMark())
										{
									File file = filelist.get(j).getFile();
									// The key is rebuilt as in LoadDownFiles, so fileMap no longer
									// lists the deleted file as downloaded.
									String parentPath = file.getPath().substring(0,
											file.getPath().lastIndexOf("/"));
									String parentName = parentPath.substring(
											parentPath.lastIndexOf("/") + 1);
									fileMap.remove(parentName + file.getName());
									filelist.get(j).getFile().delete();
									filelist.remove(filelist.get(j));
								}
							}
						}
						// When nothing is left, the adapter is removed, the no-data text is shown
						// and edit mode ends, because there is nothing left to mark.
						if (filelist.size() == 0) {
							lv_mydocument.setAdapter(null);
							nodata_tv.setVisibility(View.VISIBLE);
							if (isEdit) {
								isEdit = false;
								headview_right_text.setText(R.string.headview_right_text);
								document_ll_bootem_delete.setVisibility(View.GONE);
								document_tv_choose_all.setText("全选");
								ChooseAll = false;
							}
						} else {
							downloadAdapter.notifyDataSetChanged();
						}
						IMToast.getInstance(context).showToast(R.string.delete_success);
						alert.dismiss();
					}
				});

		alert.setCancle(getResources().getString(R.string.cancle),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
		alert.show();
	}
	
	/**
	 * After returning from the download screen, a file that now exists is added to fileMap if its
	 * key is missing; if the key is already there, or fileMap is null, the disk is scanned again.
	 * The open network or receive adapter is then refreshed with the map.
	 */
	protected void onResume() {
		super.onResume();
		if (isDownloadingBack == true) {
			isDownloadingBack = false;
			if (!TextUtils.isEmpty(current_downloaded_filePath)) {
				File file = new File(current_downloaded_filePath);
				String parentPath = file.getPath().substring(0,file.getPath().lastIndexOf("/"));
				String parentName = parentPath.substring(parentPath.lastIndexOf("/") + 1);
				if (file.exists()) {
					if (fileMap != null && !(fileMap.containsKey(parentName+ file.getName()))) {
						fileMap.put(parentName + file.getName(), file);
					}else{
						LoadDownFiles(true);
					}
					if (Tag == DocumentTag.RECEIVE) {
						receiveAdapter.refresh(fileMap);
					}else if (Tag == DocumentTag.NETWORK) {
						networkAdapter.refresh(fileMap);
					}
				}
				// Cleared so a later resume does not handle the same download twice.
				current_downloaded_filePath = "";
			}
		}
	}

	/**
	 * Back from any view returns to the home panel, the same way the header back button does; only
	 * on the home panel does it close the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Tag == DocumentTag.NORMAL) {
				finish();
				return true;
			}

			if (document_ll_bootem_delete.isShown()) { // 显示有可点击布局状态下
				cancelChooseAll();
				document_ll_bootem_delete.setVisibility(View.GONE);
				headview_right_text.setVisibility(View.GONE);
				headview_right_text.setText(R.string.headview_right_text);
				isEdit = false;
			}
			nodata_tv.setVisibility(View.GONE);
			app_back_title.setText(R.string.app_appname);
			hs_mydocument.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.GONE);
			mPullToRefreshView.onFooterRefreshComplete();
			linear_home.setVisibility(View.VISIBLE);
			app_title_titleName.setText(R.string.app_name_mydocument);
			Tag = DocumentTag.NORMAL;
			linear_hs_mydocument.removeAllViews();
			
			document_ll_bootem_delete.setVisibility(View.GONE);
			headview_right_text.setVisibility(View.GONE);
			headview_right_text.setText(R.string.headview_right_text);
			isEdit = false;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static caches and cancels queued requests tagged with TAG before the instance
		// goes away.
		CollectionUtil.clear(mapNetWork);
		receiveInfo = null;
		VolleyUtils.getInstance().cancelPendingRequests(TAG);
	}
	
	/**
	 * 获取网盘文件或文件夹
	 */
	private void LoadNetWorkFiles() {
		// Defaults to the mode that also closes the loading dialog and the header refresh when
		// cached pages are shown.
		LoadNetWorkFiles(false);
	}

	/**
	 * With no cache entry for keyId, it shows the spinner and fetches. With an entry, a KeyPage
	 * past the stored page fetches the next page, unless it is past pageCount, which sets isMax.
	 * Otherwise the stored pages are shown again: for a folder stored to page 3 of 3, KeyPage
	 * becomes 3, isMax is set, and the handler moves it to 4.
	 */
	private void LoadNetWorkFiles(boolean isnew) {
		if (mapNetWork.get(keyId) == null) {
			showLoading();
			LoadNetWorkFilesFromNet();
		} else {
			NetWorkInfoPage infopage = mapNetWork.get(keyId);
			if (KeyPage > infopage.getPage()) {
				if (KeyPage > mapNetWork.get(keyId).getInfo()
						.getPageCount()) {
					isMax = true;
					mPullToRefreshView.onFooterRefreshComplete();
				} else {
					LoadNetWorkFilesFromNet();
				}
			} else {
				KeyPage = infopage.getPage();
				if (KeyPage == mapNetWork.get(keyId).getInfo()
						.getPageCount()) {
					isMax = true;
				}
				// isnew comes from a breadcrumb click; that message only rebuilds the adapter and
				// closes the footer, with no spinner or header to close.
				if (isnew) 
                {
                    handler.sendEmptyMessage(SHOW_NETWORK_FILELIST_NO_ADD);
                } 
                else 
                {
                    handler.sendEmptyMessage(SHOW_NETWORK_FILELIST);
                }
			}

		}
	}

	/**
	 * 根据文件夹ID,查询网盘请求参数
	 */
	private void LoadNetWorkFilesFromNet() {
		// Requests ten items of folder keyId at page KeyPage, ordered by the orderBy value given.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", keyId);
		map.put("page", String.valueOf(KeyPage));
		map.put("limit", "10");
		map.put("mobile", "true");
		map.put("orderBy", "xgrq");
		isLoading = true;
		// Any pending request with this tag is dropped first, including a receive request, so only
		// the newest reply updates the list.
		VolleyUtils.getInstance().cancelPendingRequests(TAG);
		VolleyUtils.getInstance().addToRequestQueue(
                new StringPostRequest(networkUrl, map,
                        new Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Gson gson = new Gson();
                                // Null, blank, "null" and "[]" bodies all count as no data.
                                if (response != null && !"[]".equals(response.trim())
                                        && !"null".equals(response) && !"".equals(response)) {
                                    response = response.trim();
                                    // An array-wrapped body loses its first and last character so
                                    // Gson can read it as one object, so "[{...}]" becomes
                                    // "{...}".
                                    if ("[".equals(response.substring(0, 1))) {
                                        response = response.substring(1, response.length() - 1);
                                    }
                                    try {
                                        NetWorkInfo info = gson.fromJson(response,
                                                NetWorkInfo.class);
                                        // A page counts as data only when it has at least one
                                        // folder or file.
                                        if (info != null
                                                && ((info.getFolderList() != null && info
                                                        .getFolderList().size() > 0) ||(info
                                                        .getFileList() != null && info
                                                        .getFileList().size() > 0))) {
                                            // First-page data is merged into the cache or starts a
                                            // new entry right here. Later pages go to the handler,
                                            // which merges them on the main thread.
                                            if (FIRST_PAGE == KeyPage) {
                                                if (mapNetWork
                                                        .get(keyId) != null) {
                                                    // 文件 放到同一个集合中
                                                    if (info.getFileList() != null) {
                                                        mapNetWork
                                                                .get(keyId)
                                                                .getInfo()
                                                                .getFileList()
                                                                .addAll(info.getFileList());
                                                    }
                                                    // 文件夹 放到同一个集合中
                                                    if (info.getFolderList() != null) {
                                                        mapNetWork
                                                                .get(keyId)
                                                                .getInfo()
                                                                .getFolderList()
                                                                .addAll(info.getFolderList());
                                                    }
                                                    mapNetWork
                                                            .get(keyId)
                                                            .setPage(
                                                                    KeyPage);
                                                } else {
                                                    mapNetWork
                                                            .put(keyId,
                                                                    new NetWorkInfoPage(
                                                                            KeyPage,
                                                                            info));
                                                }
                                                handler.sendEmptyMessage(SHOW_NETWORK_FILELIST);
                                            } else {
                                                Message msg = handler.obtainMessage(
                                                        NETWORK_ADAPTER_NOTIFY, info);
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            // Only an empty first page shows the no-data view; an
                                            // empty later page just ends the footer load.
                                            if (FIRST_PAGE == KeyPage) {
                                                handler.sendEmptyMessage(NO_DOWNLOAD_DATA);
                                            }
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        if (FIRST_PAGE == KeyPage) {
                                            handler.sendEmptyMessage(NO_DOWNLOAD_DATA);
                                        }
                                        isLoading = false;
                                    }
                                } else {
                                    if (FIRST_PAGE == KeyPage) {
                                        handler.sendEmptyMessage(NO_DOWNLOAD_DATA);
                                    }
                                }
                                // The footer spinner is closed here for later pages; first-page
                                // results close theirs in the handler.
                                if (FIRST_PAGE != KeyPage) {
                                    mPullToRefreshView.onFooterRefreshComplete();
                                }
                                isLoading = false;
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (FIRST_PAGE == KeyPage) {
                                    handler.sendEmptyMessage(NO_DOWNLOAD_DATA);
                                } else {
                                    mPullToRefreshView.onFooterRefreshComplete();
                                }
                                isLoading = false;
                            }
                        }), TAG);
	}

	/**
	 * 接收文件服务
	 */
	private void LoadReceiveFiles() {
		// Follows the same cache-or-fetch steps as LoadNetWorkFiles, but uses storePage and
		// totalPages from the single receiveInfo and has no breadcrumb mode.
		if (receiveInfo == null || receiveInfo.getFiles() == null) {
			showLoading();
			LoadReceiveFilesFromnet();
		} else {
			if (KeyPage > receiveInfo.getStorePage()) {
				if (KeyPage > receiveInfo.getTotalPages()) {
					isMax = true;
					mPullToRefreshView.onFooterRefreshComplete();
				} else {
					LoadReceiveFilesFromnet();
				}
			} else {
				KeyPage = receiveInfo.getStorePage();
				if (KeyPage == receiveInfo.getTotalPages()) {
					isMax = true;
				}
				receivefilelist = receiveInfo.getFiles();
				handler.sendEmptyMessage(SHOW_RECEIVE_FILELIST);
			}
		}
	}

	/**
	 * 接收文件，从网络获取数据
	 */
	private void LoadReceiveFilesFromnet() {
		// Received files are paged twenty at a time and need no folder id.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(KeyPage));
		map.put("limit", "20");
		isLoading = true;
		VolleyUtils.getInstance().cancelPendingRequests(TAG);
		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(receiveUrl, map,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {
								Gson gson = new Gson();
								// Unlike the network reply, an array-wrapped body is passed to
								// Gson as it is.
								if (response != null && !"[]".equals(response.trim())
										&& !"null".equals(response)
										&& !"".equals(response)) {
									try {
										ReceiveInfo info = gson.fromJson(response,
												ReceiveInfo.class);
										if (info != null
												&& info.getFiles() != null
												&& info.getFiles().size() > 0) {
											if (FIRST_PAGE == KeyPage) {
												// A first page that arrives while files are already
												// stored is appended to them, not used in their
												// place.
												if (receiveInfo != null
														&& receiveInfo
																.getFiles() != null
														&& receiveInfo
																.getFiles()
																.size() > 0) {
													receiveInfo
															.getFiles()
															.addAll(info.getFiles());
													receivefilelist = receiveInfo
															.getFiles();
												} else {
													receiveInfo = info;
													receivefilelist = info
															.getFiles();
												}
												receiveInfo
														.setStorePage(
																KeyPage);
												handler.sendEmptyMessage(SHOW_RECEIVE_FILELIST);
											} else {
												Message msg = handler
														.obtainMessage(
																RECEIVE_ADAPTER_NOTIFY,
																info);
												handler.sendMessage(msg);
											}
										} else {
											if (FIRST_PAGE == KeyPage) {
												handler.sendEmptyMessage(NO_DOWNLOAD_DATA);
											}
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
										if (FIRST_PAGE == KeyPage) {
											handler.sendEmptyMessage(NO_DOWNLOAD_DATA);
										}
										isLoading = false;
									}
								} else {
									if (FIRST_PAGE == KeyPage) {
										handler.sendEmptyMessage(NO_DOWNLOAD_DATA);
									}
								}
								if (FIRST_PAGE != KeyPage) {
									mPullToRefreshView.onFooterRefreshComplete();
								}
								isLoading = false;
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (FIRST_PAGE == KeyPage) {
									handler.sendEmptyMessage(NO_DOWNLOAD_DATA);
								} else {
									mPullToRefreshView.onFooterRefreshComplete();
								}
								isLoading = false;
							}
						}), TAG);
	}

	private boolean filelistNotNull() {
		// True only for a non-null list with at least one file.
		return (filelist != null && filelist.size() > 0);
	}

	/**
	 * Adds one breadcrumb that holds its folder id in the view tag. Tapping it restores that
	 * folder's stored page, removes every crumb after it and reloads in breadcrumb mode. With
	 * crumbs root, A and B, tapping A (index 1) removes 3 - 1 - 1 = 1 view.
	 */
	private void addLinearLayoutView(String groupname, String id) {
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(10, 0, 0, 0);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		TextView tv = new TextView(context);
		tv.setLayoutParams(layoutparams);
		tv.setTextSize(16);
		tv.setTextColor(getResources().getColor(R.color.bgColor));
		tv.setTag(id);
		tv.setText(groupname + " 〉  ");
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isMax = false;
				keyId = (String) v.getTag();
				if (mapNetWork.get(keyId) != null) {
					KeyPage = mapNetWork.get(keyId).getPage();
				}
				int index = linear_hs_mydocument.indexOfChild(v);
				linear_hs_mydocument.removeViews(index + 1,
						linear_hs_mydocument.getChildCount() - index - 1);

				nodata_tv.setVisibility(View.GONE);
				LoadNetWorkFiles(true);
			}
		});
		linear_hs_mydocument.addView(tv);
	}

	/**
	 * 加载已下载的文件
	 */
	private void LoadDownFiles() {
		LoadDownFiles(false);
	}

	/**
	 * Runs on a new thread: it walks the document folder, deletes leftover temp files and builds a
	 * new list and key map, which are assigned to filelist and fileMap instead of editing the old
	 * collections. With isInit set, no message is posted.
	 */
	private void LoadDownFiles(final boolean isInit) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (fileUtils == null) {
					fileUtils = new FileUtils();
				}
				// The folder layout is SD root + "belterix/<ownId>/MyDocument/<fileId>/<name>".
				// showDownloadDialog and the fileMap key depend on the same layout.
				String filepath = fileUtils.getSDCardRoot()
						+ "belterix/"
						+ CommonUtils.getInstance(context)
								.getOwnId()
						+ "/MyDocument/";
				File root = new File(filepath);
				ArrayList<File> scanned;
				// getAllFiles writes into the filearray field, so the scan and the capture of its
				// result happen under one lock.
				synchronized (MyDocumentActivity.this) {
					filearray = new ArrayList<File>();
					getAllFiles(root);
					scanned = filearray;
				}
				List<DownloadFile> newList = new ArrayList<DownloadFile>();
				Map<String, File> newMap = new HashMap<String, File>();
				if (scanned.size() > 0) {
					for (File file : scanned) {// 删除所有缓存文件
						// A file is deleted only when ".temp" appears after the first character
						// and its last extension is exactly "temp". So "a.pdf.temp" is deleted,
						// while "a.tempx" and ".temp" are kept.
						if (file.getName().indexOf(".temp") > 0
								&& "temp".equals(file.getName().substring(
										file.getName().lastIndexOf(".") + 1,
										file.getName().length()))) {
							file.delete();
						} else {
							newList.add(new DownloadFile(file));
							String parentPath = file.getPath().substring(
									0,
									file.getPath().lastIndexOf(
											"/"));
							String parentName = parentPath.substring(parentPath
									.lastIndexOf("/") + 1);
							newMap.put(parentName + file.getName(), file);
						}
					}
				}
				filelist = newList;
				fileMap = newMap;
				if (!isInit) {
					if (filelist != null && filelist.size() > 0) {
						handler.sendEmptyMessage(SHOW_DOWNLOAD_FILELIST);
					} else {
						handler.sendEmptyMessage(NO_DOWNLOAD_DATA);
					}
				}
			}
		}).start();
	}

	// 递归获取目录下的所有文件
	private void getAllFiles(File root) {
		// Depth-first walk that appends every plain file to filearray. listFiles returns null for
		// a missing or unreadable folder, so a missing root leaves the scan empty.
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) {
					getAllFiles(f);
				} else {
					filearray.add(f);
				}
			}
	}

	/**
	 * Unmarks every file and resets the bottom bar and select-all label; callers handle the rest
	 * of leaving edit mode.
	 */
	private void cancelChooseAll() {
		if (filelistNotNull()) {
			for (DownloadFile ef : filelist) {
				ef.setMark(false);
			}
		}
		document_ll_bootem_delete.setVisibility(View.GONE);
		document_tv_choose_all.setText("全选");
		ChooseAll = false;
	}

	private void showLoading() {
		// The dialog is created once and reused, and it is not shown while the activity is
		// finishing.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
		}
		if (!(isFinishing())) {
			loadDialog.show();
		}
	}

	private void dismissLoading() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	/**
	 * NORMAL means the home panel with its three entries is shown.
	 */
	private enum DocumentTag {
		RECEIVE, DOWNLOAD, NETWORK, NORMAL
	}

	/**
	 * Inner class, so most cases read and write the activity's fields directly; getOwner is used
	 * only for a few method calls.
	 */
	private class MyDocumentHandler extends
			WeakHandler<MyDocumentActivity> {

		public MyDocumentHandler(MyDocumentActivity owner) {
			super(owner);
		}

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MyDocumentActivity activity = getOwner();
			switch (msg.what) {
			// All three views post this when a first load is empty or fails; it closes the spinner
			// and both refresh indicators and shows the no-data text.
			case NO_DOWNLOAD_DATA:
				isNodata = true;
				activity.dismissLoading();
				if (isHeadResfresh) {
					isHeadResfresh = false;
				}
				mPullToRefreshView.onHeaderRefreshComplete();
				activity.showNodataView();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case SHOW_DOWNLOAD_FILELIST:
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// Sorts by DownloadFile's natural order and builds a new adapter each time, so
				// marks and edit mode start fresh after every rescan.
				Collections.sort(filelist);
				downloadAdapter = new DownloadAdapter(MyDocumentActivity.this,
						filelist, handler);
				lv_mydocument.setAdapter(downloadAdapter);
				
				mPullToRefreshView.onHeaderRefreshComplete();
				if (isHeadResfresh) {
					isHeadResfresh = false;
				}

				break;
			case SHOW_NETWORK_FILELIST:
				// The page just shown is used up, so the next footer pull asks for the following
				// page.
				KeyPage++;
				dismissLoading();
				networkinfo = mapNetWork.get(keyId).getInfo();
				networkAdapter = new NetWorkAdapter(MyDocumentActivity.this,
						networkinfo, fileMap, handler, activity, lv_mydocument);
				lv_mydocument.setAdapter(networkAdapter);
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case SHOW_NETWORK_FILELIST_NO_ADD:
				if (isNodata) {
					isNodata = false;
				}
				KeyPage++;
				networkinfo = mapNetWork.get(keyId).getInfo();
				networkAdapter = new NetWorkAdapter(MyDocumentActivity.this,
						networkinfo, fileMap, handler, activity, lv_mydocument);
				lv_mydocument.setAdapter(networkAdapter);
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			// Merges a later page into the cache entry for keyId, records the page number,
			// notifies the adapter and moves KeyPage on.
			case NETWORK_ADAPTER_NOTIFY:
				if (isNodata) {
					isNodata = false;
				}
				NetWorkInfo info = (NetWorkInfo) msg.obj;
				if (mapNetWork.get(keyId) != null) {
					// 文件 放到同一个集合中
					if (info.getFileList() != null) {
						mapNetWork.get(keyId).getInfo().getFileList()
								.addAll(info.getFileList());
					}
					// 文件夹 放到同一个集合中
					if (info.getFolderList() != null) {
						mapNetWork.get(keyId).getInfo().getFolderList()
								.addAll(info.getFolderList());
					}
					mapNetWork.get(keyId).setPage(KeyPage);
				} else {
					// The entry can be missing after a header refresh has put null for this
					// folder.
					mapNetWork.put(keyId, new NetWorkInfoPage(KeyPage, info));
				}
				networkinfo = mapNetWork.get(keyId).getInfo();
				networkAdapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				if (isHeadResfresh) {
					isHeadResfresh = false;
				}
				KeyPage++;
				break;
				
			case SHOW_RECEIVE_FILELIST:
				KeyPage++;
				dismissLoading();
				receiveAdapter = new ReceiveAdapter(MyDocumentActivity.this,
						receivefilelist, fileMap, activity, handler,
						lv_mydocument, height);
				lv_mydocument.setAdapter(receiveAdapter);
				mPullToRefreshView.onHeaderRefreshComplete();
				if (isHeadResfresh) {
					isHeadResfresh = false;
				}
				break;
			case RECEIVE_ADAPTER_NOTIFY:// 接收文件刷新UI
				// Appends a later page of received files to the stored ones, or uses it as the
				// store when none exist.
				ReceiveInfo receivenfo = (ReceiveInfo) msg.obj;
				if (receiveInfo != null && receiveInfo.getFiles() != null
						&& receiveInfo.getFiles().size() > 0) {
					// 文件 放到同一个集合中
					receiveInfo.getFiles().addAll(receivenfo.getFiles());
					receivefilelist = receiveInfo.getFiles();
				} else {
					receiveInfo = receivenfo;
					receivefilelist = receivenfo.getFiles();
				}
				receiveInfo.setStorePage(KeyPage);
				receiveAdapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				KeyPage++;
				if (isHeadResfresh) {
					isHeadResfresh = false;
				}
				break;
			case SHOW_COOPERATE_VIEW:// 全选
				document_tv_choose_all.setText("撤销");
				ChooseAll = true;
				break;

			case HIDE_COOPERATE_VIEW:// 取消全选
				document_tv_choose_all.setText("全选");
				ChooseAll = false;
				break;
			// Case 8 passes msg.arg1 to the receive adapter; case 10 expects a ReceiveFile in
			// msg.obj.
			case 8:// 转存成功
				receiveAdapter.setSaved(msg.arg1);
				IMToast.getInstance(context).showToast("转存成功");
				break;
			case 9:// 转存失败
				IMToast.getInstance(context).showToast("转存失败");
				break;
			case 10:// 删除接收文件成功
				ReceiveFile file = (ReceiveFile) msg.obj;
				receiveAdapter.delete(file);
				IMToast.getInstance(context).showToast("删除成功");
				break;
			case 11:// 删除接收文件失败
				IMToast.getInstance(context).showToast("删除失败");
				break;
			}
		}
	}

	/**
	 * 显示该文件夹下无文件
	 */
	private void showNodataView() {
		// Removing the adapter stops old rows from showing behind the no-data text.
		nodata_tv.setVisibility(View.VISIBLE);
		lv_mydocument.setAdapter(null);
	}

	public void showDownloadDialog(final String fileName,
			final String fileId) {
		// On confirm, the target is documentRoot/fileId/fileName, the same layout LoadDownFiles
		// scans. A target that resolves outside the root, such as a fileName with "../", just
		// closes the dialog.
		final AlertDialog alert = new AlertDialog(this, getResources()
				.getString(R.string.quitDialogInfo), getResources().getString(
				R.string.my_document_download_title));
		alert.setOk(getResources().getString(R.string.yes),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String documentRoot = fileUtils
								.getSDCardRoot()
								+ "belterix/"
								+ CommonUtils.getInstance(context)
										.getOwnId()
								+ "/MyDocument/";
						String targetPath = documentRoot
								+ fileId
								+ "/"
								+ fileName;
						if (!isInsideFolder(new File(documentRoot), new File(targetPath))) {
							alert.dismiss();
							return;
						}
						// These two fields let onResume find the new file once the download screen
						// returns.
						isDownloadingBack = true;
						current_downloaded_filePath = targetPath;
						Intent intent = new Intent(MyDocumentActivity.this,
								DownLoadActivity.class);
						intent.putExtra("fileName", fileName);
						// Gives the download screen the folder relative to the app folder, not a
						// full path.
						intent.putExtra("userMail",
								CommonUtils.getInstance(context)
										.getOwnId()
										+ "/MyDocument" + "/" + fileId);
						intent.putExtra("downloadURL", DownloadUrl);
						intent.putExtra("type", "downLoad");
						intent.putExtra("fileId", fileId);
						startActivity(intent);
						alert.dismiss();

					}
				});
		alert.setCancle(getResources().getString(R.string.cancle),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
		alert.show();
	}

	/**
	 * The separator is appended to the canonical root so a sibling folder with the same prefix
	 * does not count as inside. For example, a root of "/sdcard/belterix/42/MyDocument/" does not
	 * match "/sdcard/belterix/42/MyDocumentX/a". A path that cannot be resolved counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		// getCanonicalPath resolves "." and ".." segments, so "root/1/../../x" is compared in its
		// resolved form.
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// While a load is pending or the last page is reached, the pull only closes its indicator;
		// the download view has no paging, so there it also just closes.
		if (isMax || isLoading) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			if (Tag == DocumentTag.NETWORK) {
				LoadNetWorkFiles();
			} else if (Tag == DocumentTag.RECEIVE) {
				LoadReceiveFiles();
			} else if (Tag == DocumentTag.DOWNLOAD) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}

	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Network refresh drops only the current folder's cache entry and fetches page one
		// directly, without checking the cache. Receive refresh drops every stored page, and
		// download refresh rescans the disk.
		nodata_tv.setVisibility(View.GONE);
		isHeadResfresh = true;
		if (Tag == DocumentTag.NETWORK) {
			mapNetWork.put(keyId, null);
			initReceiveData();
			LoadNetWorkFilesFromNet();
		} else if (Tag == DocumentTag.RECEIVE) {
			receivefilelist = null;
			receiveInfo = null;
			initReceiveData();
			LoadReceiveFilesFromnet();
		} else if (Tag == DocumentTag.DOWNLOAD) {
			headview_right_text.setVisibility(View.VISIBLE);
			LoadDownFiles();
		}
	}
}
