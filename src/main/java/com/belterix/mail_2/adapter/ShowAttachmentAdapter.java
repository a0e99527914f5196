/*
 * Passes the attachment strings to FujianAdapter and calls its setCount with the full list size.
 */
package com.belterix.mail_2.adapter;

import android.content.Context;

import com.belterix.adapter.FujianAdapter;

import java.util.ArrayList;

/**
 * 邮件详情的附件列表，每项为"文件名 大小"，显示全部附件
 */
public class ShowAttachmentAdapter extends FujianAdapter {

	public ShowAttachmentAdapter(Context context, ArrayList<String> list) {
		super(context, list);
		setCount(list.size());
	}
}
