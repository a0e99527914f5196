/*
 * Builds a screen for adding one calendar task: a text field with a 400-character counter, a
 * start/end time pair and a property radio group. Start and end default to the next two whole
 * hours on the day passed in the "mydate" extra. Tapping the date row opens
 * MobileCalendarChooseDateActivity, and its choice comes back as a Const.ACTION_CHOOSEDATE
 * broadcast that ChooseDateReceiver writes into startDate, endDate and isWholeday. Tapping
 * complete validates the input, builds a CalendarEventDTO and sends it through
 * OperateDate.insertAct. The insert callback posts 1 or 0 to handler, which on 1 broadcasts
 * Const.ACTION_INSERT with the dto and closes the screen.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WindowsUtils;

import java.util.Calendar;
import java.util.Date;

public class MobileCalendarAddTaskActivity extends BaseActivity {
	private LinearLayout app_back_lin;
	private TextView app_title_titleName, app_back_title, head_right_tv;
	private TextView content_length, startHour, endHour;
	private Date mydate, startDate, endDate;
	private CharSequence temp;
	private boolean isWholeday = false;
	private LoadingDialog loadDialog;
	private InputMethodManager Input;
	private ChooseDateReceiver receiver;
	private String userId, projectText;
	private CalendarEventDTO dto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.calendar_schedule_add_task_layout);
		// The "mydate" extra must be present, because getExtras() is dereferenced directly; the
		// parsed day anchors every default time below.
		mydate = OperateDate.getInstance(this).formatString(
				getIntent().getExtras().getString("mydate"));
		// Falls back to "0" when no user id is stored, and that value is sent with the new event.
		userId = CommonUtils.getInstance(this).getShareUtils()
				.getString("userId", "0");
		setView();
		receiver = new ChooseDateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Const.ACTION_CHOOSEDATE);
		registerReceiver(receiver, filter);
		Input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleyUtils.getInstance().cancelPendingRequests(
				MobileCalendarAddTaskActivity.class.getName());
		unregisterReceiver(receiver);
	}

	@SuppressWarnings("deprecation")
	public void setView() {
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.calendar_title_addtask);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel);
		head_right_tv = (TextView) findViewById(R.id.headview_right_text);
		head_right_tv.setClickable(true);
		head_right_tv.setText(R.string.task_list_complete);
		content_length = (TextView) findViewById(R.id.contentlength);
		content_length.setText("0/400");
		final EditText content = (EditText) findViewById(R.id.addTaskContent);
		content.setText("");
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the latest text so afterTextChanged can show its length.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter can go past 400; input is not cut, the toast only warns, and the
				// complete button rejects it later.
				content_length.setText(temp.length() + "/400");
				if (temp.length() > 400 && s.length() > 400) {
					IMToast.getInstance(context).showToast("内容字数不得超过400字");
				}
			}

		});

		startHour = (TextView) findViewById(R.id.addStartTaskHour);
		endHour = (TextView) findViewById(R.id.addEndTaskHour);
		LinearLayout choosedate = (LinearLayout) findViewById(R.id.calendar_add_act_choose_date);
		Calendar c = Calendar.getInstance();
		// The deprecated Date constructor rolls an hour of 24 or more into the next day. At 22:xx,
		// startDate is 23:00 on mydate and endDate is 00:00 the next day; at 23:xx, they are 00:00
		// and 01:00 the next day.
		startDate = new Date(mydate.getYear(), mydate.getMonth(),
				mydate.getDate(), c.get(Calendar.HOUR_OF_DAY) + 1, 0);
		endDate = new Date(mydate.getYear(), mydate.getMonth(),
				mydate.getDate(), c.get(Calendar.HOUR_OF_DAY) + 2, 0);
		// Those two hours take the day for the rolled-over time from startDate or endDate and
		// write 00:00 or 01:00 as text, since adding 1 or 2 to the current hour would print 24:00
		// or 25:00. getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
		if (22 == c.get(Calendar.HOUR_OF_DAY)) {
			startHour.setText((mydate.getYear() + 1900) + "年"
					+ (mydate.getMonth() + 1) + "月" + (mydate.getDate() + 0)
					+ "日 " + (c.get(Calendar.HOUR_OF_DAY) + 1) + ":00");
			endHour.setText((endDate.getYear() + 1900) + "年"
					+ (endDate.getMonth() + 1) + "月" + (endDate.getDate() + 0)
					+ "日 00:00");
		}

		else if (23 == c.get(Calendar.HOUR_OF_DAY)) {
			startHour.setText((startDate.getYear() + 1900) + "年"
					+ (startDate.getMonth() + 1) + "月" + (startDate.getDate() + 0)
					+ "日 00:00");
			endHour.setText((endDate.getYear() + 1900) + "年"
					+ (endDate.getMonth() + 1) + "月" + (endDate.getDate() + 0)
					+ "日 01:00");
		}

		else {
			startHour.setText((mydate.getYear() + 1900) + "年"
					+ (mydate.getMonth() + 1) + "月" + (mydate.getDate() + 0)
					+ "日 " + (c.get(Calendar.HOUR_OF_DAY) + 1) + ":00");
			endHour.setText((mydate.getYear() + 1900) + "年"
					+ (mydate.getMonth() + 1) + "月" + (mydate.getDate() + 0)
					+ "日 " + (c.get(Calendar.HOUR_OF_DAY) + 2) + ":00");
		}
		choosedate.setClickable(true);
		choosedate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the current selection so the chooser can start from it; the result
				// returns by broadcast, not by activity result.
				Intent _task_intent = new Intent(
						MobileCalendarAddTaskActivity.this,
						MobileCalendarChooseDateActivity.class);
				_task_intent.putExtra("startdate", startDate);
				_task_intent.putExtra("enddate", endDate);
				_task_intent.putExtra("isWholeday", isWholeday);
				startActivity(_task_intent);
			}
		});
		head_right_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disabled to block repeat taps; each rejection path enables it again before
				// returning.
				arg0.setEnabled(false);
				WindowsUtils.HideInputManager(MobileCalendarAddTaskActivity.this);
				// Hides the keyboard only when the window has a token, since
				// hideSoftInputFromWindow needs the focused view's token.
				if (getWindow().peekDecorView() != null
						&& getWindow().peekDecorView().getWindowToken() != null) {
					Input.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if ("".equals(content.getText().toString())) {
					arg0.setEnabled(true);
					IMToast.getInstance(context).showToast(
							R.string.content_null_hint);
				}

				else if (content.getText().toString().length() > 400) {
					arg0.setEnabled(true);
					IMToast.getInstance(context).showToast("请将内容字数控制在400字之内");
				} else {
					// Whole-day ranges are checked by OperateDate.TimeIsError. Timed ranges need
					// the end strictly after the start, so equal times are rejected too.
					if (isWholeday) {// 选择了全天事件
						if (OperateDate.getInstance(
								MobileCalendarAddTaskActivity.this).TimeIsError(
								startDate, endDate)) {
							arg0.setEnabled(true);
							IMToast.getInstance(context).showToast(
									R.string.end_start_hint);
							return;
						}
					} else {
						if (!endDate.after(startDate)) {
							arg0.setEnabled(true);
							IMToast.getInstance(context).showToast(
									R.string.end_start_hint);
							return;
						}
					}
					RadioGroup addProperty = (RadioGroup) findViewById(R.id.addTaskPropertity);

					// The checked button's label text is turned into a property id, so the labels
					// must match what getPropertityId expects.
					RadioButton r = (RadioButton) addProperty
							.findViewById(addProperty.getCheckedRadioButtonId());
					int wholeDay = 0;
					if (isWholeday) {
						wholeDay = 1;
					}
					int proId = OperateDate.getInstance(
							MobileCalendarAddTaskActivity.this)
							.getPropertityId(r.getText().toString());
					// Times go out as epoch milliseconds and whole-day as 1 or 0, together with
					// the "arrange" type and event status "0".
					dto = new CalendarEventDTO(content.getText().toString(),
							startDate.getTime(),endDate.getTime(), wholeDay, proId,
							userId, "arrange");
					dto.setName(CommonUtils.getInstance(
							MobileCalendarAddTaskActivity.this)
							.getShareUtils().getString("userName"));
					dto.setEventStatus("0");
					loadDialog = new LoadingDialog(
							MobileCalendarAddTaskActivity.this);
					loadDialog.show();
					// InsertDto returns before the request finishes, so the button is enabled
					// again at once; handler also enables it and closes the loading dialog when
					// the result arrives.
					InsertDto();
					arg0.setEnabled(true);
				}
			}
		});
		app_back_lin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back leaves without saving anything.
				if (getWindow().peekDecorView() != null
						&& getWindow().peekDecorView().getWindowToken() != null) {
					Input.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}
		});
	}

	/**
	 * Any non-empty id from the server counts as success: it is stored on dto and message 1 is
	 * sent. An empty or null reply, or an error, sends 0. The class-name tag lets onDestroy cancel
	 * the request.
	 */
	private void InsertDto() {
		OperateDate.getInstance(this).insertAct(dto,
				new SuccessAction<String>() {

					@Override
					public void doSuccessAction(String object) {
						if (object != null && !object.equals("")
								&& object.length() > 0) {
							Log.i("linmo", "add task id:" + object);
							dto.setId(object);
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					}

					@Override
					public void doErrorAction(String message) {
						handler.sendEmptyMessage(0);
					}
				}, MobileCalendarAddTaskActivity.class.getName(), false);
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity. The
	 * insert callbacks post here so that dialog, toast and finish calls happen on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every result, so the dialog is closed and the button enabled again whether
			// or not the insert worked.
			head_right_tv.setEnabled(true);
			loadDialog.dismiss();
			switch (msg.what) {
			case 1:
				// Listeners for Const.ACTION_INSERT must read the dto under this exact key,
				// "caleendareventdto".
				Intent _service_intent = new Intent(Const.ACTION_INSERT);
				_service_intent.putExtra("caleendareventdto", dto);
				sendBroadcast(_service_intent);
				IMToast.getInstance(context).showToast(R.string.add_promote_suc);
				finish();
				break;
			case 0:
				// Every failure, including an empty id from the server, shows the same
				// no-connection message.
				IMToast.getInstance(context).showToast(
						R.string.audio_no_internet_connect);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registered for the whole life of the activity, so a date chosen in the chooser updates this
	 * screen while it is still in the back stack.
	 */
	@SuppressWarnings("deprecation")
	class ChooseDateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (Const.ACTION_CHOOSEDATE.equals(arg1.getAction())) {
				// Overwrites the dates the complete button validates and sends, so the last
				// broadcast wins.
				startDate = (Date) arg1.getSerializableExtra("startdate");
				endDate = (Date) arg1.getSerializableExtra("enddate");
				isWholeday = arg1.getBooleanExtra("iswholeday", false);
				// A whole-day range shows only the date. A timed range prints the hour as is and
				// passes the minutes through NumberHelper.LeftPad_Tow_Zero.
				if (isWholeday) {
					startHour.setText((startDate.getYear() + 1900) + "年"
							+ (startDate.getMonth() + 1) + "月"
							+ (startDate.getDate() + 0) + "日 ");
				} else {
					startHour.setText((startDate.getYear() + 1900)
							+ "年"
							+ (startDate.getMonth() + 1)
							+ "月"
							+ (startDate.getDate() + 0)
							+ "日 "
							+ startDate.getHours()
							+ ":"
							+ NumberHelper.LeftPad_Tow_Zero(startDate
									.getMinutes()));
				}
				// The end label follows the same rule, using endDate's own day, so a range that
				// crosses midnight shows the later date.
				if (isWholeday) {
					endHour.setText((endDate.getYear() + 1900) + "年"
							+ (endDate.getMonth() + 1) + "月"
							+ (endDate.getDate() + 0) + "日 ");
				} else if (endDate.getDate() != startDate.getDate()) {
					endHour.setText((endDate.getYear() + 1900) + "年"
							+ (endDate.getMonth() + 1) + "月"
							+ (endDate.getDate() + 0) + "日 "
							+ endDate.getHours() + ":"
							+ NumberHelper.LeftPad_Tow_Zero(endDate.getMinutes()));
				} else {
					endHour.setText((endDate.getYear() + 1900) + "年"
							+ (endDate.getMonth() + 1) + "月"
							+ (endDate.getDate() + 0) + "日 "
							+ endDate.getHours() + ":"
							+ NumberHelper.LeftPad_Tow_Zero(endDate.getMinutes()));
				}
			}
		}
	}
}
