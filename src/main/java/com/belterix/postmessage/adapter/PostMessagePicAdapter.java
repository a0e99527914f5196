/*
 * Shows each photo entry of a list as a thumbnail row and keeps a copy of each thumbnail in a
 * folder on external storage. getView reads the thumbnail from that folder when the file is there.
 * Otherwise it starts a LoadBitMapImage task on the server URL plus the item's thumbnail path, and
 * on success it shows the bitmap and saves it as PNG, so the next bind reads it from disk. stop
 * ends the worker thread of the AsynDownImage engine that the constructor creates.
 */
package com.belterix.postmessage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belterix.R;
import com.belterix.model.PossPicInfo;
import com.belterix.postmessage.engine.AsynDownImage;
import com.belterix.postmessage.engine.CooperateData;
import com.belterix.postmessage.engine.LoadBitMapImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 类描述：投出信息图片适配器
 */
public class PostMessagePicAdapter extends BaseAdapter {

	private List<PossPicInfo> list;
	private LayoutInflater inflater;
	
	/**
	 * Relative to the external storage root; getView joins the two and creates the folder the
	 * first time it is missing.
	 */
	private String pathDir = "AppControl/post/photo";
	/**
	 * Read once when the adapter is built, so later changes to the server setting do not reach
	 * this adapter.
	 */
	private String url = CooperateData.getServerData();
	private Context context;
	private AsynDownImage itemAsynDownImage ;
	
	public PostMessagePicAdapter(Context context,List<PossPicInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		itemAsynDownImage = new AsynDownImage(pathDir,url);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		if(convertView == null){
			v = inflater.inflate(R.layout.postpic_item, null);
		}else {
			v = convertView;
		}
		final ImageView iv_app_item = (ImageView)v.findViewById(R.id.iv_post_pic);
		final File fileDirpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +pathDir);
		if (!fileDirpath.exists()) {
			fileDirpath.mkdirs();
		}
		final File filepath = new File(fileDirpath,list.get(position).getFileName());
		// The tag is set before any early return. A download still running for the item this
		// recycled view showed before then sees a different File and leaves the image alone.
		iv_app_item.setTag(filepath);
		// A file name such as ../x resolves outside the folder. Such items get the placeholder and
		// are never read, downloaded or written.
		if (!isInsideDir(fileDirpath, filepath)) {
			iv_app_item.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			return v;
		}
		if(filepath.exists()){
			Bitmap bim = BitmapFactory.decodeFile(fileDirpath + "/" + list.get(position).getFileName());
			iv_app_item.setImageBitmap(bim);
		}else{
			LoadBitMapImage loadimage = new LoadBitMapImage(new LoadBitMapImage.LoadImageCallback() {
				@Override				
				public void onImageLoaded(Bitmap bitmap) {
					if (bitmap != null) {
						try {
							// The tag check guards only the display; the file is written even when
							// the row has since been rebound to another item.
							filepath.createNewFile();
							if (filepath.equals(iv_app_item.getTag())) {
								iv_app_item.setImageBitmap(bitmap);
							}
							FileOutputStream fos = new FileOutputStream(filepath);
							try {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							} finally {
								fos.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void beforeImageLoaded() {
					iv_app_item.setImageResource(R.drawable.ic_pulltorefresh_arrow);
				}
			}, false);
			if (loadimage.getStatus() == AsyncTask.Status.RUNNING) {
				loadimage.cancel(true);
			}
			// For example, a thumbnail path /thumb/a.png is fetched from the server data URL
			// followed by /thumb/a.png.
			loadimage.execute(url + list.get(position).getThumbnailPath());
		}
		return v;
	}

	/** Stops the image engine's worker thread. */
	public void stop() {
		itemAsynDownImage.stop();
	}

	/**
	 * Compares canonical paths, so .. segments are resolved first. The appended separator keeps a
	 * sibling folder such as photo2 from matching photo, and any IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
