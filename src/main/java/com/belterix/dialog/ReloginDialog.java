/*
 * Shows a fixed prompt asking the user to log in again, reusing the dialog_alert layout. All four
 * texts come from string resources in the constructor. Callers only attach the two button
 * listeners. Because cancelling is turned off, the dialog stays up until code calls dismiss,
 * typically from one of those listeners.
 */
package com.belterix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;

public class ReloginDialog {
	private Dialog alertDialog;
	private Button ok;
	private Button cancle;
	public ReloginDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		alertDialog = new Dialog(context,R.style.dialog);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(view);
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		
		win.setWindowAnimations(R.style.seacherAnimation);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高度
		// Width is GlobalShared.width less 60, for example 720 gives 660, and the height follows
		// the content.
		lp.width = GlobalShared.width - 60;//设置宽度
		win.setAttributes(lp);
		// Title and message are locals because their texts never change after construction.
		TextView title = (TextView)view.findViewById(R.id.dialog_title);
		TextView message= (TextView)view.findViewById(R.id.dialog_msg);
		ok = (Button)view.findViewById(R.id.dialog_button_ok);
		cancle = (Button)view.findViewById(R.id.dialog_button_cancel);
		title.setText(context.getResources().getString(R.string.relogin_alert_title));
		message.setText(context.getResources().getString(R.string.relogin_alert_message));
		ok.setText(context.getResources().getString(R.string.relogin_alert_relogin));
		cancle.setText(context.getResources().getString(R.string.customtab_cencel));
		// With cancelling off, neither Back nor a touch outside closes the dialog, so each button
		// listener is expected to call dismiss.
		alertDialog.setCancelable(false);
	}
	/**
	 * The button text is already set, so only the action is supplied.
	 */
	public void setOk(View.OnClickListener l){
		ok.setOnClickListener(l);
	}
	public void setCancle(View.OnClickListener l){
		cancle.setOnClickListener(l);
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
