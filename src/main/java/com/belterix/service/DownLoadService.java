/*
 * An IntentService that saves a server file under /sdcard/belterix/<userMail>/ by posting its
 * remote path as the form field "path" and streaming the response to disk. onHandleIntent reads
 * the extras and fills the instance fields userMail and fileName, which downLoadFile then uses. A
 * SkyDriveInfo extra takes its URL from "downloadURL". An attachment list takes its entry by the
 * "item" index and uses the fixed downloadFile.do endpoint. Progress goes to a Handler as START,
 * FINISH, ERROR or ERROR_SD messages, each shown as a toast, and FINISH also opens the saved file
 * by its extension.
 */
package com.belterix.service;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belterix.model.SkyDriveInfo;
import com.belterix.util.CommonUtils;
import com.belterix.util.HttpUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;
import com.belterix.util.MyIntent;
import com.belterix.util.xutils.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Saves one file per request to /sdcard/belterix/<userMail>/<fileName>. The source is either a
 * SkyDriveInfo entry or one attachment picked from a list by index.
 */
public class DownLoadService extends IntentService {
    private String downloadURL;
    private String userMail;
    private String fileName;
    private String fileType;
    private ProgressDialog pd;
    private SkyDriveInfo skyDriveInfo;
    private String url;
    private ArrayList<String> list;
    private String id;
    private String path;
    private int item;

    /**
     * Message codes passed from downLoadFile to the handler.
     */
    private final int START = 0;
    private final int FINISH = 1;
    private final int ERROR = -1;
    private final int ERROR_SD = -2;


    public DownLoadService() {
        super("download");
    }

    /**
     * Downloads run on the service's worker thread, one intent at a time, so each download reads
     * the instance fields just after they are set for it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

            Bundle bd = intent.getExtras();
            skyDriveInfo = (SkyDriveInfo) bd.getSerializable("skyDriveInfo");
            list = (ArrayList<String>) bd.getSerializable("getAttachs");
            // getInt returns 0 when "item" is absent, which selects the first attachment.
            item = bd.getInt("item");

        if (skyDriveInfo != null) {
            userMail = intent.getStringExtra("userMail");
            fileName = skyDriveInfo.getFileName();
            url = intent.getStringExtra("downloadURL");
            downLoadFile(url, skyDriveInfo.getUrl());

        }
        // This check is separate from the one above, so an intent that carries both extras
        // downloads twice, and the second download overwrites the shared fields.
        if (list != null && list.size() > 0) {
            fileName = list.get(item);
            userMail = bd.getString("name");
            id = bd.getString("id");
            url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/ios/common/downloadFile.do";
            path = bd.getString("path");
            // With no path given, the remote path is built from id and fileName: id "42" and
            // fileName "a.pdf" give "/infomation/42/a.pdf".
            if (path == null || path.equals("")) {
                path = "/infomation/" + id + "/" + fileName;
            }
            LogManager.i("Jiangx", "path==:" + path);
            downLoadFile(url, path);
        }
    }

    protected void downLoadFile(String downloads, String path) {
        String status = Environment.getExternalStorageState();
        // When external storage is not mounted, only ERROR_SD is sent and nothing is written.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            handler.sendEmptyMessage(ERROR_SD);
        } else {
            File baseDir = new File("/sdcard/belterix/");
            File tmpFile = new File("/sdcard/belterix/" + userMail + "/");
            File file = new File("/sdcard/belterix/" + userMail + "/" + fileName);
            // Rejects any userMail or fileName whose resolved location falls outside
            // /sdcard/belterix/ or the user folder, for example one containing "..".
            if (!isWithin(baseDir, tmpFile) || !isWithin(tmpFile, file)) {
                handler.sendEmptyMessage(ERROR);
                return;
            }
            // mkdirs also creates /sdcard/belterix itself on the first download.
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            final String filePath = "/sdcard/belterix/" + userMail + "/" + fileName;
            // The type is the text after the last dot: "report.final.PDF" gives "PDF", which the
            // handler lowercases before choosing a viewer.
            String[] strs = fileName.split("\\.");
            String type = null;
            if (strs.length > 0) {
                type = strs[strs.length - 1];
            }
            LogManager.d("dd", "download path = " + path);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("path", path));

            // START is sent before the request, so the user sees a toast even if the download then
            // fails.
            handler.sendEmptyMessage(START);
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = HttpUtils.getInputStreamByPost(downloads, params);
                fos = new FileOutputStream(file);
                byte[] buf = new byte[256];
                // Copies the stream in 256-byte chunks until read returns -1 (or 0).
                while (is != null) {
                    int numRead = is.read(buf);
                    if (numRead <= 0) {
                        break;
                    } else {
                        fos.write(buf, 0, numRead);
                    }
                }
                // The streams are closed before FINISH, so the file is flushed before the viewer
                // opens it. The finally block closes them again without error.
                fos.close();
                is.close();
                Message msg = new Message();
                msg.what = FINISH;
                Bundle bd = new Bundle();
                bd.putString("type", type);
                bd.putString("filePath", filePath);
                msg.setData(bd);
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(ERROR);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(ERROR);
            } finally {
                IOUtils.closeQuietly(fos);
                IOUtils.closeQuietly(is);
            }
        }
    }


    /**
     * Resolves both paths canonically, so ".." and symbolic links are taken into account before
     * the prefix test. Adding the separator keeps "/sdcard/belterix2" from passing as a child of
     * "/sdcard/belterix". If a path cannot be resolved, the result is false.
     */
    private static boolean isWithin(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            String child = target.getCanonicalPath();
            return child.equals(base) || child.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * The Handler is created when the service is constructed, on the main thread, so the toasts
     * and the viewer start run there and not on the IntentService worker.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // normal, finish
                case FINISH:

                    // The toast names the folder relative to the storage root; filePath from the
                    // message holds the full path.
                    IMToast.getInstance(DownLoadService.this).showToast("下载完成！文件已经保存到 ：/belterix/" + userMail + "/ 下");
                    String type = msg.getData().getString("type");
                    String path = msg.getData().getString("filePath");
                    MyIntent.SelectIntent(DownLoadService.this, type.toLowerCase(), path);
                    return;
                // normal, start
                case START:
                    IMToast.getInstance(DownLoadService.this).showToast("已开始后台下载");
                    return;
                // exception, error
                case ERROR:
                    IMToast.getInstance(DownLoadService.this).showToast("出现错误，下载中断");
                    return;
                // exception, sdcard error
                case ERROR_SD:
                    IMToast.getInstance(DownLoadService.this).showToast("SD卡异常！请检查你的SD");
                    return;
            }
        }
    };

    public void ProgressDialogView(boolean b) {
        if (b) {
            pd = new ProgressDialog(this);
            pd.setMessage("加载中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        } else {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }


}
