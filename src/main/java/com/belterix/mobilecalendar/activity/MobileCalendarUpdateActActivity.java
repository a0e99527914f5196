/*
 * Lets the user edit an existing calendar event that arrives in the launching intent, then submits
 * the changed event and announces the result by broadcast. onCreate reads the event, its list
 * index and an optional key, fills the form through setView, and registers a receiver that takes
 * new dates from the date-chooser screen. The confirm button checks the form, builds a new
 * CalendarEventDTO in the shared dto field and calls updateAct. The update callback posts a
 * message code to handler, which closes the loading dialog and, on success, broadcasts both the
 * old and the new event and finishes.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.mobilecalendar.SuccessAction;
import com.belterix.mobilecalendar.biz.CalendarEventDTO;
import com.belterix.mobilecalendar.biz.CalendarNameDTO;
import com.belterix.mobilecalendar.biz.Const;
import com.belterix.mobilecalendar.biz.NumberHelper;
import com.belterix.mobilecalendar.biz.OperateDate;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.WindowsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MobileCalendarUpdateActActivity extends BaseActivity {
	private LinearLayout app_back_lin;
	private TextView app_title_titleName, app_back_title,head_right_tv, startHour , endHour ,content_length;
	private LinearLayout linear_choose_addtype;
	private ChooseDateReceiver receiver;
	/**
	 * The dates shown in the form; they start as the event's own and are replaced each time
	 * ChooseDateReceiver gets a pick, and these are the values sent in the update.
	 */
	private Date startDate,endDate;
	private boolean isWholeday = false;
	private int isChooseData = 0;
	private InputMethodManager Input;
	private CharSequence temp;
	private LoadingDialog loadDialog;
	/**
	 * Position of the event in the caller's list, echoed back unchanged in the success broadcast.
	 */
	private int index;
	private CalendarEventDTO olddto,dto;
	/**
	 * Keep the event's pre-edit dates even after the user picks new ones, so the success broadcast
	 * can carry both the old and the new range.
	 */
	private Date bundleStart,bundleEnd;
	/**
	 * Holds the calendar type's id, not its display name; it is an empty string when no types
	 * exist.
	 */
	private String  calendarText;
	/**
	 * Optional; it is added to the success broadcast only when it is non-null.
	 */
	private String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_schedule_add_act_layout);
		// getExtras() must be non-null and must carry a serialized event, because olddto is
		// dereferenced straight away.
		index = this.getIntent().getExtras().getInt("index");
		olddto = (CalendarEventDTO) this.getIntent().getExtras().getSerializable("calendareventdto");
		key = this.getIntent().getExtras().getString("key");
		bundleStart = olddto.getStart();
		bundleEnd = olddto.getEnd();
		if(1 == olddto.getWholeDay()){
			isWholeday = true;
		}
		
		// setView reads olddto and isWholeday, so both must be set before this call.
		setView();
		receiver = new ChooseDateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Const.ACTION_CHOOSEDATE);
		// Registered here and unregistered in onDestroy; the pair must stay matched, or
		// unregisterReceiver throws.
		this.registerReceiver(receiver, filter);
		// Input is assigned after setView, but only click handlers use it, and they run later.
		Input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	public void setView() {
		app_back_lin = (LinearLayout) this.findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) this.findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.calendar_title_updateact);
		app_back_title = (TextView) this.findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel);
		head_right_tv = (TextView) this.findViewById(R.id.headview_right_text);
		head_right_tv.setClickable(true);
		head_right_tv.setText(R.string.task_list_complete);
		content_length = (TextView)findViewById(R.id.contentlength);
		linear_choose_addtype = (LinearLayout) findViewById(R.id.linear_choose_addtype);
		startHour = (TextView) findViewById(R.id.addStartActHour) ;  
		endHour = (TextView) findViewById(R.id.addEndActHour) ;
		
		startDate = olddto.getStart();
		endDate = olddto.getEnd();
		// 如果时全天，则只显示日期
		if(olddto.getWholeDay() == 1){
			// Date.getYear() counts from 1900 and getMonth() from 0, hence the offsets; for
			// example a getMonth() of 0 prints as 1月.
			startHour.setText((startDate.getYear()+1900) + "年" + (startDate.getMonth()+1) + "月" + startDate.getDate() + "日 ");
			endHour.setText((endDate.getYear()+1900) + "年" + (endDate.getMonth()+1) + "月" + endDate.getDate() + "日 ");
		}else{
			startHour.setText((startDate.getYear()+1900) + "年" + (startDate.getMonth()+1) + "月" + startDate.getDate() + "日 " + startDate.getHours() + ":" + NumberHelper.LeftPad_Tow_Zero(startDate.getMinutes()));
			endHour.setText((endDate.getYear()+1900) + "年" + (endDate.getMonth()+1) + "月" + endDate.getDate() + "日 " + endDate.getHours() + ":" + NumberHelper.LeftPad_Tow_Zero(endDate.getMinutes()));
		}
		LinearLayout choosedate = (LinearLayout) findViewById(R.id.calendar_add_act_choose_date) ;
		//日期选择
		choosedate.setClickable(true);
		// The chooser screen reports back through an ACTION_CHOOSEDATE broadcast, not an activity
		// result, so ChooseDateReceiver must be registered before the user taps here.
		choosedate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isChooseData = 1;
				Intent intent = new Intent(MobileCalendarUpdateActActivity.this,MobileCalendarChooseDateActivity.class);
				intent.putExtra("startdate", startDate);
				intent.putExtra("enddate", endDate);
				intent.putExtra("isWholeday", isWholeday);
				MobileCalendarUpdateActActivity.this.startActivity(intent);
			}
		});
		final EditText content = (EditText)findViewById(R.id.addActContent);
 
		content.setText(olddto.getTitle());
		//显示当前字数
		content_length.setText(content.length()+"/400");
		//字数进行监听
		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// temp holds the text from onTextChanged, which fires first, so it is current
				// here. For example, 401 characters show "401/400" and a toast, but the text is
				// not cut; the confirm button then rejects it.
				content_length.setText(temp.length() + "/400");
				if(temp.length()>400&&s.length()>400){
					IMToast.getInstance(context).showToast("内容字数不得超过400字");
				}
			}
		});

		//隐私opt 
		final RadioGroup addSecrity = (RadioGroup)findViewById(R.id.addActSecrity);
		// The button is matched by its localized label text; if neither label matches, the group
		// keeps its layout default.
		if(getResources().getString(R.string.add_private).equals(olddto.getPrivacyCn())){
			
			RadioButton rb = (RadioButton) addSecrity.findViewById(R.id.addPrivate);
			rb.setChecked(true);
		}else if(getResources().getString(R.string.add_leader).equals(olddto.getPrivacyCn())){
			RadioButton rb = (RadioButton) addSecrity.findViewById(R.id.addLeader);
			rb.setChecked(true);
		}
		
		ArrayList<String> spinners = OperateDate.getInstance(this).getPersonalCalendarList();
		int pos = 0;
		// The last matching name wins, and with no match pos stays 0, which selects the first
		// calendar.
		for (int i = 0; i < spinners.size(); i++) {
			if(spinners.get(i).equals(olddto.getCalendarName())){
				pos = i;
			}
		}
		final List<CalendarNameDTO> calendars = OperateDate.getInstance(context).getCalendarTypeList(); 
		if(calendars != null && calendars.size() > 0){
			linear_choose_addtype.setVisibility(View.VISIBLE);
			Spinner calendar = (Spinner)findViewById(R.id.addActCalendar);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.calendar_spinner_text,spinners); 
			adapter.setDropDownViewResource(R.layout.calendar_spinner_list);  
			calendar.setAdapter(adapter);
			

			calendar.setSelection(pos);
			// The first type's id is the default; the listener then maps the selected position
			// into calendars at the same index it has in spinners.
			calendarText = calendars.get(0).getId(); 
			calendar.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					calendarText = calendars.get(position).getId();
				}


				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					calendarText = calendars.get(0).getId();
				}
			});
		}else{
			calendarText = "";
			linear_choose_addtype.setVisibility(View.GONE);
		}

		//确认按钮
		head_right_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot send a second update; each early return
				// below, and handler, enable it again.
				v.setEnabled(false);
				WindowsUtils.HideInputManager(MobileCalendarUpdateActActivity.this);
				if (MobileCalendarUpdateActActivity.this.getWindow().peekDecorView() != null &&
						MobileCalendarUpdateActActivity.this.getWindow().peekDecorView().getWindowToken() != null) {
					Input.hideSoftInputFromWindow(MobileCalendarUpdateActActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if("".equals(content.getText().toString())){
					v.setEnabled(true);
					IMToast.getInstance(context).showToast(R.string.content_null_hint);
					return;
				}else if(content.getText().toString().length()>400){
					v.setEnabled(true);
					IMToast.getInstance(context).showToast("请将内容字数控制在400字之内");
					return;
				}
				//有时间限制时，结束时间必须大于开始时间
				if(isWholeday){
					// A whole-day range is checked by TimeIsError instead of the exact-time
					// comparison below.
					if(OperateDate.getInstance(MobileCalendarUpdateActActivity.this).TimeIsError(startDate,endDate)){
						v.setEnabled(true);
						IMToast.getInstance(context).showToast(R.string.end_start_hint);
						return ;
					}
				}else{
					// Timed events need the end strictly after the start, so an end equal to the
					// start is rejected.
					if(!endDate.after(startDate)){
						v.setEnabled(true);
						IMToast.getInstance(context).showToast(R.string.end_start_hint);
						return;
					}
				}
				RadioButton secrity = (RadioButton)addSecrity.findViewById(addSecrity.getCheckedRadioButtonId());
				// The privacy id is looked up from the label text of the checked button.
				int seId = OperateDate.getInstance(MobileCalendarUpdateActActivity.this).getSecrityId(secrity.getText().toString());
				
				
				dto = new CalendarEventDTO();
				// Id, event id, type and creator come from the original event, so the update targets the
				// same event. Every other field is rebuilt from the form.
				dto.setId(olddto.getId());
				dto.setEventId(olddto.getEventId());
				dto.setEventType(olddto.getEventType());
				dto.setName(olddto.getName());
				dto.setTitle(content.getText().toString());
				dto.setPrivacy(seId);
				dto.setCalendarNameId(calendarText);  //传的是id

				// The boolean is stored as 1 for whole-day and 0 otherwise, the same scheme
				// getWholeDay is read with in onCreate.
				int isWhole = 0;
				if(isWholeday){
					isWhole =1;
				}
				dto.setWholeDay(isWhole);
				
				// Start and end are passed as millisecond values.
				dto.setStart(startDate.getTime());
				dto.setEnd(endDate.getTime());
				// The dialog stays up until handler dismisses it, whatever code arrives.
				loadDialog = new LoadingDialog(MobileCalendarUpdateActActivity.this);
				loadDialog.show();
				updateAct();
			}
		});
		//后退按钮
		app_back_lin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//退出时隐藏软键盘
				if (MobileCalendarUpdateActActivity.this.getWindow().peekDecorView() != null &&
						MobileCalendarUpdateActActivity.this.getWindow().peekDecorView().getWindowToken() != null) {
					Input.hideSoftInputFromWindow(MobileCalendarUpdateActActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Leaves without sending any update broadcast, so the event stays unchanged.
				finish();
			}
		});
	}
	/**
	 * Created with the activity on the main thread, so the codes posted by the update callback are
	 * handled there: 13 means success, and 6 means failure or no connection.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The button is enabled again and the dialog closed for every code, including ones no
			// case handles.
			head_right_tv.setEnabled(true);
			loadDialog.dismiss();
			switch (msg.what) {
			case 6:
				IMToast.getInstance(context).showToast(R.string.audio_no_internet_connect);
				break;
			case 13:
				Intent intent = new Intent(Const.ACTION_UPDATE);
				intent.putExtra("index", index);
				// bundleStart and bundleEnd still hold the pre-edit dates, while dto carries the
				// new ones.
				intent.putExtra("startdate", bundleStart);
				intent.putExtra("enddate", bundleEnd);
				intent.putExtra("olddto", olddto);
				if(key != null){
					intent.putExtra("key", key);
				}
				// Receivers must read the new event under this exact extra name.
				intent.putExtra("caleendareventdto", dto);
				MobileCalendarUpdateActActivity.this.sendBroadcast(intent);
				IMToast.getInstance(context).showToast(R.string.update_promote_suc);
				finish();
				break;
			}
		};
	};
	


	/**
	 * Applies the range picked on the chooser screen to the form state and labels; the new values
	 * are used the next time confirm is tapped.
	 */
	class ChooseDateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Const.ACTION_CHOOSEDATE.equals(intent.getAction())){
				startDate = (Date) intent.getSerializableExtra("startdate");
				endDate = (Date) intent.getSerializableExtra("enddate");
				// Defaults to false when the extra is absent, so a reply without it is treated as
				// a timed event.
				isWholeday = intent.getBooleanExtra("iswholeday", false);
				if(isWholeday){
					startHour.setText((startDate.getYear()+1900) + "年" + (startDate.getMonth()+1) + "月" + startDate.getDate() + "日 ");
				}else{
					startHour.setText((startDate.getYear()+1900) + "年" + (startDate.getMonth()+1) + "月" + startDate.getDate() + "日 " + startDate.getHours() + ":" + NumberHelper.LeftPad_Tow_Zero(startDate.getMinutes()));
				}
				if(isWholeday){
					endHour.setText((endDate.getYear()+1900) + "年" + (endDate.getMonth()+1) + "月" + endDate.getDate() + "日 ");
				}else if(endDate.getDate()!=startDate.getDate()){
					endHour.setText((endDate.getYear()+1900) + "年" + (endDate.getMonth()+1) + "月" + endDate.getDate() + "日 " + endDate.getHours() + ":" + NumberHelper.LeftPad_Tow_Zero(endDate.getMinutes()));
				}else{
					endHour.setText((endDate.getYear()+1900) + "年" + (endDate.getMonth()+1) + "月" + endDate.getDate() + "日 " + endDate.getHours() + ":" + NumberHelper.LeftPad_Tow_Zero(endDate.getMinutes()));
				}
			}
		}
	}
	/**
	 * The callbacks only post a code to handler, which does all UI work: a true result sends 13,
	 * while a false result or an error sends 6.
	 */
	private void updateAct(){
			
			OperateDate.getInstance(this).updateTask(dto,new SuccessAction<Boolean>(){
				@Override
				public void doSuccessAction(Boolean obj) {
					handler.sendEmptyMessage(obj ? 13 : 6);
				}
				@Override
				public void doErrorAction(Boolean obj) {
					handler.sendEmptyMessage(6);
				}
			},MobileCalendarUpdateActActivity.class.getName(),true);
		}
	
}
