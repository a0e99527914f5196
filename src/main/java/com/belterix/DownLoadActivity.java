/*
 * Downloads one file on a worker thread into a ".temp" file under a per-user folder in external
 * storage, shows progress, and opens the finished file. The download source and destination come
 * from one of three intent shapes, and an already present file is opened without downloading. The
 * worker posts message codes to a handler, which updates the views, shows error dialogs, and
 * renames the temp file once progress reaches 100. Pressing back or the header button sets isdown
 * to false, which pauses the worker inside its read loop. The confirm dialog then either resumes
 * it with message 0 or cancels it through Bequit, which interrupts the thread and deletes the
 * partial file.
 */
package com.belterix;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belterix.dialog.AlertDialog;
import com.belterix.model.SkyDriveInfo;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.HttpUtils;
import com.belterix.util.IMToast;
import com.belterix.util.MyIntent;
import com.belterix.util.StringUtils;
import com.belterix.util.WeakHandler;
import com.belterix.util.xutils.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Downloads one file to <external storage>/belterix/<userMail>/<fileName>. It writes to a ".temp"
 * sibling first and renames it when progress reaches 100%.
 */
public class DownLoadActivity extends BaseActivity {
	/**
	 * Owned by the activity and muted in onDestroy, so messages that arrive after the screen is
	 * gone change no views.
	 */
	private final DownLoadHandler downloadHandler = new DownLoadHandler(this);
	/**
	 * Codes in msg.what sent by the worker thread; the handler also treats 0 as the signal to
	 * resume a paused download.
	 */
	private static final int DOWNLOAD = 1;
	private static final int ERROR = -1;
	/** SD卡出现异常 */
	private static final int ERROR_SD = -2;
	/** 下载文件出现异常 */
	private static final int FILE_ERROR = -3;
	private static final int DOWNLOAD_SIZE = 2;
	/**
	 * Bytes written so far; the worker increments it and the handler reads it to show the size
	 * text.
	 */
	private int count = 0;
	private TextView tv_loading_name; // 下载文件名称
	private TextView tv_size_Process; // 下载进度
	private ProgressBar pb;
	private TextView tvProcess;
	/**
	 * Cleared by Bequit and onDestroy; when false, the worker breaks out of its read loop at the
	 * next chunk.
	 */
	private boolean UiChange;
	private ImageView iv_download;
	private TextView app_title_titleName;
	private String path;
	private String userMail;
	private String fileName;
	private String url;
	private String fileId;
	private FileOutputStream fos;
	private SkyDriveInfo skyDriveInfo;
	private ArrayList<String> list;
	private String id;
	private int item;
	private String rootPath;
	private LinearLayout app_back_lin;
	private TextView app_back_title;

	/**
	 * Last whole percent that was posted, so a DOWNLOAD message is sent only when the percent
	 * grows by at least 1.
	 */
	private int download_percent = 0;
	private int percent = 0;
	private long allcount = 0;
	private Runnable mRunnable;
	private Thread thread;
	/**
	 * False makes the worker wait on the thread's monitor before writing its next chunk, until
	 * message 0 sets it back to true and notifies.
	 */
	private boolean isdown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_download);
		ActivityManagerUtil.addActivity(this);
		// Ends with "/", so userMail and fileName are appended directly to build paths.
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "belterix/";
		UiChange = true;
		initView();
		initData();
		onClick();
	}

	private void initView() {
		/** 头布局 **/
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel1);
		/** 头布局 **/

		pb = (ProgressBar) findViewById(R.id.pbDownload);
		tvProcess = (TextView) findViewById(R.id.tvProcess);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		tv_loading_name = (TextView) findViewById(R.id.tv_loading_name);
		tv_size_Process = (TextView) findViewById(R.id.tv_size_Process);
	}

	private void onClick() {
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isdown = false;
				quit();
			}
		});
	}

	/**
	 * Chooses among three intent shapes, taking the first that applies: a SkyDriveInfo extra, a
	 * non-empty attachment list, or a "type" extra equal to "downLoad". Each sets userMail,
	 * fileName, url and path.
	 */
	private void initData() {
		app_title_titleName.setText("下载界面");
		Bundle bd = getIntent().getExtras();
		skyDriveInfo = (SkyDriveInfo) bd.getSerializable("skyDriveInfo");
		list = (ArrayList<String>) bd.getSerializable("getAttachs");
		item = bd.getInt("item");

		String shutPath = "";
		if (skyDriveInfo != null) {
			userMail = getIntent().getStringExtra("userMail");
			fileName = skyDriveInfo.getFileName();
			url = getIntent().getStringExtra("downloadURL");
			path = skyDriveInfo.getUrl();
		} else if (list != null && list.size() > 0) {
			// Keeps the text before the last space, so a value such as "a.pdf 3" becomes "a.pdf".
			// The same cut is applied to the list entry at index item.
			if (bd.getString("fileName") != null) {
				fileName = bd.getString("fileName").substring(
						0,
						bd.getString("fileName").lastIndexOf(" ")
				);
				shutPath = list.get(item).substring(
						0,
						list.get(item).lastIndexOf(" ")
				);
			} else {
				fileName = getResources().getString(R.string.app_name_mail)
						+ "_"
						+ list.get(item).substring(
						0,
						list.get(item).lastIndexOf(" ")
				);
			}
			userMail = bd.getString("name");
			id = bd.getString("id");
			url = CommonUtils.getInstance(this).getServerURl()
					+ "/lexueserver/ios/common/downloadFile.do";
			path = bd.getString("path");
			// With no "path" extra, the server path is built from the attachment id and either the
			// cut list entry or the composed file name.
			if (path == null || path.equals("")) {
				if (bd.getString("fileName") != null) {
					path = "/infomation/" + id + "/" + shutPath;
				} else {
					path = "/infomation/" + id + "/" + fileName;
				}
			}
		} else if (getIntent().getStringExtra("type") != null
				&& "downLoad".equals(getIntent().getStringExtra("type"))) {
			userMail = getIntent().getStringExtra("userMail");
			fileName = getIntent().getStringExtra("fileName");
			url = getIntent().getStringExtra("downloadURL");
			// Stores the literal "downLoad" as path; downLoadFile checks for it and sends type and
			// fileId instead of a path parameter.
			path = getIntent().getStringExtra("type");
			fileId = getIntent().getStringExtra("fileId");
		}

		String filePath = rootPath + userMail + "/" + fileName;
		File file = new File(filePath);
		// The extension is whatever follows the last dot, so "a.tar.gz" gives "gz"; a name without
		// a dot yields the whole name, which falls to the unknown icon.
		String[] strs = fileName.split("\\.");
		String type = null;
		if (strs.length > 0) {
			type = strs[strs.length - 1];
		}
		tv_loading_name.setText(fileName);
		setImageViewByType(type);

		// A file already saved inside the root is opened at once, and the activity finishes
		// without starting a download.
		if (file.exists() && isInsideRoot(file)) {
			MyIntent.SelectIntent(this, type.toLowerCase(), file.getAbsolutePath());
			finish();
		} else {
			isdown = true;
			mRunnable = new Runnable() {
				@Override
				public void run() {
					downLoadFile(url, path);
				}
			};
			// The thread is kept in a field because the pause and resume code synchronizes on it
			// and Bequit and onDestroy interrupt it.
			thread = new Thread(mRunnable);
			thread.start();
		}
	}

	/**
	 * Maps the extension, ignoring case, to an icon; any type not listed, including null, gets the
	 * unknown icon.
	 */
	private void setImageViewByType(String type) {
		int resourceId;
		if ("bmp".equalsIgnoreCase(type) || "jpg".equalsIgnoreCase(type)
				|| "png".equalsIgnoreCase(type)) {
			resourceId = R.drawable.filelook_icon_jpg;
		} else if ("ppt".equalsIgnoreCase(type)
				|| "pptx".equalsIgnoreCase(type)) {
			resourceId = R.drawable.filelook_icon_ppt;
		} else if ("xls".equalsIgnoreCase(type)
				|| "xlsx".equalsIgnoreCase(type)) {
			resourceId = R.drawable.filelook_icon_xls;
		} else if ("txt".equalsIgnoreCase(type)) {
			resourceId = R.drawable.filelook_icon_txt;
		} else if ("apk".equalsIgnoreCase(type)) {
			resourceId = R.drawable.filelook_icon_apk;
		} else if ("docx".equalsIgnoreCase(type) || "doc".equalsIgnoreCase(type)) {
			resourceId = R.drawable.filelook_icon_doc;
		} else if ("mp3".equalsIgnoreCase(type)) {
			resourceId = R.drawable.filelook_icon_mp3;
		} else if ("mp4".equalsIgnoreCase(type) || "avi".equalsIgnoreCase(type)) {
			resourceId = R.drawable.filelook_icon_video;
		} else if ("rar".equalsIgnoreCase(type) || "zip".equalsIgnoreCase(type)) {
			resourceId = R.drawable.filelook_icon_zip;
		} else if ("pdf".equalsIgnoreCase(type)) {
			resourceId = R.drawable.filelook_icon_pdf;
		} else {
			resourceId = R.drawable.filelook_icon_unknow;
		}
		iv_download.setBackgroundResource(resourceId);
	}

	/**
	 * Muting the handler first keeps late worker messages from opening dialogs, and clearing
	 * UiChange and interrupting stop the worker whether it is reading or paused.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		downloadHandler.setIsShow(false);
		UiChange = false;
		if (null != thread && thread.isAlive()) {
			thread.interrupt();
		}
	}

	/**
	 * Non-cancelable dialog shown while the worker is paused. Yes cancels through Bequit, and the
	 * other button resumes the download by sending message 0.
	 */
	private void quit() {
		final AlertDialog alert = new AlertDialog(
				this,
				getResources().getString(R.string.quitDialogInfo),
				"确定要取消下载吗？"
		);
		alert.setOk(getResources().getString(R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bequit();
						alert.dismiss();
					}
				}
		);
		alert.setCancle(getResources().getString(R.string.cancle),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadHandler.sendEmptyMessage(0);
						alert.dismiss();
					}
				}
		);
		alert.setCancleable(false);
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the pause flag before asking, so no more bytes are written while the dialog is
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isdown = false;
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The interrupt wakes a worker blocked in wait() with an InterruptedException. Only the
	 * ".temp" file is deleted, and only when it lies inside the root.
	 */
	private void Bequit() {
		UiChange = false;
		if (null != thread && thread.isAlive()) {
			thread.interrupt();
		}
		String filePath = rootPath + userMail + "/" + fileName + ".temp";
		File file = new File(filePath);
		if (file.exists() && isInsideRoot(file)) {
			file.delete();
		}
		finish();
	}

	private boolean isInsideRoot(File file) {
		try {
			// The trailing separator stops a sibling such as ".../belterix2" from passing the
			// prefix test. Canonical paths resolve "..", so a userMail or fileName that climbs out
			// of the root is rejected. A path that cannot be resolved counts as outside.
			String base = new File(rootPath).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs on the worker thread. It sends a POST-style parameter list through HttpUtils, streams
	 * the body into the ".temp" file in 1024-byte chunks, and reports progress through the
	 * handler. The rename to the final name happens in the handler, not here.
	 */
	protected void downLoadFile(String httpUrl, String path) {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			downloadHandler.sendEmptyMessage(ERROR_SD);
			return;
		}
		/** 添加下载后的的.temp后缀 **/
		String cachefilePath = rootPath + userMail + "/" + fileName + ".temp";
		// Checked before any directory is made, so a userMail or fileName that climbs out of the
		// root only sends ERROR.
		File file = new File(cachefilePath);
		if (!isInsideRoot(file)) {
			downloadHandler.sendEmptyMessage(ERROR);
			return;
		}
		File tmpFile = new File(rootPath + userMail);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		String[] strs = fileName.split("\\.");
		String type = null;
		if (strs.length > 0) {
			type = strs[strs.length - 1];
		}
		// An empty path sends no parameters at all; "downLoad" sends type and fileId, and any
		// other value is sent as "path".
		List<NameValuePair> params = null;
		if (!TextUtils.isEmpty(path)) {
			params = new ArrayList<NameValuePair>();
			if ("downLoad".equals(path)) {
				params.add(new BasicNameValuePair("type", path));
				params.add(new BasicNameValuePair("fileId", fileId));
			} else {
				params.add(new BasicNameValuePair("path", path));
			}
		}
		HttpEntity he;
		InputStream is = null;
		try {
			he = HttpUtils.getDefaultHttpEntity(httpUrl, params);

			// A zero or unknown length (-1) is reported as FILE_ERROR, since progress and
			// completion are both measured against it.
			long length = he.getContentLength();
			if (length > 0) {
				is = he.getContent();
				allcount = length;
				if (is != null) {
					fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int numRead = 0;
					while ((numRead = is.read(buf)) > 0) {
						// Thread.currentThread() is the same object as thread here, so wait()
						// holds the right monitor; case 0 in the handler notifies on it.
						synchronized (thread) {
							if (!isdown) {
								Thread.currentThread().wait(); //暂停线程
							}
						}
						fos.write(buf, 0, numRead);
						count += numRead;
						// A DOWNLOAD_SIZE message is sent for every chunk, but DOWNLOAD only when
						// the percent grows by at least 1.
						if (UiChange) {
							downloadHandler.sendEmptyMessage(DOWNLOAD_SIZE);
							// Computed in double to avoid int overflow and truncation; for
							// example, 512 of 2048 bytes gives 25.
							percent = (int) ((double) count / (double) length * 100);
							if ((percent - download_percent) >= 1) {
								download_percent = percent;
								Message message = new Message();
								message.what = DOWNLOAD;
								Bundle bd = new Bundle();
								bd.putString("type", type);
								bd.putString("filePath", cachefilePath);
								message.setData(bd);
								downloadHandler.sendMessage(message);
							}
						} else {
							break;
						}
					}
				}
				fos.close();
				is.close();
				// A stream that ends early while the screen is still active leaves count below
				// length, so the partial file is deleted and ERROR is shown.
				if (UiChange && count < length) {
					file.delete();
					downloadHandler.sendEmptyMessage(ERROR);
				}
			} else {
				downloadHandler.sendEmptyMessage(FILE_ERROR);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			downloadHandler.sendEmptyMessage(ERROR);
		} catch (InterruptedException e) {
			// Only Bequit and onDestroy interrupt, and the activity is then finishing or gone, so
			// no error dialog is shown.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			downloadHandler.sendEmptyMessage(ERROR);
		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * Runs on the thread that created it and reads the activity's fields directly. isShow gates
	 * every message.
	 */
	private class DownLoadHandler extends WeakHandler<DownLoadActivity> {
		private boolean isShow = true;

		public DownLoadHandler(DownLoadActivity owner) {
			super(owner);
		}

		public void setIsShow(boolean isShow) {
			this.isShow = isShow;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!isShow) {
				return;
			}
			switch (msg.what) {
				case DOWNLOAD:
					// Reaching exactly 100 is the only completion signal, so the rename and open
					// happen once.
					if (download_percent == 100) {
						tvProcess.setText("下载完成");
						tv_size_Process.setVisibility(View.GONE);
						IMToast.getInstance(DownLoadActivity.this.context).showToast("已经保存" + userMail + "文件");
						String type = msg.getData().getString("type");
						String cachefilePath = msg.getData().getString("filePath");
						File file = new File(cachefilePath);
						//取消文件的尾缀名
						if (cachefilePath.indexOf(".temp") > 0 && file.exists()) {
							// Cutting at the last dot removes only ".temp", so ".../a.pdf.temp"
							// becomes ".../a.pdf". If the rename fails, nothing is opened, but the
							// activity still finishes.
							String abpath = cachefilePath.substring(0, cachefilePath.lastIndexOf("."));
							//重新设置文件的路径
							if (file.renameTo(new File(abpath))) {
								if (!MyIntent.SelectIntent(DownLoadActivity.this.context, type.toLowerCase(), abpath)) {
									IMToast.getInstance(DownLoadActivity.this.context).showToast("该文件格式不能直接打开");
								}
							}
						}
						finish();
					} else {
						tvProcess.setText("已下载" + download_percent + "%");
					}
					pb.setProgress(download_percent);
					break;
				case ERROR:
					final AlertDialog interruptAlert = new AlertDialog(DownLoadActivity.this.context,
							"下载提示", "出现错误，下载中断");
					interruptAlert.setOk("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							interruptAlert.dismiss();
						}
					});
					interruptAlert.setCancleVisible(View.GONE);
					interruptAlert.show();
					break;
				case ERROR_SD:
					final AlertDialog alert = new AlertDialog(DownLoadActivity.this.context,
							"异常", "SD卡出现异常，请检查后，再次尝试!!");
					alert.setOk("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							alert.dismiss();
						}
					});
					alert.setCancleVisible(View.GONE);
					alert.show();
					break;
				case FILE_ERROR:
					final AlertDialog damagedAlert = new AlertDialog(DownLoadActivity.this.context,
							"下载提示", "网络资源已经损坏，无法下载");
					damagedAlert.setOk("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							damagedAlert.dismiss();
						}
					});
					damagedAlert.setCancleVisible(View.GONE);
					damagedAlert.show();
					break;
				case DOWNLOAD_SIZE:
					tv_size_Process.setText(StringUtils.fileSize(count) + "/"
							+ StringUtils.fileSize(allcount));
					// Shows "0%" before the first DOWNLOAD message arrives; later percent text is
					// set by the DOWNLOAD case.
					if (download_percent == 0) {
						tvProcess.setText("已下载" + download_percent + "%");
					}
					break;
				// Resumes a worker paused by the back key or header button once the user declines
				// to cancel.
				case 0:
					isdown = true;
					synchronized (thread) {
						thread.notify(); // 唤醒被暂停的线程
					}
					break;
				default:
					break;
			}
		}
	}
}
