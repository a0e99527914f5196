/*
 * Wraps an Android Dialog built from the dialog_alert_withedit layout that adds a text input field
 * below the title and message. The constructor stores the texts and calls init, which inflates the
 * view, sizes the window and looks up the views, including the OK and cancel buttons. Callers set
 * button texts and listeners through the setters. They read what the user typed through
 * getEdittext, usually from the OK listener. show and dismiss forward to the wrapped Dialog.
 */
package com.belterix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;

public class AlertDialogWithEdit {
	private Dialog alertDialog;
	private TextView title;
	private TextView message;
	private EditText edittext;
	private Button ok;
	private Button cancle;
	private Context context;
	private String title_text;
	private String message_text;
	private String ok_text;
	private String cancle_text;
	/**
	 * The texts must be stored before init, which reads them when it fills the title and message
	 * views.
	 */
	public AlertDialogWithEdit(Context context,String title,String  message) {
		this.context = context;
		this.title_text = title;
		this.message_text = message;
		init();
	}
	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_withedit, null);
		alertDialog = new Dialog(context,R.style.dialog);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(view);
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		
		win.setWindowAnimations(R.style.seacherAnimation);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高度
		// Width is GlobalShared.width less 60, so 720 becomes 660, while the height wraps the
		// content.
		lp.width = GlobalShared.width - 60;//设置宽度
		// Changes to lp only take effect once the attributes are set back on the window.
		win.setAttributes(lp);
		title = (TextView)view.findViewById(R.id.dialog_edit_title);
		message= (TextView)view.findViewById(R.id.dialog_edit_msg);
		// The input field is kept so callers can read or prefill its text through getEdittext.
		edittext = (EditText)view.findViewById(R.id.dialog_edit_content);
		ok = (Button)view.findViewById(R.id.dialog_button_edit_ok);
		cancle = (Button)view.findViewById(R.id.dialog_button_edit_cancel);
		title.setText(title_text);
		message.setText(message_text);
		alertDialog.setCanceledOnTouchOutside(true);// 点击空白处可关闭
		alertDialog.setCancelable(true);
	}
	public void setOkVisible(int visibility){
		ok.setVisibility(visibility);
	}
	public void setCancleVisible(int visibility){
		cancle.setVisibility(visibility);
	}
	/**
	 * The click listener is the only place the dialog gets closed after a choice, so it must call
	 * dismiss when needed.
	 */
	public void setOk(String text,View.OnClickListener l){
		ok.setText(text);
		ok.setOnClickListener(l);
	}
	public void setCancle(String text,View.OnClickListener l){
		cancle.setText(text);
		cancle.setOnClickListener(l);
	}
	/**
	 * Switches outside-touch and Back-key cancelling on or off together.
	 */
	public void setCancleable(boolean able){
		alertDialog.setCanceledOnTouchOutside(able);
		alertDialog.setCancelable(able);
	}
	/**
	 * Returns the live view itself, so its current text is whatever the user has typed so far.
	 */
	public EditText getEdittext() {
		return edittext;
	}
	public void show(){
		if(alertDialog!=null){
			alertDialog.show();
		}
	}
	public void dismiss(){
		if(alertDialog!=null){
			alertDialog.dismiss();
		}
	}
}
