/*
 * Shows one of four settings panels in a single screen, chosen by the intent's "key" extra:
 * signature editing, basic settings (font size, sound, vibration, contact suffix), contact sync,
 * and the about/version panel. onCreate must run initView, then initData, then onClick, because
 * the later steps use the views found first and the listeners must not fire while stored values
 * are loaded. Preferences from CommonUtils' share utils hold the state: TextSize, the sound and
 * vibration flags, the contact suffix and accountSign. Network, contact sync and version-check
 * work report back to the UI through one handler, which switches on message codes. onDestroy
 * cancels requests tagged with this class's name and saves the suffix if it changed.
 */
package com.belterix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belterix.dialog.AlertDialog;
import com.belterix.dialog.UpdataDialog;
import com.belterix.getinfo.DoLoginUtil;
import com.belterix.model.SkyDriveInfo;
import com.belterix.model.Version;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.AddPhoneUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.NetWork_Util;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.util.WindowsUtils;
import com.belterix.util.XmppTool;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 设置的子Activity，作用：为设置中不同Item，重新适配UI
 */
public class SettingChildActivity extends BaseActivity {

	private static final String TAG = "SettingChildActivity";
	/*标题*/
	private TextView app_title_titleName, app_back_title;
	private LinearLayout app_back_lin;//返回的控件
	private TextView head_right_text;//右边控件
	/*动画*/
	private AnimationDrawable anim;
	/**
	 * Loading dialog owned by ProgressDialogView; each show call builds a new one, and the hide
	 * call dismisses only the latest.
	 */
	private LoadingDialog pd;
	
	/*基本设置*/
	private LinearLayout ll_set_baseset;//基本设置
	//基本设置
	private CheckBox setting_cb_sound, setting_cb_shake;
	private TextView setting_tv_fontteda;//特大字体
	private CheckBox setting_cb_biaozhun, setting_cb_jiaoda, setting_cb_teda;
	private EditText setting_ed_tongxunlu;//通讯录后缀
	/**
	 * Built with this screen's handler; its own progress dialog is driven by the handler's
	 * contact-sync cases 97, 98 and 94.
	 */
	private DoLoginUtil doLoginUtil;
	/*同步用户*/
	private LinearLayout ll_set_synuser;//同步用户

	/*个性签名*/
	private EditText set_et_sign;
	private RelativeLayout set_child_sync_people;//同步通讯录按钮
	private TextView tv_set_child_tv_warm,tv_set_child_tv_num;//字符警告，字符个数
	
	/*关于小乐*/
	private LinearLayout set_ll_sign, ll_set_synapk;//整个更新
	private RelativeLayout set_rel_sync_apk_new;//同步新版本按钮
	private ImageView set_iv_sync_apk_new;//检查更新logo
	private TextView set_child_sync_apk_info;//更新说明
	private TextView set_child_sync_apk_version;//版本
	private TextView set_child_sync_apk_time;//发布时间
	private ImageView iv_set_child_sync_apk;//分割线
	private LinearLayout  ll_set_child_sync_apk;//"最新版本乐书说明"
	/**
	 * Server version data that handler case 95 reads for its info, time and version text.
	 */
	private Version version;//从网络获取关于小乐

	/**
	 * These defaults are replaced by the real display size in initData; only the height decides
	 * which font sizes are offered.
	 */
	private int w = 480, h = 800;
	private boolean hasSave = false;//通讯录后缀是否存储SharedPreferences

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_setting_child);
		ActivityManagerUtil.addActivity(SettingChildActivity.this);
		initView();
		initData();
		onClick();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// 标题
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		head_right_text = (TextView) findViewById(R.id.headview_right_text);
		head_right_text.setClickable(true);
		app_back_title.setText(R.string.app_quxiao);
		// 基本设置
		setting_cb_sound = (CheckBox) findViewById(R.id.setting_cb_sound);
		setting_cb_shake = (CheckBox) findViewById(R.id.setting_cb_shake);
		setting_tv_fontteda = (TextView) findViewById(R.id.setting_tv_fontteda);
		setting_cb_biaozhun = (CheckBox) findViewById(R.id.setting_cb_biaozhun);
		setting_cb_jiaoda = (CheckBox) findViewById(R.id.setting_cb_jiaoda);
		setting_cb_teda = (CheckBox) findViewById(R.id.setting_cb_teda);
		setting_ed_tongxunlu = (EditText) findViewById(R.id.setting_ed_tongxunlu);
		ll_set_synuser = (LinearLayout) findViewById(R.id.ll_set_synuser);//同步用户
		ll_set_baseset = (LinearLayout) findViewById(R.id.ll_set_baseset);//基本设置
		set_et_sign = (EditText)findViewById(R.id.set_et_sign);
		set_child_sync_people = (RelativeLayout)findViewById(R.id.set_child_sync_people);
		set_ll_sign = (LinearLayout) findViewById(R.id.set_ll_sign);
		tv_set_child_tv_warm = (TextView)findViewById(R.id.tv_set_child_tv_warm);
		tv_set_child_tv_num = (TextView)findViewById(R.id.tv_set_child_tv_num);//已输入字符个数
		ll_set_synapk = (LinearLayout) findViewById(R.id.ll_set_synapk);
		
		//检查新版本关于小乐的新控件
		set_rel_sync_apk_new = (RelativeLayout)findViewById(R.id.set_rel_sync_apk_new);
		set_iv_sync_apk_new = (ImageView)findViewById(R.id.set_iv_sync_apk_new);
		set_child_sync_apk_info = (TextView)findViewById(R.id.set_child_sync_apk_info);
		set_child_sync_apk_version = (TextView)findViewById(R.id.set_child_sync_apk_version);
		set_child_sync_apk_time = (TextView)findViewById(R.id.set_child_sync_apk_time);
		iv_set_child_sync_apk = (ImageView)findViewById(R.id.iv_set_child_sync_apk);
		ll_set_child_sync_apk = (LinearLayout)findViewById(R.id.ll_set_child_sync_apk);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// With no "key" extra the value is 0, which opens the signature panel.
		int key = getIntent().getIntExtra("key", 0);
		adapterSettingView(key);//对UI的适配
		doLoginUtil = new DoLoginUtil(SettingChildActivity.this,handler);
		w = this.getWindowManager().getDefaultDisplay().getWidth();
		h = this.getWindowManager().getDefaultDisplay().getHeight();
		// Default font size is 24. On displays 1024 pixels high or less it becomes 18 and the
		// extra-large option is hidden; for example an 800-pixel-high display defaults to 18 with
		// only standard and larger visible.
		int testsize = 24;
		if (h <= 1024) {
			testsize = 18;
			setting_tv_fontteda.setVisibility(View.GONE);
			setting_cb_teda.setVisibility(View.GONE);
		} 
		// Only the stored values 18, 24 and 30 match a box. Any other stored number leaves all
		// three unchecked.
		if(18 == CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().getInt("TextSize", testsize)){
			setting_cb_biaozhun.setChecked(true);
			setting_cb_jiaoda.setChecked(false);
			setting_cb_teda.setChecked(false);
		} else if (24 == CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().getInt("TextSize", testsize)) {
			setting_cb_biaozhun.setChecked(false);
			setting_cb_jiaoda.setChecked(true);
			setting_cb_teda.setChecked(false);
		} else if(30 == CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().getInt("TextSize", testsize)){
			setting_cb_biaozhun.setChecked(false);
			setting_cb_jiaoda.setChecked(false);
			setting_cb_teda.setChecked(true);
		}
		// The suffix falls back to the app name string when none has been saved.
		setting_ed_tongxunlu.setText(CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().
				getString("tongxunhouzhui",context.getString(R.string.app_name)));//设置用户通讯录的默认后缀
		//设置声音
		if(CommonUtils.getInstance(SettingChildActivity.this).getShareUtils()
				.getString(Constant.SetConfigConstant.basicsettingsArrayKey[0], "1").equals("1")){
			setting_cb_sound.setChecked(true);
		}else{
			setting_cb_sound.setChecked(false);
		}
		//设置震动
		if(CommonUtils.getInstance(SettingChildActivity.this).getShareUtils()
				.getString(Constant.SetConfigConstant.basicsettingsArrayKey[1], "1").equals("1")){
			setting_cb_shake.setChecked(true);
		}else{
			setting_cb_shake.setChecked(false);
		}
		// Snapshot of the loaded suffix; SaveHouzhui writes only when the field differs from it.
		inithouzhui = setting_ed_tongxunlu.getText().toString();
	}

	private void onClick() {

		// 标准字体
		setting_cb_biaozhun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().saveInt("TextSize", 18);//18号字体
				setting_cb_biaozhun.setChecked(true);
				setting_cb_jiaoda.setChecked(false);
				setting_cb_teda.setChecked(false);
			}
		});
		// 较大字体
		setting_cb_jiaoda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().saveInt("TextSize", 24);//24号字体
				setting_cb_jiaoda.setChecked(true);
				setting_cb_biaozhun.setChecked(false);
				setting_cb_teda.setChecked(false);
			}
		});
		// 特大字体
		setting_cb_teda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().saveInt("TextSize", 30);//30号字体
				setting_cb_teda.setChecked(true);
				setting_cb_biaozhun.setChecked(false);
				setting_cb_jiaoda.setChecked(false);
			}
		});
		//是否播放声音
		setting_cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().
					saveString(Constant.SetConfigConstant.basicsettingsArrayKey[0], "1");
				}else{
					CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().
					saveString(Constant.SetConfigConstant.basicsettingsArrayKey[0], "0");
				}
			}
		});
		//是否开启震动
		setting_cb_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().
					saveString(Constant.SetConfigConstant.basicsettingsArrayKey[1], "1");
				}else{
					CommonUtils.getInstance(SettingChildActivity.this).getShareUtils().
					saveString(Constant.SetConfigConstant.basicsettingsArrayKey[1], "0");
				}
			}
		});
		// Live counter for the signature, with a limit of 50 characters.
		set_et_sign.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//实时计算签名字数
				tv_set_child_tv_num.setText(s.toString().length()+"/50");
				// Past 50 characters the count turns red and the warning appears. The reset branch
				// below runs only while the warning is shown, so the color and the warning always
				// change together.
				if (s.toString().length() > 50) {
					tv_set_child_tv_num.setTextColor(Color.RED);
					tv_set_child_tv_warm.setVisibility(View.VISIBLE);
				}else{
					if (tv_set_child_tv_warm.isShown()) {
						tv_set_child_tv_warm.setVisibility(View.GONE);
						tv_set_child_tv_num.setTextColor(Color.BLACK);
					}
				}
			}
			@Override
			public  void  beforeTextChanged (CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		head_right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before any toast, alert or finish.
				WindowsUtils.HideInputManager(SettingChildActivity.this);
				final String usersign = set_et_sign.getText().toString();
				if (usersign.length()<=50) {
					// Without a network connection the screen closes and the edited signature is
					// neither sent nor stored.
					if(NetWork_Util.hasNet(context) == false){ // 判断网络是否可用
						IMToast.getInstance(context).showToast("当前网络连接不可用，不能修改！");
						finish();	
					}else{
						// The signature is stored locally once the server accepts it.
						SendSignByHttp(usersign);
					}
				}else {
					// An over-long signature is not sent. The alert has only an OK button, and the
					// screen stays open for editing.
					final AlertDialog alert = new AlertDialog(context, 
							getResources().getString(R.string.quitDialogInfo), getResources().getString(R.string.setchild_sign_alert));
					alert.setOk(getResources().getString(R.string.yes), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alert.dismiss();
						}
					});
					alert.setCancleVisible(View.GONE);
					alert.show();
				}
			}
		});
		//同步通讯录
		set_child_sync_people.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveHouzhui();
				AddPhoneUtil apu = new AddPhoneUtil(SettingChildActivity.this);
				apu.addAllPhone(handler);
			}
		});
		//退出设置
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//检查同步新版本按钮
		set_rel_sync_apk_new.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The version check gets this screen's handler, whose case 10 reacts to a Version
				// object in msg.obj.
				CommonUtils.getInstance(context).checkLexueVision(context,handler);
			}
		});
	}

	/**
	 * Set at the end of initData; SaveHouzhui compares against it.
	 */
	private String inithouzhui;//初始时的后缀
	/**
	 * 保存通讯录后缀
	 */
	private void SaveHouzhui() {
		String houzhui = setting_ed_tongxunlu.getText().toString();
		if(!inithouzhui.equals(houzhui)){
			CommonUtils.getInstance(context).getShareUtils().
			saveString("tongxunhouzhui",houzhui);	
		}
	}

	/**
	 * 当用户修改签名成功后需要通过xmpp更改
	 */
	private boolean sendStatusToXmpp(String usersign){
		// Returns true only when XMPP is logged in and sendPacket throws no XMPPException;
		// otherwise it returns false and sends nothing.
		boolean flag = false;
		if (XmppTool.getInstance(context).isXmppLogin()) {
			// An "available" presence whose status text is the new signature.
			Presence presence = new Presence(Presence.Type.available);
			presence.setStatus(usersign);
			try {
				XmppTool.getInstance(context).getConnection().sendPacket(presence);
				flag = true;
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		return flag ;
	}
	/**
	 * Shows the loading dialog, then posts userId and userSign to the server's updateUserSign
	 * path. The request carries this class's name as its tag so onDestroy can cancel it.
	 */
	private void SendSignByHttp(final String usersign) {
		ProgressDialogView(true);
		Map<String,String> paramers = new HashMap<String, String>();
		paramers.put("userId",CommonUtils.getInstance(this).getShareUtils().getString("userId"));
		paramers.put("userSign",usersign);
		final String url = CommonUtils.getInstance(this).getServerURl()+"/cloudlexueserver/pad/updateUserSign.do";	
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// The response body is not inspected. Any response stores the signature under
				// accountSign, pushes it over XMPP, and lets case 96 close the dialog and the
				// screen.
				CommonUtils.getInstance(context).getShareUtils().saveString("accountSign", usersign);//保存签名
				sendStatusToXmpp(usersign);
				handler.sendEmptyMessage(96);
			}
		};
		// Only a successful response sends 96. On an error the loading dialog is dismissed and the
		// screen stays open.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("修改签名失败，请稍后重试");
			}
		};
		StringPostRequest stringPostRequest = new StringPostRequest(url, paramers,
				listener, errorListener);
		// Same tag that onDestroy passes to cancelPendingRequests.
		VolleyUtils.getInstance().addToRequestQueue(stringPostRequest, SettingChildActivity.class.getName());
	}
	/**
	 * 需求对布局的修改适配
	 */
	private void adapterSettingView(int key){
		// Each case shows one panel and hides the other three. A key outside 0 to 3 leaves the
		// layout's own visibility and the right-hand text unchanged.
		switch (key) {
		case 0://个签设置
			app_title_titleName.setText("个签修改");
			head_right_text.setText("完成");
			set_et_sign.setText(CommonUtils.getInstance(context).getShareUtils().
					getString("accountSign",""));//获取SharedPreferences的accountSign字段
			// The counter starts from the stored signature's length, for example "12/50" for a
			// 12-character signature, matching the text put in the editor just above.
			tv_set_child_tv_num.setText(CommonUtils.getInstance(context).getShareUtils().
					getString("accountSign","").length()+"/50");//设置已输入字数
			head_right_text.setVisibility(View.VISIBLE);
			ll_set_synuser.setVisibility(View.GONE);
			ll_set_baseset.setVisibility(View.GONE);
			ll_set_synapk.setVisibility(View.GONE);
			set_ll_sign.setVisibility(View.VISIBLE);
			break;
		case 1://基本设置
			app_title_titleName.setText("基本设置");
			head_right_text.setVisibility(View.GONE);
			ll_set_synuser.setVisibility(View.GONE);
			set_ll_sign.setVisibility(View.GONE);
			ll_set_synapk.setVisibility(View.GONE);
			ll_set_baseset.setVisibility(View.VISIBLE);
			// Only the basic settings panel sets this shared flag.
			Constant.isSetingBack = true;
			break;
		case 2://同步用户
			app_title_titleName.setText("通讯录操作");
			head_right_text.setVisibility(View.GONE);
			ll_set_baseset.setVisibility(View.GONE);
			set_ll_sign.setVisibility(View.GONE);
			ll_set_synapk.setVisibility(View.GONE);
			ll_set_synuser.setVisibility(View.VISIBLE);
			break;
		case 3://关于小乐
			app_title_titleName.setText("关于小乐");
			head_right_text.setVisibility(View.GONE);
			ll_set_baseset.setVisibility(View.GONE);
			set_ll_sign.setVisibility(View.GONE);
			ll_set_synuser.setVisibility(View.GONE);
			ll_set_synapk.setVisibility(View.VISIBLE);
			// Fills in the installed version text, which handler case 95 later compares with the
			// server version.
			getCurrentVersion();
			break;
		}
	}
	/**
	 * 获取本应用的版本号
	 */
	public void getCurrentVersion(){
		PackageInfo info;
		try {
			// Looks up this app's own package with flags 0 and shows its versionName. If the
			// lookup fails, the version text stays empty.
			info = (((Activity) context).getPackageManager().getPackageInfo(((Activity) context).getPackageName(), 0));//获取本应用的包信息
			set_child_sync_apk_version.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A field initializer, so it exists before onCreate and is never null when DoLoginUtil,
	 * AddPhoneUtil and the version check receive it. WeakHandler gets this activity as its owner.
	 */
	private final Handler handler = new SettingChildHandler(this);

	private class SettingChildHandler extends WeakHandler<SettingChildActivity> {

		public SettingChildHandler(SettingChildActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes 94, 97 and 98 cover contact sync; 95 fills in version info; 96 ends a
			// signature update; 0 only hides the loading dialog; 10 handles a version check
			// result.
			switch (msg.what) {
			case 94:// 同步用户失败
				IMToast.getInstance(context).showToast("同步失败");
				doLoginUtil.ProgressDialogView(false, "");
				break;
			case 95://检查版本，显示新版本信息
				set_child_sync_apk_info.setText(version.getInfo());
				set_child_sync_apk_time.setText(version.getTime());
				// Compares the trimmed installed version text with the server version. Equal
				// strings hide the new-version icon and different ones show it, for example "2.0"
				// against "2.1" shows it.
				if(set_child_sync_apk_version.getText().toString().trim().equals(version.getVersion())){
					set_iv_sync_apk_new.setVisibility(View.GONE);
				}else{
					set_iv_sync_apk_new.setVisibility(View.VISIBLE);
				}
				ll_set_child_sync_apk.setVisibility(View.VISIBLE);
				iv_set_child_sync_apk.setVisibility(View.VISIBLE);
				ProgressDialogView(false);
				break;
			case 0:// 去掉等待框
				ProgressDialogView(false);
				break;
			case 96:// 修改签名成功后的返回
				ProgressDialogView(false);
				finish();
				break;
			case 97:// 开启同步联系人提示
				doLoginUtil.ProgressDialogView(true, "同步中···");
				break;
			case 98:// 同步所有用户成功
				doLoginUtil.ProgressDialogView(false, "");
				IMToast.getInstance(context).showToast("同步成功");
				break;
			case 10:
				Version CV = (Version) msg.obj;
				// Upgradable and optional opens UpdataDialog. Upgradable and forced goes straight
				// to DownLoadActivity. Not upgradable shows a toast. A null Version does nothing.
				if (CV != null && CV.isUpgrade() && !CV.isForce()) {// 可升级，不强制
					new UpdataDialog(context, CV, handler, true).show();
				} else if (CV != null && CV.isUpgrade() && CV.isForce()) {// 可升级，强制升级
					Intent intent = new Intent(context, DownLoadActivity.class);
					Bundle bd = new Bundle();
					SkyDriveInfo skyDriveInfo = new SkyDriveInfo();// 最终版本APK保存的名字
					// The saved file name is the app name, then the version, then ".apk"; version
					// "2.1" gives the app name followed by "2.1.apk".
					String fileName = context.getString(R.string.app_name) + CV.getVersion() + ".apk";
					skyDriveInfo.setFileName(fileName);
					bd.putSerializable("skyDriveInfo", skyDriveInfo);
					// This extra joins the user's own id and "UpdataDialog" with a slash.
					intent.putExtra("userMail", CommonUtils.getInstance(context)
							.getOwnId() + "/" + "UpdataDialog");
					intent.putExtra("downloadURL", CV.getUrl());
					intent.putExtras(bd);
					context.startActivity(intent);
				} else if (CV != null && !CV.isUpgrade()) {
					IMToast.getInstance(context).showToast("此版本已是最新版本");
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed first. The pending tagged requests are then cancelled, so Volley
		// delivers no callback that would touch this finished screen. Last, the suffix is saved.
		ProgressDialogView(false);
		VolleyUtils.getInstance().cancelPendingRequests(SettingChildActivity.class.getName());
		SaveHouzhui();
	}

	@Override
	public void ProgressDialogView(boolean isShow) {
		try {
			if (isShow) {
				pd = new LoadingDialog(this);
				pd.show();
			} else {
				if (pd != null) {
					pd.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
