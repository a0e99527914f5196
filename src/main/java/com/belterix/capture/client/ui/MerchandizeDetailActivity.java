/*
 * Shows the asset record for a scanned code. onCreate checks the network, then looks up the code
 * held in GlobalShared.displayContents through the local provider. If a record is found, it binds
 * the views and posts the code to the server's queryAssetInfo endpoint through the shared Volley
 * queue. The listener parses the reply into mCaptureEquip and sends a message code to the handler,
 * which appends the fields to the labels and closes the progress dialog. A separate path takes a
 * photo with the system camera, passes it to a crop activity and shows the 350x350 result, while
 * the back key and the search button both return to MainActivity.
 */
package com.belterix.capture.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.SettingChildActivity;
import com.belterix.capture.MainActivity;
import com.belterix.capture.client.db._2DCdbProvider;
import com.belterix.capture.client.model.CaptureEquip;
import com.belterix.capture.client.model.Merchandize;
import com.belterix.getinfo.DoLoginUtil;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.NetWork_Util;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class MerchandizeDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes read by the handler; the handler also uses -8 for a reply that cannot be
	 * parsed and -3 for a failed request.
	 */
	private final int DATA_SUCCESS = 1;
	private final int NOEQUIP = 2;
	/**
	 * Compared against the trimmed reply body to detect the server's no-equipment answer, and also
	 * shown as the toast text for NOEQUIP.
	 */
	private final String NO_EQUIP = "设备不存在";
	private Button bt;
	/**
	 * Copied from GlobalShared in setView, then sent as the lsh parameter and appended to the code
	 * label.
	 */
	private String global_code;
	private DoLoginUtil doLoginUtil;
	/**
	 * Assigned in the response listener before DATA_SUCCESS is sent, so the handler reads it only
	 * when it is non-null.
	 */
	private CaptureEquip mCaptureEquip;
	private TextView code;
	private TextView name;
	private TextView roomName;
	private TextView teachername;
	private TextView departmentName;
	private TextView gzrq;
	private TextView dj;
	
	//拍照上传
	
	private String photo_name;
	private Button take_photo;
	private Button upload_photo;
	private ImageView iv_photo;
	/**
	 * Set to true once the camera returns for a PHOTOHRAPH request.
	 */
	private boolean isphoto = false;
	 // 照片属性
    public static final int NONE = 0;
    /**
     * Request codes for startActivityForResult; NONE is also compared with resultCode, where 0
     * equals Activity.RESULT_CANCELED.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTORESOULT = 3;// 结果
    public final static String IMAGE_UNSPECIFIED="image/*";
    
    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchandize_detail);

		ActivityManagerUtil.addActivity(this);
		// With no network, no lookup happens and the views are never bound, so every label field
		// stays null.
		if (!NetWork_Util.hasNet(this)) {
			IMToast.getInstance(context).showToast(R.string.network_connect_error);
		} else {
			_2DCdbProvider mProvider = new _2DCdbProvider(getApplicationContext());
			// A null result means the code is not in the local database, and the screen stays
			// unfilled.
			Merchandize data = mProvider.query(((GlobalShared)this.getApplication()).displayContents);
			if (null != data) {
				// Created before setView because SubmitIdForGetData uses it to show the progress
				// dialog, and the handler uses it to close the dialog.
				doLoginUtil = new DoLoginUtil(this, handler);
				setView(data);
			}
		}

	}

	private void setView(Merchandize data) {
		Bitmap bitmap = ((GlobalShared)this.getApplication()).bitmap ;
		ImageView _2dc = (ImageView) this.findViewById(R.id.detail_iv_2dc);
		if(bitmap!=null)
		{
			_2dc.setVisibility(View.VISIBLE);
			_2dc.setImageBitmap(bitmap);
		}
		else
		{
			_2dc.setVisibility(View.GONE);
		}
		((GlobalShared)this.getApplication()).bitmap = null;
		code = (TextView) this.findViewById(R.id.detail_tv_code);
		name = (TextView) this.findViewById(R.id.detail_tv_name);
		roomName = (TextView) this.findViewById(R.id.detail_tv_roomName);
		teachername = (TextView) this.findViewById(R.id.detail_tv_teachername);
		departmentName = (TextView) this.findViewById(R.id.detail_tv_departmentName);
		gzrq = (TextView) this.findViewById(R.id.detail_tv_gzrq);
		dj = (TextView) this.findViewById(R.id.detail_tv_dj);
		global_code = ((GlobalShared)this.getApplication()).displayContents;
		// Appends to the label's layout text, which stays as a prefix; each field label in the
		// handler is filled the same way.
		code.setText(code.getText() + global_code);
		/***********************拍照上传**************************/
		
		photo_name = "temp"+data.getCode()+".jpg";
		bt = (Button) this.findViewById(R.id.detail_btn_webSearch);
		bt.setOnClickListener(this);
		take_photo = (Button) this.findViewById(R.id.bt_take_photo);
		take_photo.setOnClickListener(this);
		iv_photo = (ImageView) this.findViewById(R.id.iv_photo);
		upload_photo = (Button) this.findViewById(R.id.bt_upload_photo);
		upload_photo.setOnClickListener(this);
		// Runs last, after every label field is assigned, because the handler writes into those
		// fields.
		SubmitIdForGetData();
		
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
			//拍照
			case R.id.bt_take_photo:
				//调用系统相机
				Intent intent_t = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				//指定图片输出地址
				 intent_t.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),photo_name)));
				 // The camera writes the full image to the external storage root under photo_name;
				 // for code A1 that is tempA1.jpg, the same path that onActivityResult and
				 // photo2Server read.
				 startActivityForResult(intent_t,PHOTOHRAPH);
				break;
			//上传
			case R.id.bt_upload_photo:
				if(isphoto)
				{
				IMToast.getInstance(context).showToast(R.string.developing);
				}
				else
				{
					IMToast.getInstance(context).showToast(R.string.developing);
				}
				break;
			case R.id.detail_btn_webSearch:
				// Leaving this screen starts MainActivity and finishes this activity, rather than
				// relying on the back stack.
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
				finish();
				break;
			default:
				break;
		}

	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case DATA_SUCCESS:
					// Each label gets the matching field of the parsed record appended to its
					// existing text.
					name.setText(name.getText() + mCaptureEquip.getSbmc());
					roomName.setText(roomName.getText() + mCaptureEquip.getRoomName());
					teachername.setText(teachername.getText() + mCaptureEquip.getTeacherName());
					departmentName.setText(departmentName.getText() + mCaptureEquip.getXkjbmmc());
					gzrq.setText(gzrq.getText() + mCaptureEquip.getGzrq());
					dj.setText(dj.getText() + mCaptureEquip.getDj());
					break;
				case -8:
					IMToast.getInstance(context).showToast(R.string.data_error);
					break;
				case -3:
					IMToast.getInstance(context).showToast(R.string.network_connect_error);
					break;
				case NOEQUIP:
					IMToast.getInstance(context).showToast(NO_EQUIP);
					break;
				default:
					break;
			}
			// Runs after every message, including unknown codes, so the dialog closes whatever the
			// outcome.
			doLoginUtil.ProgressDialogView(false, "");
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by starting MainActivity and finishing, and returning true consumes the
		// key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			android.os.Debug.stopMethodTracing();
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void SubmitIdForGetData() {
		// The dialog is shown before the request is queued, and the handler closes it once a
		// result message arrives.
		doLoginUtil.ProgressDialogView(true, "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("lsh", global_code);

		// The request is queued with SettingChildActivity's class name as its tag.
		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(CommonUtils.getInstance(this).getServerURl()
						+ "/lexueserver/zc/queryAssetInfo.do", params, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Gson gson = new Gson();
						// The plain-text no-equipment reply is checked before parsing because it
						// is not JSON.
						if (null != s && NO_EQUIP.equals(s.trim())) {
							handler.sendEmptyMessage(NOEQUIP);
						} else {

							// Gson returns null for empty input, and a syntax error is also mapped
							// to null, so both cases reach message -8.
							try {
								mCaptureEquip = gson.fromJson(s, CaptureEquip.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								mCaptureEquip = null;
							}
							if (null != mCaptureEquip) {
								handler.sendEmptyMessage(DATA_SUCCESS);
							} else {
								handler.sendEmptyMessage(-8);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Any Volley error, for example a timeout or an error status, is reported
						// as a network error.
						handler.sendEmptyMessage(-3);
					}
				}), SettingChildActivity.class.getName());
	}
	
	//上传服务器
		private void photo2Server()
		{
			// Pieces of the multipart body: CRLF line ends, and delimiter lines made of two
			// hyphens followed by the boundary.
			String end = "\r\n";
			String Hyphens = "--";
			String boundary = "*****";

			String url = (CommonUtils.getInstance(this).getShareUtils().getString("url", "").trim() + ":" + CommonUtils.getInstance(this).getShareUtils().getString("port","").trim());
				
			String newName = photo_name;
			String uploadfile  = Environment.getExternalStorageDirectory()+File.separator+photo_name;
			try {
				URL istr = new URL(url);
				HttpsURLConnection con = (HttpsURLConnection) istr.openConnection();
		        
	        	con.setDoInput(true);
	            con.setDoOutput(true);
	            
	            con.setUseCaches(false);
	            
	            con.setRequestMethod("POST");
	            
	            con.setRequestProperty("Conntection", "Keep-Alive");
	            con.setRequestProperty("Charset", "UTF-8");
	            
	            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

	            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
	            
	            // Opening delimiter, then the part header, then an empty line that separates the
	            // headers from the file bytes.
	            ds.writeBytes(Hyphens + boundary + end);
	            
	            ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + newName+"\"" + end); 

	            ds.writeBytes(end);
	            
	            FileInputStream fos = new FileInputStream(uploadfile);
	            /* 设置每次写入1024bytes */
	            int bufferSize = 1024;
	            byte[] buffer = new byte[bufferSize];
	             
	            int length = -1;
	           
	            // Copies the file in 1024-byte chunks until read returns -1.
	            while ((length = fos.read(buffer)) > 0) {
	                ds.write(buffer, 0, length);
	            }
	            
	            ds.writeBytes(end);
	            // The closing delimiter is the boundary with two hyphens on both sides.
	            ds.writeBytes(Hyphens + boundary + Hyphens + end);
	            
	            fos.close();
	            ds.flush();
	            ds.close();
				
			} catch (Exception e) {
				// Any exception is printed and dropped, so the caller gets no sign of failure.
				e.printStackTrace();
			}
		}
		
			@Override
		    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		        // Requests coded NONE are ignored, and a cancelled camera returns without
		        // cropping.
		        if (requestCode == NONE)
		            return;
		        if (resultCode == NONE && requestCode == PHOTOHRAPH)
		            return;
		        // 拍照
		        if (requestCode == PHOTOHRAPH) {
		            // 设置文件保存路径
		            File picture = new File(Environment.getExternalStorageDirectory() + File.separator+photo_name);
		            // Hands the camera's file to the crop activity; isphoto is set before the crop
		            // result is known.
		            startPhotoZoom(Uri.fromFile(picture));
		            isphoto = true;
		        }

		        // A null data intent, such as a cancelled crop, ends the handling here.
		        if (data == null)
		            return;
		        // 读取相册缩放图片
		        if (requestCode == PHOTORESOULT)
		        {
		            Bundle extras = data.getExtras();
		            if (extras != null) {

		                // Because startPhotoZoom asks for return-data, the cropped bitmap arrives
		                // in the "data" extra.
		                Bitmap photo = extras.getParcelable("data");
		                ByteArrayOutputStream bs = new ByteArrayOutputStream();
		                photo.compress(Bitmap.CompressFormat.JPEG, 75, bs);

						iv_photo.setImageBitmap(photo);

		            }
		        }
		        super.onActivityResult(requestCode, resultCode, data);
		    }
			
			@SuppressWarnings("deprecation")
			public void startPhotoZoom(Uri uri) {
		        // Requests a square 1:1 crop scaled to 350x350, with the bitmap returned in the
		        // result extras under the PHOTORESOULT request code.
		        Intent intent = new Intent("com.android.camera.action.CROP");
		        intent.setDataAndType(uri,IMAGE_UNSPECIFIED);
		        intent.putExtra("crop", "true");
		        // aspectX aspectY 是宽高的比例
		        intent.putExtra("aspectX", 1);
		        intent.putExtra("aspectY", 1);
		        // outputX outputY 是裁剪图片宽高
		        intent.putExtra("outputX", 350);
		        intent.putExtra("outputY", 350);
		        intent.putExtra("return-data", true);
		        startActivityForResult(intent, PHOTORESOULT);
		    }

}
