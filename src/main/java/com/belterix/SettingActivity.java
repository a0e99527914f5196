/*
 * A settings screen for the server address and port and for the sound and vibration switches, all
 * kept in the shared-preference store reached through CommonUtils. The two switches are saved the
 * moment they change. The address and port are saved only by quit, which runs from the header back
 * link or the back key. If either value fails its pattern, quit shows a toast and the screen stays
 * open.
 */
package com.belterix;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SettingActivity extends BaseActivity{
	private LinearLayout app_back_lin;
	private TextView app_title_titleName,app_back_title;
	private EditText setting_et_http_address,setting_et_http_post;
	private CheckBox soundSbutton,shakeSbutton;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_setting);
		ActivityManagerUtil.addActivity(this);
		init();
		addListener();
	}
	
	@SuppressWarnings("deprecation")
	public void init() {
		setting_et_http_address=(EditText) findViewById(R.id.setting_et_http_address);
		// Key index 1 holds the server address, with an empty default; index 2 below holds the
		// port, with a default of "80".
		setting_et_http_address.setText(CommonUtils.getInstance(this).getShareUtils().getString(Constant.SetConfigConstant.appserversettingsArrayKey[1], ""));
		setting_et_http_post=(EditText) findViewById(R.id.setting_et_http_post);
		setting_et_http_post.setText(CommonUtils.getInstance(this).getShareUtils().getString(Constant.SetConfigConstant.appserversettingsArrayKey[2], "80"));
		
		
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName.setText(R.string.setup);
		app_back_title.setText(R.string.app_quxiao);
		
		shakeSbutton=(CheckBox) findViewById(R.id.setting_sbutton_shake);
		soundSbutton=(CheckBox) findViewById(R.id.setting_sbutton_sound);
		// Each switch is stored as "1" or "0", and a missing value counts as "1", so both start
		// checked on first use.
		if(CommonUtils.getInstance(this).getShareUtils().getString(Constant.SetConfigConstant.basicsettingsArrayKey[0], "1").equals("1")){
			soundSbutton.setChecked(true);
		}else{
			soundSbutton.setChecked(false);
		}
		if(CommonUtils.getInstance(this).getShareUtils().getString(Constant.SetConfigConstant.basicsettingsArrayKey[1], "1").equals("1")){
			shakeSbutton.setChecked(true);
		}else{
			shakeSbutton.setChecked(false);
		}
	}
	
	public void addListener(){
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});
		
		// Each toggle writes its flag at once, unlike the address fields, which wait for quit.
		soundSbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					CommonUtils.getInstance(SettingActivity.this).getShareUtils().saveString(Constant.SetConfigConstant.basicsettingsArrayKey[0], "1");
				}else {
					CommonUtils.getInstance(SettingActivity.this).getShareUtils().saveString(Constant.SetConfigConstant.basicsettingsArrayKey[0], "0");
				}
				
			}
		});
		shakeSbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					CommonUtils.getInstance(SettingActivity.this).getShareUtils().saveString(Constant.SetConfigConstant.basicsettingsArrayKey[1], "1");
				}else {
					CommonUtils.getInstance(SettingActivity.this).getShareUtils().saveString(Constant.SetConfigConstant.basicsettingsArrayKey[1], "0");
				}
			}
		});
	}
	
	
	
	private void quit() {
		String regex1 ="(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))";
		
		if(stringFilter(regex1, setting_et_http_address.getText().toString())){
			// The port must be 1 to 4 digits, so "8080" passes, while "65535" and an empty field
			// both fail.
			if(stringFilter("[0-9]{1,4}",setting_et_http_post.getText().toString())){
				String http_address=setting_et_http_address.getText().toString();
				String http_post=setting_et_http_post.getText().toString();
				// The same address is saved under both the im-server and app-server keys. The
				// im-server port is always "5222", and only the app-server port takes the typed
				// value.
				CommonUtils.getInstance(this).getShareUtils().saveString(Constant.SetConfigConstant.imserversettingsArrayKey[1], http_address);
				CommonUtils.getInstance(this).getShareUtils().saveString(Constant.SetConfigConstant.imserversettingsArrayKey[2], "5222");
				CommonUtils.getInstance(this).getShareUtils().saveString(Constant.SetConfigConstant.appserversettingsArrayKey[1], http_address);
				CommonUtils.getInstance(this).getShareUtils().saveString(Constant.SetConfigConstant.appserversettingsArrayKey[2], http_post);
				InputMethodManager Input = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only when a focused view with a window token exists,
				// which avoids calling with a null token.
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					Input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}else{
				IMToast.getInstance(context).showToast("端口格式不对");
			}
		}else{
			IMToast.getInstance(context).showToast("ip格式不对");
		}

	}
	
	class SearchWather implements TextWatcher {
		private EditText editText;
		private String regEx1;
		private String regEx2;
		public SearchWather(EditText editText,String regEx1,String regEx2) {
			this.editText=editText;
			this.regEx1=regEx1;
			this.regEx2=regEx2;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the same check as the header button, so an invalid address or port
			// keeps the user on this screen.
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private boolean stringFilter(String regEx,String str) throws PatternSyntaxException {//正则表达式
		// matches() needs the whole string to fit the pattern, not just a part of it.
		Pattern p = Pattern.compile(regEx);   
		Matcher m = p.matcher(str);  
		return m.matches();
	}
	
}
