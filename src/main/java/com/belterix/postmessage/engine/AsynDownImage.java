/*
 * Loads bitmaps in three steps: a soft-reference memory cache keyed by request path, then a file
 * under a folder on the SD card root, then a download on one background thread. loadImage returns
 * a bitmap at once on a hit; on a miss it queues a Task and returns null. The worker pulls tasks
 * in order, writes the response to the file and decodes it. A Handler then caches the bitmap and
 * calls the task's CallBack on the thread that built the engine. stop interrupts the worker, which
 * ends it.
 */
package com.belterix.postmessage.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.belterix.util.FileUtils;
import com.belterix.util.HttpUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：下载图片引擎
 */
public class AsynDownImage {
	
	/**
	 * Shared by the caller and the worker; every access holds the monitor of thread, which also
	 * carries the wait and notify.
	 */
	private ArrayList<Task> taskQueue = new ArrayList<Task>();
	
	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure; a cleared entry is dropped
	 * on the next lookup.
	 */
	private HashMap<String, SoftReference<Bitmap>> caches
	= new HashMap<String, SoftReference<Bitmap>>();
	
	private FileUtils mFileUtils;
	private String imagepath;
	private String url;
	public AsynDownImage(String imagePath,String url) {
		// The thread field is already set by its initializer, which runs before this constructor
		// body.
		thread.start();
		this.imagepath = imagePath;
		this.url = url;
		mFileUtils = new FileUtils();
	}
	
	/**
	 * 加载某个图片
	 * @param path
	 * @param callBack
	 * @return
	 */
	public Bitmap loadImage(final String path, final CallBack callBack,String imageName) {
		Bitmap bm = null;
		
		//内存缓存中有则取
		if(caches.containsKey(path)){
			// A null here means the VM cleared the bitmap, so the entry is removed and the disk is
			// tried next.
			bm = caches.get(path).get();
			if(bm != null){
				return bm;
			}else {
				caches.remove(path);
			}
		}
		
		//内存缓存中没有则去文件缓存中取
		if(!caches.containsKey(path)){
			// The disk file is found by imageName, while the cache and download use path. Each
			// miss queues its own task, so two requests for one path before the first finishes
			// download it twice.
			String impath = mFileUtils.getSDCardRoot() + imagepath + "/" + imageName;
			bm = BitmapFactory.decodeFile(impath);
			if(bm != null)
				return bm;
			Task task = new Task();
			task.path = path;
			task.callback = callBack;
			task.imageName = imageName;
			synchronized(thread) {
				taskQueue.add(task);
				thread.notify();
			}
		}
		return null;
	}
	
	/**
	 * Ends the worker thread; the owner calls this when its screen is destroyed.
	 */
	public void stop() {
		// If the worker is busy with a download, the interrupt flag stays set and its next wait
		// throws at once, so the loop still returns.
		thread.interrupt();
	}
	
	private class Task {
		String imageName;
		String path;
		Bitmap bm;
		CallBack callback;
	}
	
	private Task pollTask() {
		synchronized(thread) {
			// Removes from the front, so tasks run in the order loadImage queued them.
			return taskQueue.isEmpty() ? null : taskQueue.remove(0);
		}
	}
	
	Thread thread = new Thread(new Runnable(){
		public void run() {
			while(true) {
				Task task = null;
				try {
					while((task = pollTask()) != null) {
						
						InputStream in = HttpUtils.getInputStreamByPost(url + task.path,null);
		                // A null stream leaves the bitmap null; the callback still runs.
		                if (in != null) {
		                	mFileUtils.write2SDFromInput(imagepath, task.imageName, in);
		                	task.bm = BitmapFactory.decodeFile(mFileUtils.getSDCardRoot() + imagepath + "/" + task.imageName);
		                }
		    			Message mes = handler.obtainMessage(FINISH_TASK, task);
		    			handler.sendMessage(mes);
					}
					// The emptiness check under the same lock as the add means a notify sent after
					// the last poll is not missed.
					synchronized(thread) {
						if (taskQueue.isEmpty()) {
							thread.wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}catch (Exception e) {
					e.printStackTrace();
					// On any other failure the callback still gets the task, with whatever bitmap
					// it has, often null.
					if (task != null) {
						handler.sendMessage(handler.obtainMessage(FINISH_TASK, task));
					}
				}
			}
		}
	});
	
	private static final int FINISH_TASK = 1;
	/**
	 * Created by the field initializer with no Looper argument, so it is bound to the constructing
	 * thread's Looper, and callbacks run there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_TASK:
				Task task = (Task)msg.obj;
				// A null bitmap is cached as a soft reference to null, which the next loadImage
				// treats as cleared.
				caches.put(task.path, new SoftReference<Bitmap>(task.bm));
				task.callback.backImage(task.path, task.bm);
				break;
			}
		}
	};
			
	public static interface CallBack{
		void backImage(String path,Bitmap bitmap);
	}

}
