/*
 * Screen for editing an existing calendar task: it reads the old event from the intent, fills the
 * form with its title, time range and priority, and on confirm checks the input and submits a new
 * CalendarEventDTO through OperateDate.updateTask. The update callback posts message 12 or 6 to
 * the activity's Handler, which dismisses the loading dialog and, on success, broadcasts
 * Const.ACTION_UPDATE with both the old and new DTOs before finishing. New time ranges arrive only
 * through ChooseDateReceiver, which overwrites the shared startDate, endDate and isWholeday fields
 * that the confirm handler later reads. onCreate must load olddto before setView runs, because
 * setView reads it.
 */
package com.belterix.mobilecalendar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.mobilecalendar.SuccessAction;
import com.belterix.mobilecalendar.biz.CalendarEventDTO;
import com.belterix.mobilecalendar.biz.Const;
import com.belterix.mobilecalendar.biz.NumberHelper;
import com.belterix.mobilecalendar.biz.OperateDate;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.WindowsUtils;

import java.util.Date;

public class MobileCalendarUpdateTaskActivity extends BaseActivity {
	public static final String TAG = "MobileIm2.0-MobileCalendarUpdateTaskActivity";
	private LinearLayout app_back_lin;
	private TextView app_back_title, app_title_titleName, content_length,
			startHour, endHour, head_right_tv;
	/**
	 * The range being edited; it starts from olddto, is replaced by each ACTION_CHOOSEDATE
	 * broadcast, and is sent both to the date chooser and into the new DTO.
	 */
	private Date startDate, endDate;
	private int index;
	private boolean isWholeday = false;
	/**
	 * dto stays null until confirm passes validation; olddto is the event passed in by the caller
	 * and supplies the ids copied into dto.
	 */
	private CalendarEventDTO dto, olddto;
	/**
	 * The original start and end of the event, never changed after onCreate, so the success
	 * broadcast can report the old range alongside the new DTO.
	 */
	private Date bundleStart, bundleEnd;
	private ChooseDateReceiver receiver;
	private InputMethodManager Input;
	/**
	 * Latest text from onTextChanged, which runs before afterTextChanged reads its length.
	 */
	private CharSequence temp;
	/**
	 * Created on each valid confirm; the Handler dismisses it, so messages are only expected after
	 * a submit has created it.
	 */
	private LoadingDialog loadDialog;
	/**
	 * Optional extra; it is forwarded in the success broadcast only when the caller supplied it.
	 */
	private String key;
	private String projectText;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The confirm button is disabled when clicked, so every result re-enables it, allowing
			// a retry after a failure.
			head_right_tv.setEnabled(true);
			loadDialog.dismiss();
			// 6: no network connection, 12: update succeeded
			switch (msg.what) {
			case 6:
				IMToast.getInstance(context).showToast(
						R.string.audio_no_internet_connect);
				break;
			case 12:
				// The receiver gets the unchanged index, the new DTO, the original range and the
				// old DTO, so it can match the edited entry.
				Intent intent = new Intent(Const.ACTION_UPDATE);
				intent.putExtra("index", index);
				intent.putExtra("caleendareventdto", dto);
				intent.putExtra("startdate", bundleStart);
				intent.putExtra("enddate", bundleEnd);
				intent.putExtra("olddto", olddto);
				if (key != null) {
					intent.putExtra("key", key);
				}
				sendBroadcast(intent);
				IMToast.getInstance(context).showToast(R.string.update_promote_suc);
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_schedule_add_task_layout);
		// The extras and the "calendareventdto" entry must be present, since olddto is
		// dereferenced right after.
		index = this.getIntent().getExtras().getInt("index");

		olddto = (CalendarEventDTO) this.getIntent().getExtras()
				.getSerializable("calendareventdto");

		key = this.getIntent().getExtras().getString("key");

		bundleStart = olddto.getStart();
		bundleEnd = olddto.getEnd();
		// Only a wholeDay value of exactly 1 counts as whole-day; any other value leaves the flag
		// false.
		if (1 == olddto.getWholeDay()) {
			isWholeday = true;
		}
		setView();
		// The receiver writes to startHour and endHour, so it is registered only after setView has
		// looked up those views.
		receiver = new ChooseDateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Const.ACTION_CHOOSEDATE);
		registerReceiver(receiver, filter);

		Input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver is not left registered after the
		// activity is gone.
		unregisterReceiver(receiver);
	}

	public void setView() {
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.calendar_title_updatetask);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel);
		head_right_tv = (TextView) findViewById(R.id.headview_right_text);
		head_right_tv.setClickable(true);
		head_right_tv.setText(R.string.task_list_complete);
		content_length = (TextView) findViewById(R.id.contentlength);
		startHour = (TextView) findViewById(R.id.addStartTaskHour);
		endHour = (TextView) findViewById(R.id.addEndTaskHour);

		LinearLayout choosedate = (LinearLayout) findViewById(R.id.calendar_add_act_choose_date);
		startDate = olddto.getStart();
		endDate = olddto.getEnd();
		// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; whole-day
		// events show only the date, while timed events also show the unpadded hour and the
		// formatted minutes.
		if (olddto.getWholeDay() == 1) {
			startHour.setText(new StringBuilder().append(startDate.getYear() + 1900)
					.append("年").append(startDate.getMonth() + 1).append("月")
					.append(startDate.getDate()).append("日 ").toString());
			endHour.setText(new StringBuilder().append(endDate.getYear() + 1900)
					.append("年").append(endDate.getMonth() + 1).append("月")
					.append(endDate.getDate()).append("日 ").toString());

		} else {
			startHour.setText(new StringBuilder().append(startDate.getYear() + 1900)
					.append("年").append(startDate.getMonth() + 1).append("月")
					.append(startDate.getDate()).append("日 ")
					.append(startDate.getHours()).append(":")
					.append(NumberHelper.LeftPad_Tow_Zero(startDate.getMinutes())).toString());
			endHour.setText(new StringBuilder().append(endDate.getYear() + 1900)
					.append("年").append(endDate.getMonth() + 1).append("月")
					.append(endDate.getDate()).append("日 ")
					.append(endDate.getHours()).append(":")
					.append(NumberHelper.LeftPad_Tow_Zero(endDate.getMinutes())).toString());
		}
		choosedate.setClickable(true);
		choosedate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MobileCalendarUpdateTaskActivity.this,
						MobileCalendarChooseDateActivity.class);
				// The current range and flag go to the chooser; this activity picks up a new range
				// only through ChooseDateReceiver, not through an activity result.
				intent.putExtra("startdate", startDate);// 将开始时间传入
				intent.putExtra("enddate", endDate);// 将结束时间传入
				intent.putExtra("isWholeday", isWholeday);
				startActivity(intent);

			}
		});

		final EditText content = (EditText) findViewById(R.id.addTaskContent);
		content.setText(olddto.getTitle());

		// The counter shows the current length against the 400-character limit, for example
		// "12/400".
		content_length
				.setText(new StringBuilder().append(content.length()).append("/400").toString());

		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing past 400 is not blocked; the counter keeps growing and a toast warns,
				// while confirm rejects the text.
				content_length
						.setText(new StringBuilder().append(temp.length()).append("/400").toString());
				if (temp.length() > 400) {
					if (s.length() > 400) {
						IMToast.getInstance(context).showToast("内容字数不得超过400字");
					}
				}
			}
		});

		final RadioGroup addProperty = (RadioGroup) findViewById(R.id.addTaskPropertity);
		// The stored priority label is compared with the localized strings to preselect a button;
		// if none match, no button is checked.
		if (getResources().getString(R.string.add_high_property).equals(olddto.getPriorityCn())) {
			RadioButton property = (RadioButton) addProperty.findViewById(R.id.addTaskHigh);
			property.setChecked(true);
		} else if (getResources().getString(R.string.add_middle_property).equals(
				olddto.getPriorityCn())) {
			RadioButton property = (RadioButton) addProperty.findViewById(R.id.addTaskMiddle);
			property.setChecked(true);
		} else if (getResources().getString(R.string.add_low_property).equals(olddto.getPriorityCn())) {
			RadioButton property = (RadioButton) addProperty.findViewById(R.id.addTaskLow);
			property.setChecked(true);
		}

		head_right_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Disabling the button blocks a double submit; each early validation exit
				// re-enables it.
				v.setEnabled(false);
				WindowsUtils.HideInputManager(MobileCalendarUpdateTaskActivity.this);
				if (getWindow().peekDecorView() != null) {
					if (getWindow().peekDecorView().getWindowToken() != null) {
						Input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				// Checks run in order: empty text, then over 400 characters, then the time range;
				// only when all pass is the DTO built.
				if ("".equals(content.getText().toString())) {
					v.setEnabled(true);
					IMToast.getInstance(context).showToast(R.string.content_null_hint);
				} else if (content.getText().toString().length() > 400) {
					v.setEnabled(true);
					IMToast.getInstance(context).showToast("请将内容字数控制在400字之内");
				} else {
					// Whole-day ranges are checked by OperateDate.TimeIsError; timed ranges need
					// end strictly after start, so equal times are rejected.
					if (isWholeday) {
						if (OperateDate.getInstance(
								MobileCalendarUpdateTaskActivity.this).TimeIsError(
								startDate, endDate)) {
							v.setEnabled(true);
							IMToast.getInstance(context).showToast(R.string.end_start_hint);
							return;
						}
					} else {
						if (!endDate.after(startDate)) {
							v.setEnabled(true);
							IMToast.getInstance(context).showToast(R.string.end_start_hint);
							return;
						}
					}
					// 获得优先级id

					RadioButton property = (RadioButton) addProperty
							.findViewById(addProperty.getCheckedRadioButtonId());
					// The checked button's visible text is mapped to a numeric priority id by
					// OperateDate.
					int proId = OperateDate.getInstance(
							MobileCalendarUpdateTaskActivity.this).getPropertityId(
							property.getText().toString());

					// A fresh DTO copies the identity fields (event id, id, type, name) from
					// olddto and takes title, priority, whole-day flag and start and end in
					// milliseconds from the form.
					dto = new CalendarEventDTO();
					dto.setEventId(olddto.getEventId());
					dto.setId(olddto.getId());
					dto.setEventType(olddto.getEventType());
					dto.setName(olddto.getName());
					dto.setTitle(content.getText().toString());
					dto.setPriority(proId);
					// Encodes the flag as 1 or 0, the same encoding onCreate reads from olddto.
					int wholeDay = 0;
					if (isWholeday) {
						wholeDay = 1;
					} else {
						wholeDay = 0;
					}
					dto.setWholeDay(wholeDay);
					dto.setStart(startDate.getTime());
					dto.setEnd(endDate.getTime());
					loadDialog = new LoadingDialog(MobileCalendarUpdateTaskActivity.this);
					loadDialog.show();
					updateTask();
				}
			}
		});

		// Back leaves without saving; nothing is broadcast.
		app_back_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getWindow().peekDecorView() != null) {
					if (getWindow().peekDecorView().getWindowToken() != null) {
						Input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				finish();
			}
		});
	}

	/**
	 * The call passes this class name and false to OperateDate.updateTask; both callbacks only
	 * post a message, and the Handler does all UI work.
	 */
	private void updateTask() {
		OperateDate.getInstance(this).updateTask(dto, new SuccessAction<Boolean>() {
			@Override
			public void doSuccessAction(Boolean obj) {
				// A true result maps to 12 (success); false maps to 6, the same message as an
				// error, so it shows the no-network toast.
				handler.sendEmptyMessage(obj ? 12 : 6);
			}

			@Override
			public void doErrorAction(Boolean obj) {
				handler.sendEmptyMessage(6);
			}

		}, MobileCalendarUpdateTaskActivity.class.getName(), false);

	}

	/**
	 * Listens only for Const.ACTION_CHOOSEDATE and refreshes the shared range fields and both time
	 * labels.
	 */
	class ChooseDateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Const.ACTION_CHOOSEDATE.equals(intent.getAction())) {
				startDate = (Date) intent.getSerializableExtra("startdate");
				endDate = (Date) intent.getSerializableExtra("enddate");
				// Reads the key "iswholeday" and falls back to false when it is absent, which
				// selects the timed format.
				isWholeday = intent.getBooleanExtra("iswholeday", false);
				if (isWholeday) {
					startHour.setText(new StringBuilder().append(startDate.getYear() + 1900)
									.append("年").append(startDate.getMonth() + 1)
									.append("月").append(startDate.getDate())
									.append("日 ").toString());
				} else {
					startHour.setText(new StringBuilder().append(startDate.getYear() + 1900)
									.append("年").append(startDate.getMonth() + 1)
									.append("月").append(startDate.getDate())
									.append("日 ").append(startDate.getHours())
									.append(":")
									.append(NumberHelper.LeftPad_Tow_Zero(startDate.getMinutes())).toString());
				}

				if (isWholeday) {
					endHour.setText(new StringBuilder().append(endDate.getYear() + 1900)
									.append("年").append(endDate.getMonth() + 1)
									.append("月")
									.append(endDate.getDate()).append("日 ").toString());
				} else {
					// Both branches build identical text, so comparing the day of the month does
					// not change what is shown.
					if (endDate.getDate() != startDate.getDate()) {
						endHour.setText(new StringBuilder().append(endDate.getYear() + 1900)
										.append("年")
										.append(endDate.getMonth() + 1)
										.append("月")
										.append(endDate.getDate())
										.append("日 ")
										.append(endDate.getHours())
										.append(":")
										.append(NumberHelper.LeftPad_Tow_Zero(endDate.getMinutes()))
										.toString());
					} else {
						endHour.setText(new StringBuilder().append(endDate.getYear() + 1900)
										.append("年")
										.append(endDate.getMonth() + 1)
										.append("月")
										.append(endDate.getDate())
										.append("日 ")
										.append(endDate.getHours())
										.append(":")
										.append(NumberHelper.LeftPad_Tow_Zero(endDate.getMinutes()))
										.toString());
					}
				}
			}
		}
	}
}
