/*
 * An ImageSpan that draws one recipient as a bottom-aligned image chip in text, carrying its
 * RecipientEntry, a selected flag and an optional DxReceiverDTO attached after construction.
 */
package com.belterix.mail_2.daxingmail.bin;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.belterix.mail_2.info.RecipientEntry;

/**
 * 地址简易示图对象
 * 
 * 
 */
public class DxRecipientChip extends ImageSpan {

	private RecipientEntry mEntry;
	private boolean mSelected = false;
	private DxReceiverDTO info;// 接收人实体

	/**
	 * The offset argument is not stored; info stays null until setInfo is called, and mSelected
	 * starts false.
	 */
	public DxRecipientChip(Drawable drawable, RecipientEntry entry, int offset) {
		super(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);

		mEntry = entry;

	}

	public DxReceiverDTO getInfo() {
		return info;
	}

	public void setInfo(DxReceiverDTO info) {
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
