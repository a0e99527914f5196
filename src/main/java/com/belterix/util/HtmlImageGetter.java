/*
 * Supplies images for Html.fromHtml text shown in a TextView, sized to fit caps derived from the
 * screen size in GlobalShared. getDrawable first looks up server and screenshot images in the
 * static PICmap cache, which all instances share. On a miss it loads files under the image folder
 * on external storage, and otherwise returns a URLDrawable placeholder while an AsyncThread
 * downloads, saves and decodes the image. When the download completes, the placeholder takes the
 * real image, the result is cached under its source for later lookups, and the TextView's text is
 * set again so it lays out anew. All other sources are read from the app's assets.
 */
package com.belterix.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 自定义输出文本图片类
 *
 * */
public class HtmlImageGetter implements Html.ImageGetter
{

	private static final String TAG = "HtmlImageGetter";
	private TextView _htmlText;
	private Drawable _defaultDrawable;
	private String _imgPath;
	private FileUtils fileUtils;
	private Context context;
	private int MaxWith;//图片显示的最大宽度
	private int MaxHigh;//图片显示的最大高度
	/**
	 * Keyed by the raw source string; because the field is static, entries are shared by every
	 * instance.
	 */
	public static Map<String, DrawableInfo> PICmap = new HashMap<String, DrawableInfo>();//图片缓存集合
	/**
	 * When true, every source takes the cache, file and download path, and downloads append the
	 * source straight to the server URL.
	 */
	private boolean isMailEdit = false;//收件箱编辑

	public HtmlImageGetter(Context context, TextView htmlText,
						   String imgPath, Drawable defaultDrawable)
	{
		this.context = context;
		_htmlText = htmlText;
		_imgPath = imgPath;
		_defaultDrawable = defaultDrawable;
		fileUtils = new FileUtils();
		// Half the screen width minus 100, e.g. 1080 wide gives 440. The height cap scales it by
		// the screen's height to width ratio, so 1920x1080 gives 782.
		MaxWith = (GlobalShared.width / 2 - 100);
		MaxHigh = MaxWith * GlobalShared.height / GlobalShared.width;
	}
	/**
	 * @param isMailEdit 是否是收件箱编辑进来的
	 */
	public HtmlImageGetter(Context context, TextView htmlText,
						   String imgPath, Drawable defaultDrawable, boolean isMailEdit)
	{
		this.context = context;
		_htmlText = htmlText;
		_imgPath = imgPath;
		_defaultDrawable = defaultDrawable;
		fileUtils = new FileUtils();
		MaxWith = (GlobalShared.width / 2 - 100);
		MaxHigh = MaxWith * GlobalShared.height / GlobalShared.width;
		this.isMailEdit = isMailEdit;
	}

	@Override
	public Drawable getDrawable(String source)
	{
		Drawable draw = null;
		if(isMailEdit || source.indexOf("/screenShot") != -1 || source.indexOf("ckfile.do") != -1)
		{
			String imagename = "";
			if(source.indexOf("/screenShot") != -1)
			{
				// Screenshot sources flatten the whole path, so "/screenShot/a.png" is stored as
				// "screenShota.png". Other sources keep only the last path segment.
				imagename = source.replaceAll("/", "");//本地图片格式转换
			}
			else
			{
				imagename = source.substring(source.lastIndexOf("/") + 1, source.length());
			}
				if (PICmap.containsKey(source))
				{
					// Cached sizes are checked against the caps again because onPostExecute stores
					// the intrinsic, uncapped size. For example, a cached 800x600 image with
					// MaxWith 440 is bounded to 440x330.
					int h = PICmap.get(source).getH();
					int w = PICmap.get(source).getW();
					LogManager.d(TAG, "h:"+h+"  getDrawable  w:"+w);
					if(w > MaxWith)
					{
						PICmap.get(source).getDrawable().setBounds(0, 0, MaxWith,  MaxWith *h / w);
					}else if(h > MaxHigh)
					{
						PICmap.get(source).getDrawable().setBounds(0, 0,  MaxHigh * w / h, MaxHigh);
					}
					LogManager.d(TAG, "get img from map");
					draw = PICmap.get(source).getDrawable();
				} else
				{
					if (fileUtils.isFileExist(imagename, _imgPath))// 图片存在直接加载
					{
						BitmapDrawable bitmap;
						Options opts = new Options();
						opts.inJustDecodeBounds = true;
						// This decode loads the full bitmap. If either side exceeds half the
						// screen, the image is decoded again at inSampleSize 2 in RGB_565, halving
						// both sides, so 1600x1200 on a 1080x1920 screen becomes 800x600.
						Bitmap bitmapx = BitmapFactory.decodeFile(fileUtils.getSDCardRoot() + _imgPath
								+ File.separator + imagename, null);//先判断图片大小
						if (bitmapx != null) {
							if (bitmapx.getWidth() > GlobalShared.width / 2 || bitmapx.getHeight() > GlobalShared.height / 2) {
								opts.inSampleSize = 2;
								opts.inJustDecodeBounds = false;
								opts.inPurgeable = true;
								opts.inPreferredConfig = Bitmap.Config.RGB_565;
								opts.inInputShareable = true;
								opts.inDither = false;
								opts.inPurgeable = true;
								opts.inTempStorage = new byte[100 * 1024];
								bitmapx = BitmapFactory.decodeFile(fileUtils.getSDCardRoot()
										+ _imgPath + File.separator + imagename, opts);
							}
							bitmap = new BitmapDrawable(bitmapx);
							if (bitmap != null) {
								LogManager.d(TAG, "h:"+bitmap.getIntrinsicHeight()+"  isFileExist  w:"+bitmap.getIntrinsicWidth());
								// The width cap is checked first; the height is capped only when
								// the width already fits, and both keep the aspect ratio. For
								// example, 800x600 with MaxWith 440 gets bounds of 440x330.
								if (bitmapx.getWidth() > MaxWith)
								{
									bitmap.setBounds(0, 0, MaxWith,
											MaxWith * bitmapx.getHeight() / bitmapx.getWidth());
								} else if (bitmapx.getHeight() > MaxHigh)
								{
									bitmap.setBounds(0, 0, MaxHigh * bitmapx.getWidth()
											/ bitmapx.getHeight(), MaxHigh);
								} else
								{
									bitmap.setBounds(0, 0, bitmapx.getWidth(),
											bitmapx.getHeight());
								}
								LogManager.d(TAG, "get img from sdcard");
								// What is cached is the capped bounds, so a cache hit for this
								// source needs no further scaling.
								PICmap.put(
										source,
										new DrawableInfo(bitmap, bitmap
												.getBounds().width(), bitmap
												.getBounds().height()));
							}
							draw = bitmap;
						} else
						{
							// A file that exists but does not decode is downloaded again, as if it
							// were missing.
							URLDrawable urlDrawable = new URLDrawable(_defaultDrawable);// 图片先用默认的
							draw = urlDrawable;
							new AsyncThread(urlDrawable).execute(new String[]{source});// 开始另外线程加载
						}
					} else
					// 图片不存在
					{
						LogManager.d(TAG, "get img from net");
						URLDrawable urlDrawable = new URLDrawable(_defaultDrawable);// 图片先用默认的
						draw = urlDrawable;
						new AsyncThread(urlDrawable).execute(new String[]{source});// 开始另外线程加载
					}
				}
		}
		else
		{
			try
			{
				AssetManager assetManager = context.getAssets();
				InputStream assetInput = assetManager.open(source);
				Drawable bitmap;
				try
				{
					bitmap = new BitmapDrawable(BitmapFactory.decodeStream(assetInput));
				}
				finally
				{
					assetInput.close();
				}
				// Asset images are drawn as a square of the dimension resource's size whatever
				// their own shape. An IOException leaves draw null.
				bitmap.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.biaoqing_onetoone_size), context.getResources().getDimensionPixelSize(R.dimen.biaoqing_onetoone_size));
				draw = bitmap;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
		return draw;
	}

	/**
	 * 获取options对象
	 */
	private Options getOptions()
	{
		// Builds the same sampled RGB_565 settings used for large images, with a 16 KB decode
		// buffer.
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		opts.inSampleSize = 2;
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inInputShareable = true;
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inTempStorage = new byte[16 * 1024];
		return opts;
	}

	/**
	 * 后台线程任务
	 */
	private class AsyncThread extends AsyncTask<String, Integer, Drawable>
	{

		/**
		 * This is the placeholder already handed to the TextView; onPostExecute fills it with the
		 * decoded image.
		 */
		private URLDrawable _drawable;
		private String source;
		public AsyncThread(URLDrawable drawable)
		{
			_drawable = drawable;
		}

		@Override
		protected Drawable doInBackground(String... strings)
		{
			String imageurl = "";
			String imagename = "";
			InputStream input = null;
			// The source is kept in a field because onPostExecute caches the result under it.
			source = strings[0];
			if(source.indexOf("/screenShot") != -1)
			{
				imagename = source.replaceAll("/", "");
				imageurl = source;
			}
			else
			{
				imagename = source.substring(source.lastIndexOf("/") + 1, source.length());
				// The text after "ckfile.do?path=", a marker 15 characters long, is the
				// server-side path. It is sent below as the "path" parameter.
				imageurl = source.substring(source.indexOf("ckfile.do?path=")+15, source.length());
			}

			try
			{
				// Absolute http and https URLs are fetched as is; other sources are resolved against the
				// configured server.
				if (source.startsWith("http://") || source.startsWith("https://"))
				{
					input = HttpUtils.getInputStreamByPost(source, null);
				}
				else
				{
					if(isMailEdit)//收件箱编辑进来的不要拼接地址
					{
						input = HttpUtils.getInputStreamByPost(CommonUtils.getInstance(context).getServerURlWithYunschool() + source, null);
					}
					else
					{
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("path", imageurl));
						LogManager.d("Alex", "source  :"+imageurl);
						// Other sources are POSTed to the ckfile.do endpoint on the configured
						// server, with the extracted path as a form parameter.
						input = HttpUtils.getInputStreamByPost(CommonUtils.getInstance(context).getServerURlWithYunschool() + "/" + "cloudlexueserver" + "/" + "ckfile.do", nvps);
					}
				}
				if (input == null)
				{
					// Each null return, and any caught exception, makes onPostExecute skip the
					// update, so the placeholder image stays.
					return null;
				}
				else
				{
					// The download is saved under imagename in the image folder, so getDrawable's
					// file branch can load it without the network when it is not cached.
					File image = fileUtils.write2SDFromInput(_imgPath, imagename, input);
					if (image == null)
					{
						return null;
					}
					else
					{
						BitmapDrawable bitmapDrawable;
						Options opts = new Options();
						opts.inJustDecodeBounds = true;
						Bitmap bitmapx = BitmapFactory.decodeFile(image.getPath(), null);
						if (bitmapx != null)
						{
							// Same half-screen resampling rule as in getDrawable, applied to the
							// freshly saved file.
							if(bitmapx.getWidth() > GlobalShared.width / 2 || bitmapx.getHeight() > GlobalShared.height / 2)
							{
								opts.inSampleSize = 2;
								opts.inJustDecodeBounds = false;
								opts.inPurgeable = true;
								opts.inPreferredConfig = Bitmap.Config.RGB_565;
								opts.inInputShareable = true;
								opts.inDither = false;
								opts.inPurgeable = true;
								opts.inTempStorage = new byte[100 * 1024];
								bitmapx = BitmapFactory.decodeFile(image.getPath(), opts);
							}
							bitmapDrawable = new BitmapDrawable(bitmapx);
						}else
						{
							return null;
						}
						return bitmapDrawable;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}finally
			{
				if(input != null)
				{
					try
					{
						input.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Integer... values){}

		@Override
		protected void onPostExecute(Drawable result)
		{
			if (result != null)
			{
				// The intrinsic size is cached rather than capped bounds; getDrawable's cache
				// branch applies the caps on a later lookup.
				int w = result.getIntrinsicWidth();// 得到原图宽
				int h = result.getIntrinsicHeight();// 得到原图高
				_drawable.setDrawable(result);
				LogManager.d(TAG, "h:"+result.getIntrinsicHeight()+"  NOTExist  w:"+result.getIntrinsicWidth());
				HtmlImageGetter.PICmap.put(source, new DrawableInfo(result, w, h));
				// Setting the text again makes the TextView lay out anew, so the image span is
				// measured with the URLDrawable's new bounds.
				_htmlText.setText(_htmlText.getText());
			}
		}

	}

	/**
	 * A placeholder that draws through an inner drawable it can swap. Its own bounds are set
	 * together with the inner ones, because the text layout sizes the image span from this outer
	 * drawable.
	 */
	public class URLDrawable extends BitmapDrawable
	{
		private Drawable drawable;

		public URLDrawable(Drawable defaultDraw)
		{
			setDrawable(defaultDraw);
		}

		private void setDrawable(Drawable newDrawable)
		{
			this.drawable = newDrawable;
			int w = drawable.getIntrinsicWidth();//得到原图宽
			int h = drawable.getIntrinsicHeight();     //得到原图高
			// Width-first capping as in getDrawable, applied to both drawables. With caps of
			// 440x782, a 600x900 image becomes 440x660, and a 300x1000 image becomes 234x782.
			if(w > MaxWith)
			{
				drawable.setBounds(0, 0, MaxWith, MaxWith *h / w);
				this.setBounds(0, 0, MaxWith, MaxWith *h / w);
			}else if(h > MaxHigh)
			{
				drawable.setBounds(0, 0, MaxHigh * w / h, MaxHigh);
				this.setBounds(0, 0, MaxHigh * w / h, MaxHigh);
			}else
			{
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				this.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
		}

		@Override
		public void draw(Canvas canvas)
		{
			this.drawable.draw(canvas);
		}
	}

	/**
	 * 处理后的bitmap缓存对象
	 */
	static class DrawableInfo
	{
		/**
		 * Width and height are the reference size that the cache branch checks against the caps.
		 * Entries from getDrawable hold the capped bounds, while entries from onPostExecute hold
		 * the intrinsic size.
		 */
		public DrawableInfo(Drawable drawable, int width, int height)
		{
			this.drawable = drawable;
			this.height = height;
			this.width = width;
		}

		private Drawable drawable;

		private int height;

		private int width;

		public Drawable getDrawable()
		{
			return drawable;
		}

		public void setDrawable(Drawable drawable)
		{
			this.drawable = drawable;
		}

		public int getH()
		{
			return height;
		}

		public void setH(int h)
		{
			this.height = h;
		}

		public int getW()
		{
			return width;
		}

		public void setW(int w)
		{
			this.width = w;
		}
	}

}
