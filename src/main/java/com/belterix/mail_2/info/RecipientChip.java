/*
 * An ImageSpan that shows one recipient as a bottom-aligned image chip, keeping its
 * RecipientEntry, a selected flag and a RecevicerInfo set after construction.
 */
package com.belterix.mail_2.info;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

/**
 * 地址简易示图对象
 * 
 * 
 */
public class RecipientChip extends ImageSpan {

	private RecipientEntry mEntry;
	private boolean mSelected = false;
	private RecevicerInfo info;// 接收人实体

	/**
	 * The offset argument is ignored; getInfo returns null until setInfo has been called.
	 */
	public RecipientChip(Drawable drawable, RecipientEntry entry, int offset) {
		super(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);

		mEntry = entry;

	}

	public RecevicerInfo getInfo() {
		return info;
	}

	public void setInfo(RecevicerInfo info) {
		this.info = info;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public RecipientEntry getEntry() {
		return mEntry;
	}

}
