/*
 * Text posting screen with a message box sized to two thirds of the screen height and a checkbox
 * for syncing to the screen. onCreate finds the views, sizes the box, then wires the checkbox and
 * the post button.
 */
package com.belterix.postmessage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belterix.BaseActivity;
import com.belterix.R;

public class PostMessageTextActivity extends BaseActivity {

	private EditText et_message_text;

	private CheckBox cb_sync_screen;
	
	private Button bt_post_message;
	
	/**
	 * Mirrors the checkbox. It starts false until the checkbox changes.
	 */
	private  boolean isNyscToScreen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postmessage_text);
		
		// Integer math divides before it multiplies. For example, a height of 1000 gives 333 × 2 =
		// 666 pixels.
		int pixl = getWindowManager().getDefaultDisplay().getHeight()/3 * 2;
		
		// Must run before setHeight, which needs et_message_text already found.
		InitView();
		
		et_message_text.setHeight(pixl);
		
		cb_sync_screen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isNyscToScreen = true;
				}else{
					isNyscToScreen = false;
				}
			}
		});
		
		bt_post_message.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	private void InitView() {
		et_message_text = (EditText) findViewById(R.id.et_message_text);
		cb_sync_screen = (CheckBox) findViewById(R.id.cb_sync_screen);
		bt_post_message = (Button) findViewById(R.id.bt_post_message);
	}
}
