/*
 * Shows the details of one asset as a list of labelled text rows. onCreate reads a code and an
 * optional CaptureEquip from the launching Intent. If the equipment object came with the Intent,
 * it is shown at once; otherwise SubmitIdForGetData posts the code to the server, and the Volley
 * callbacks turn the reply into a message code for handler. The handler closes the progress dialog
 * and either fills the rows through setData or shows a toast. mCaptureEquip is the state both
 * paths share, and it must be set before setData runs.
 */
package com.belterix.capture.client;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.SettingChildActivity;
import com.belterix.capture.client.model.CaptureEquip;
import com.belterix.capture.client.model.CaptureResuleZc;
import com.belterix.getinfo.DoLoginUtil;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 财产信息详情
 * 
 * 
 */
public class PropertyDetailActivity extends BaseActivity {
	/**
	 * Message codes sent to handler: a parsed asset arrived, or the server reply was blank. The
	 * handler also reacts to the literal codes -8 and -3 sent from SubmitIdForGetData.
	 */
	private final int DATA_SUCCESS = 1;
	private final int NOEQUIP = 2;
	
	private LinearLayout app_back_lin;
	private TextView app_back_title;
	private TextView app_title_titleName;
    private ListView listview;
    
    private TextView code;
    private TextView sfjrkdzc;
    private TextView sbmc;
    private TextView pp;
    private TextView yqdm;
    private TextView gzrq;
    private TextView gcclf;
    private TextView jldw;
    private TextView rksj;
    private TextView dj;
    private TextView zjjbr;
    private TextView ggxh;
    private TextView gdzcbh;
    private TextView xkjbm;
    private TextView departmentName;
    private TextView zjfs;
    private TextView jhczyf;
    private TextView kch;
    private TextView bz;
    private TextView ctsbkch;
    private TextView gys;
    private TextView zjpdh;
    private TextView roomname;					//设备存放地点
    
    /**
     * Asset code from the Intent extra "code". It is sent to the server as "lsh" and shown in the
     * first row.
     */
    private String global_code;
    
    /**
     * Asset being shown. It comes from the Intent or from the parsed server reply, and setData
     * reads it without a null check.
     */
    private CaptureEquip mCaptureEquip;
    
    /**
     * Toast text for the NOEQUIP case.
     */
    private final String NO_EQUIP = "设备不存在";
    
    private DoLoginUtil doLoginUtil;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.property_detail_layout);
		// handler is a field initializer, so it already exists when it is passed here.
		doLoginUtil = new DoLoginUtil(PropertyDetailActivity.this, handler);
		setView();
		// The code is read before either branch runs, because both setData and the server request
		// use it.
		global_code = getIntent().getStringExtra("code");
		mCaptureEquip = (CaptureEquip) getIntent().getSerializableExtra("captureequip");
		if(null != mCaptureEquip){
			setData();
		}else{
			SubmitIdForGetData();
		}
	}
	
	/**
	 * 初始化界面控件
	 */
	private void setView(){
		code = (TextView)findViewById(R.id.property_detail_code);
	    sfjrkdzc = (TextView)findViewById(R.id.property_detail_sfjrkdzc);
	    sbmc = (TextView)findViewById(R.id.property_detail_sbmc);
	    pp = (TextView)findViewById(R.id.property_detail_pp);
	    yqdm = (TextView)findViewById(R.id.property_detail_yqdm);
	    gzrq = (TextView)findViewById(R.id.property_detail_gzrq);
	    gcclf = (TextView)findViewById(R.id.property_detail_gcclf);
	    jldw = (TextView)findViewById(R.id.property_detail_jldw);
	    rksj = (TextView)findViewById(R.id.property_detail_rksj);
	    dj = (TextView)findViewById(R.id.property_detail_dj);
	    zjjbr = (TextView)findViewById(R.id.property_detail_zjjbr);
	    ggxh = (TextView)findViewById(R.id.property_detail_ggxh);
	    gdzcbh = (TextView)findViewById(R.id.property_detail_gdzcbh);
	    xkjbm = (TextView)findViewById(R.id.property_detail_xkjbm);
	    departmentName = (TextView)findViewById(R.id.property_detail_departmentName);
	    zjfs = (TextView)findViewById(R.id.property_detail_zjfs);
	    jhczyf = (TextView)findViewById(R.id.property_detail_jhczyf);
	    kch = (TextView)findViewById(R.id.property_detail_kch);
	    bz = (TextView)findViewById(R.id.property_detail_bz);
	    ctsbkch = (TextView)findViewById(R.id.property_detail_ctsbkch);
	    gys = (TextView)findViewById(R.id.property_detail_gys);
	    zjpdh = (TextView)findViewById(R.id.property_detail_zjpdh);
	    roomname = (TextView)findViewById(R.id.property_detail_roomname);
	    app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
	    app_back_lin.setClickable(true);
	    app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
	    app_title_titleName.setText(R.string.property_detail_title);
	    app_back_title = (TextView)findViewById(R.id.headview_back_text);
	    app_back_title.setText(R.string.cancel1);
	    app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 设置数据
	 */
	private void setData(){
		// Each row is the localized label followed by the field value. Because of string
		// concatenation, a null getter result appears as the text null.
		code.setText(getResources().getString(R.string.property_detail_code) + global_code);
		sfjrkdzc.setText(getResources().getString(R.string.property_detail_sfjrkdzc) + mCaptureEquip.getSfjrkdzc());
		sbmc.setText(getResources().getString(R.string.property_detail_sbmc) + mCaptureEquip.getSbmc());
		pp.setText(getResources().getString(R.string.property_detail_pp) + mCaptureEquip.getPp());
		yqdm.setText(getResources().getString(R.string.property_detail_yqdm) + mCaptureEquip.getYqdm());
		gzrq.setText(getResources().getString(R.string.property_detail_gzrq) + mCaptureEquip.getGzrq());
		gcclf.setText(getResources().getString(R.string.property_detail_gcclf) + mCaptureEquip.getGcclf());
		jldw.setText(getResources().getString(R.string.property_detail_jldw) + mCaptureEquip.getJldw());
		rksj.setText(getResources().getString(R.string.property_detail_rksj) + mCaptureEquip.getRksj());
		dj.setText(getResources().getString(R.string.property_detail_dj) + mCaptureEquip.getDj());
		zjjbr.setText(getResources().getString(R.string.property_detail_zjjbr) + mCaptureEquip.getZjjbr());
		ggxh.setText(getResources().getString(R.string.property_detail_ggxh) + mCaptureEquip.getGgxh());
		gdzcbh.setText(getResources().getString(R.string.property_detail_gdzcbh) + mCaptureEquip.getGdzcbh());
		// The xkjbm row takes its value from getXkjbmmc.
		xkjbm.setText(getResources().getString(R.string.property_detail_xkjbm) + mCaptureEquip.getXkjbmmc());
		departmentName.setText(getResources().getString(R.string.property_detail_departmentName) + mCaptureEquip.getDepartmentName());
		zjfs.setText(getResources().getString(R.string.property_detail_zjfs) + mCaptureEquip.getZjfs());
		jhczyf.setText(getResources().getString(R.string.property_detail_jhczyf) + mCaptureEquip.getJhczyf());
		kch.setText(getResources().getString(R.string.property_detail_kch) + mCaptureEquip.getKch());
		bz.setText(getResources().getString(R.string.property_detail_bz) + mCaptureEquip.getBz());
		ctsbkch.setText(getResources().getString(R.string.property_detail_ctsbkch) + mCaptureEquip.getCtsbkch());
		gys.setText(getResources().getString(R.string.property_detail_gys) + mCaptureEquip.getGys());
		zjpdh.setText(getResources().getString(R.string.property_detail_zjpdh) + mCaptureEquip.getZjpdh());
		// The room row uses the property_detail_sbdd label.
		roomname.setText(getResources().getString(R.string.property_detail_sbdd) + mCaptureEquip.getRoomName());
		
	}
	
	/**
	 * 根据资产编号到服务器获取资产信息
	 */
	private void SubmitIdForGetData(){
		// Every handler case that this request can lead to closes the progress dialog opened here.
		ProgressDialogView(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("lsh", global_code);
		StringPostRequest postRequest = new StringPostRequest(CommonUtils.getInstance(PropertyDetailActivity.this).getServerURl() + "/lexueserver/zc/queryAssetInfo.do", 
				map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Gson gson = new Gson();
						// A reply that is empty or only whitespace means no such asset and is sent
						// as NOEQUIP. A null reply skips this test and goes through the parse path
						// below.
						if(null != s && "".equals(s.trim())){
							handler.sendEmptyMessage(NOEQUIP);
						}else{
							try{
								// The reply is parsed as a CaptureResuleZc wrapper, and only its
								// value is kept. If the wrapper or its value is null,
								// mCaptureEquip keeps its old value, which is null on this path
								// because the fetch only runs when the Intent carried no
								// equipment.
								CaptureResuleZc zcmap = gson.fromJson(s,  CaptureResuleZc.class); 
								if(zcmap != null){
									if(zcmap.getValue() != null){
										mCaptureEquip = zcmap.getValue();										
									}
								}
							}catch (JsonSyntaxException e) {
								// Malformed JSON clears mCaptureEquip, so the check below reports
								// a data error with code -8.
								e.printStackTrace();
								mCaptureEquip = null;
							}
							// For example, a reply whose value is present sends DATA_SUCCESS, and
							// a reply without a value sends -8.
							if(null != mCaptureEquip){
								handler.sendEmptyMessage(DATA_SUCCESS);
							}else{
								handler.sendEmptyMessage(-8);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Any Volley failure, such as a timeout or an HTTP error, becomes code -3
						// and shows a network error toast.
						handler.sendEmptyMessage(-3);
					}
		});
		// The request is queued with the SettingChildActivity class name as its tag.
		VolleyUtils.getInstance().addToRequestQueue(postRequest, SettingChildActivity.class.getName());
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so every case
	 * runs on the UI thread and may touch views. DATA_SUCCESS fills the rows; NOEQUIP, -8 and -3
	 * show toasts; each of these cases closes the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_SUCCESS:
				// setData runs before the dialog closes and relies on onResponse having already
				// set mCaptureEquip.
				setData();
				ProgressDialogView(false);
				break;
			case NOEQUIP:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast(NO_EQUIP);
				break;
			case -8:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast(R.string.data_error);
				break;
			case -3:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast(R.string.network_connect_error);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and returns true, so the key event goes no further.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
