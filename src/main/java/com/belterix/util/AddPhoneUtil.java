/*
 * Copies the phone numbers of the app's known users into the device address book once the user
 * confirms a dialog. On confirm, a background thread first records existing contacts in mapNum,
 * then walks every user from GlobalShared and inserts a new raw contact for each one that
 * isNeedAddPhoneNum accepts. Each inserted name carries a suffix in parentheses, and mapNum is
 * checked for that same suffixed form, so users synced earlier are skipped. The caller learns of
 * progress and outcome only through empty messages on the supplied Handler.
 */
package com.belterix.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.View.OnClickListener;

import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *@ClassName           : AddPhoneUtil.java
 */
public class AddPhoneUtil {
	
	private Context context;
	/**
	 * Maps each existing contact's display name to its phone numbers; it is rebuilt on every sync,
	 * and a later contact with the same name replaces an earlier entry.
	 */
	private Map<String,ArrayList<String>> mapNum = new HashMap<String,ArrayList<String>>();
	
	public AddPhoneUtil(Context context){
		this.context = context;
		isBreak = false;
		
	}
	
	public void addAllPhone(final Handler handler){
		final AlertDialog alert = new AlertDialog(context, "提示", "是否确定同步通讯录？");
		alert.setOk("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// 97 is sent before any work starts; the final message is 94 if a dialog
						// or insert failure set isBreak, otherwise 98.
						handler.sendEmptyMessage(97);
						// The snapshot must be taken before the loop because isNeedAddPhoneNum
						// reads mapNum, and contacts inserted during this run are not added to it.
						mapNum.clear();
						structDBContactsUser();
						
						Set<Map.Entry<String, User>> set = 	GlobalShared.getAllUserMap(context).entrySet();  
						Iterator<Map.Entry<String, User>> it = set.iterator();
						while(it.hasNext()){
							java.util.Map.Entry<String, User> entry = it.next();
							if(isNeedAddPhoneNum(entry.getValue())){
								addPhoneInto(entry.getValue());
								 
							}
						}
						if(isBreak){
							handler.sendEmptyMessage(94);
						}else{
							handler.sendEmptyMessage(98);
						}
					}
				}).start();
				alert.dismiss();
			}
		});
		
		alert.setCancle("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		try{
		alert.show();
		}catch(Exception e){
			isBreak = true;
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 插入一个新的联系人
	 */
	public  void addPhoneInto(User user) {
		try{
		// 首先向RawContacts.CONTENT_URI执行一个空值插入
		// 目的是获得系统返回的rawContactId
		ContentValues values = new ContentValues();
		// An empty insert creates the raw contact row only to obtain its id, which the name and
		// phone rows below both reference.
		Uri rawContactUri = context.getContentResolver().insert(
				RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(rawContactUri);
		values.clear();
	
		// 往data表入姓名数据
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE,
				"vnd.android.cursor.item/name");
		values.put(StructuredName.GIVEN_NAME, user.getName() + "(" + getNoteSuffix() + ")"); // 姓名
		context.getContentResolver().insert(
				ContactsContract.Data.CONTENT_URI, values);
	
		// 往data表入电话数据
		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE,
				Phone.CONTENT_ITEM_TYPE);
		
		// The number is read again from the shared user map by user name, not taken from the User
		// that was passed in.
		values.put(Phone.NUMBER, GlobalShared.getAllUserMap(context).get(user.getUserName()).getSj());
		values.put(
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		context.getContentResolver().insert(
				ContactsContract.Data.CONTENT_URI, values);
		}catch(Exception e){
			// A failure stops the remaining inserts for this user only, and the loop in
			// addAllPhone goes on; only the constructor ever clears the flag.
			isBreak = true;
			e.printStackTrace();
		}

	
	}
	private String getNoteSuffix(){
		
		return CommonUtils.getInstance(context).getShareUtils().getString("tongxunhouzhui", context.getString(R.string.app_name));
	}
	private void structDBContactsUser()
	{
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		while (cur.moveToNext()) {
		int nameFieldColumnIndex = cur.getColumnIndex(PhoneLookup.DISPLAY_NAME);
	    String contact = cur.getString(nameFieldColumnIndex);
	    String contactId = cur.getString(cur.getColumnIndex(BaseColumns._ID));
	    Cursor phone = cr.query(Phone.CONTENT_URI, null,Phone.CONTACT_ID + "=" + contactId, null, null);

	    ArrayList<String> al = new ArrayList<String>();
	    while (phone.moveToNext()) {   
	       String phoneNumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
	       al.add(phoneNumber);  
	    }
	    mapNum.put(contact, al);
	    if (phone!= null) {
	        phone .close();
	    }
	}
		if(cur!=null)cur.close();
	}
	private boolean isNeedAddPhoneNum(User user){
		
		// For example, a user named Li with the suffix App is added only if no existing contact is
		// displayed as Li(App) and the mobile value is not null, blank, the text null or a dash.
		if(user!=null&&user.getSj()!=null&&!"".equals(user.getSj().trim())&&
				!"null".equals(user.getSj())&&!"-".equals(user.getSj())&&
				!mapNum.containsKey(user.getName()+"("+getNoteSuffix()+")")){
			
			return true;
		}else{
			return false;
		} 
	}
	private boolean isBreak;

}
