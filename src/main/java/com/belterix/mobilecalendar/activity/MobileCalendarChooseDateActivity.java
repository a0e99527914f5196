/*
 * Lets the user pick start and end date-times for a schedule entry, plus a whole-day switch.
 * Incoming Date extras fill the pickers, and the whole-day box hides the time pickers. OK reads
 * the pickers back into new Date values, broadcasts them and closes; Cancel just closes, sending
 * nothing.
 */
package com.belterix.mobilecalendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.mobilecalendar.biz.Const;
import com.belterix.util.ActivityManagerUtil;

import java.util.Date;

/**
 * 日程----选择开始、结束时间页面
 * 传入startdate、enddate、isWholeday，完成时以Const.ACTION_CHOOSEDATE广播发回startdate、enddate、iswholeday
 */
public class MobileCalendarChooseDateActivity extends BaseActivity {

	private CheckBox wholeday;
	private DatePicker startDatePicker;
	private TimePicker startTimePicker;
	private DatePicker endDatePicker;
	private TimePicker endTimePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.calendar_choose_date_layout);
		wholeday = (CheckBox) findViewById(R.id.calendar_choose_wholeday);
		startDatePicker = (DatePicker) findViewById(R.id.calendar_choose_start_date);
		startTimePicker = (TimePicker) findViewById(R.id.calendar_choose_start_time);
		endDatePicker = (DatePicker) findViewById(R.id.calendar_choose_end_date);
		endTimePicker = (TimePicker) findViewById(R.id.calendar_choose_end_time);
		// Both extras must be Date objects: setPicker dereferences them, so a missing extra throws
		// NullPointerException here.
		setPicker(startDatePicker, startTimePicker, (Date) getIntent().getSerializableExtra("startdate"));
		setPicker(endDatePicker, endTimePicker, (Date) getIntent().getSerializableExtra("enddate"));

		wholeday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 全天事件只选日期
				startTimePicker.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				endTimePicker.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
		// Set after the listener is attached, so a true extra hides the time pickers at once. With
		// false the box does not change, and the pickers keep their default visibility.
		wholeday.setChecked(getIntent().getBooleanExtra("isWholeday", false));

		findViewById(R.id.calendar_choose_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.calendar_choose_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 新增、修改页面的ChooseDateReceiver接收
				Intent intent = new Intent(Const.ACTION_CHOOSEDATE);
				intent.putExtra("startdate", getDate(startDatePicker, startTimePicker));
				intent.putExtra("enddate", getDate(endDatePicker, endTimePicker));
				// The reply key is iswholeday in lower case, which differs from the isWholeday key
				// read at start.
				intent.putExtra("iswholeday", wholeday.isChecked());
				sendBroadcast(intent);
				finish();
			}
		});
	}

	private void setPicker(DatePicker datePicker, TimePicker timePicker, Date date) {
		// Date.getYear counts from 1900, so 1900 is added; Date and DatePicker months both start
		// at 0 and pass through unchanged.
		datePicker.init(date.getYear() + 1900, date.getMonth(), date.getDate(), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(date.getHours());
		timePicker.setCurrentMinute(date.getMinutes());
	}

	private Date getDate(DatePicker datePicker, TimePicker timePicker) {
		// Reverses setPicker's offsets, with seconds always 0. In whole-day mode the hidden time
		// pickers still supply the hour and minute.
		return new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
	}

}
