/*
 * Supplies Html.ImageGetter instances that turn an img source into a Drawable. Sources containing
 * "/screenShot" are fetched from the server by POST and cached; all others are read from assets.
 * Each factory method stores the size (and usually the context) in static fields and then returns
 * a shared getter that reads those fields when it runs, so the most recent factory call sets the
 * size for every getter. getImageGetter sets no context, so context_now must already be set before
 * its getter runs.
 */
package com.belterix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.ImageGetter;

import com.belterix.notify.NoticedetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImageGetterUtils {
	
	/**
	 * Cache of server images keyed by source; nothing shown removes entries.
	 */
	public static Map<String, Drawable> map = new HashMap<String,Drawable>();
	/**
	 * Gets a source on every screenShot lookup, cache hits included, so duplicates accumulate.
	 */
	public static List<String> sourceList = new ArrayList<String>();
	/**
	 * The last screenShot source seen.
	 */
	public static String isPath = null;
    public static Context context_now;
    /**
     * Default bounds for asset images, set by whichever factory method ran last.
     */
    private static int w = 0;
	private static int h = 0;
	static ImageGetter	imageGetter = new ImageGetter() {
									@Override
									public Drawable getDrawable(String source) {
										Drawable d = null;
										// Server images are sized from the decoded bitmap and
										// ignore w and h.
										if(source.indexOf("/screenShot")!=-1){
											isPath = source;
											LogManager.d("Image Path", source);
											sourceList.add(source);
											if(map.containsKey(source)){
												d = map.get(source);
											}else{
												InputStream is = null;
												try {
													// Posts path=source to the server URL plus
													// "/lexueserver/ckfile.do" and decodes the response
													// stream.
													List<NameValuePair> params = new ArrayList<NameValuePair>();
													params.add(new BasicNameValuePair("path",source));
													is = HttpUtils.getInputStreamByPost(new StringBuilder(String.valueOf(CommonUtils.getInstance(context_now).getServerURl())).append("/lexueserver").append("/ckfile.do").toString(), params); 
													Options opts=new Options();
													// Decodes at a quarter of each side: a 1600x1200
													// image becomes 400x300.
													opts.inSampleSize = 4;
													Bitmap bitmap=BitmapFactory.decodeStream(is, null, opts);
													if(bitmap==null)
														return null;
											    	d = new BitmapDrawable(bitmap);
											    	// Only a fresh download updates
											    	// NoticedetailActivity's size; a cache hit leaves it
											    	// unchanged.
											    	map.put(source, d);
											    	//手动宽度设置
											    	NoticedetailActivity.H = bitmap.getHeight()*2;
											    	NoticedetailActivity.W = bitmap.getWidth()*2;
												} catch (Exception e) {
													return null;
												}finally{
													if(is!=null)
														try {
															is.close();
														} catch (IOException e) {
															e.printStackTrace();
														}
												}
											}
											 // Bounds are twice the sampled size, so 400x300 is
											 // drawn at 800x600, half the original size.
											 d.setBounds(0, 0, ((BitmapDrawable) d).getBitmap().getWidth()*2, ((BitmapDrawable) d).getBitmap().getHeight()*2);
										}else{
										    // 从 assets 加载图片
											try {
											    	// A missing asset leaves d null, so the span gets no
											    	// image.
											    	d = decodeAsset(source);
												} catch (IOException e) {
													e.printStackTrace();
												}
											 
										    if (d != null) {
										        d.setBounds(0, 0, w, h);
										    }
										}
										 return d;
									}
	};
	/**
	 * Loads from assets only and applies w and h. imageGetter4 does the same and also logs the
	 * source.
	 */
	static ImageGetter	imageGetter2 = new ImageGetter() {
										@Override
										public Drawable getDrawable(String source) {
										    
										    Drawable d = null;

											try {
											    	d = decodeAsset(source);
												} catch (IOException e) {
													e.printStackTrace();
												}
											 
										    if (d != null) {
										        d.setBounds(0, 0, w, h);
										    }
										    return d;
									}
	};
	static ImageGetter	imageGetter4 = new ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			LogManager.d("dd","source = "+source);
		    Drawable d = null;

			try {
			    	d = decodeAsset(source);
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(d != null){
				 
			    d.setBounds(0, 0, w, h);
			}
	    	
		    return d;
	}
	};
	/**
	 * The stream is closed even if decoding throws.
	 */
	private static Drawable decodeAsset(String source) throws IOException {
		InputStream in = context_now.getAssets().open(source);
		try {
			return new BitmapDrawable(BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
	}
	/**
	 * Changes only w and h; the server branch of imageGetter still needs context_now for the
	 * server URL.
	 */
	public static ImageGetter getImageGetter(int aw, int ah){
		w = aw;
		h = ah;
		return imageGetter;
	}
	public static ImageGetter getImageGetter2(int width,int hight,Context context) {
		w = width;
		h = hight;
		context_now = context;
		return imageGetter2;
	}
	static ImageGetter	imageGetter3 = new ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
		    Drawable d = null;

			try {
			    	d = decodeAsset(source);
				} catch (IOException e) {
					e.printStackTrace();
				}
			    if (d != null) {
			        // The width and height passed to getImageGetter3 are ignored; the image keeps
			        // its own size.
			        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			    }
		    
		    return d;
	}
	};
	public static ImageGetter getImageGetter3(int width,int hight,Context context) {
		w = width;
		h = hight;
		context_now = context;
		return imageGetter3;
	}
	public static Html.ImageGetter getImageGetter4(int width, int hight,
			Context context) {
		w = width;
		h = hight;
		context_now = context;
		return imageGetter4;
	}
}
