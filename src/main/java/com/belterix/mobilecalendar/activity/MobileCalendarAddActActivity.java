/*
 * Runs the screen for adding a new calendar activity: it seeds start and end times from the
 * passed-in day, lets the user type up to 400 characters of content, pick a calendar type and
 * visibility, and saves through OperateDate. A separate date-chooser screen sends its picks back
 * by broadcast, which ChooseDateReceiver copies into startDate, endDate and isWholeday. The save
 * button validates, builds a CalendarEventDTO and calls InsertDto. InsertDto and the handler share
 * btnflag so only one insert runs at a time, and the handler either broadcasts the saved event and
 * closes the screen or re-arms the button.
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
import android.widget.AdapterView;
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
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.LogManager;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WindowsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日程----新增活动页面
 *
 */
public class MobileCalendarAddActActivity extends BaseActivity {

    private LoadingDialog loadDialog;
    /**
     * Event built at save time; kept as a field so the success path can set its server id and
     * broadcast it.
     */
    private CalendarEventDTO dto;
    private String userId;
    /**
     * Start and end of the event; setView seeds them and the date-chooser broadcast replaces them.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Set only by the date-chooser broadcast; when true, saving uses OperateDate.TimeIsError
     * instead of a strict end-after-start check.
     */
    private boolean isWholeday = false;
    private TextView startHour;
    private TextView endHour;
    private ChooseDateReceiver receiver;
    /**
     * Day the activity is created for, parsed from the "mydate" extra; setView builds the default
     * times from it.
     */
    private Date mydate;
    /**
     * Id of the selected calendar type sent with the event; stays null when the type list is null,
     * but saving is blocked in that case.
     */
    private String calendarText;
    private LinearLayout app_back_lin;
    private TextView app_back_title;
    private TextView app_title_titleName;
    private TextView head_right_tv;
    private TextView content_length;
    private LinearLayout linear_choose_addtype;
    private InputMethodManager Input;
    /**
     * Latest text from onTextChanged, read later in afterTextChanged for the counter.
     */
    private CharSequence temp; // 用于限制输入的字数,监听文本字数变化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityManagerUtil.addActivity(this);
        setContentView(R.layout.calendar_schedule_add_act_layout);
        // Parsed before setView because setView builds startDate and endDate from mydate.
        mydate = OperateDate.getInstance(this).formatString(this.getIntent().getExtras().getString("mydate"));
        userId = CommonUtils.getInstance(this).getShareUtils().getString("userId","0");
        setView();
        //注册广播
        receiver = new ChooseDateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Const.ACTION_CHOOSEDATE);
        // Registered after setView so the receiver's TextViews already exist; onDestroy
        // unregisters it.
        registerReceiver(receiver, filter);

        Input = (InputMethodManager) getSystemService(MobileCalendarAddActActivity.this.INPUT_METHOD_SERVICE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending network requests tagged with this class name, the same tag InsertDto
        // passes to insertAct.
        VolleyUtils.getInstance().cancelPendingRequests(MobileCalendarAddActActivity.class.getName());
        unregisterReceiver(receiver);
    }

    public void setView() {
        app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
        app_back_lin.setClickable(true);
        app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
        app_title_titleName.setText(R.string.calendar_title_addact);
        app_back_title = (TextView) findViewById(R.id.headview_back_text);
        app_back_title.setText(R.string.cancel);
        head_right_tv = (TextView) findViewById(R.id.headview_right_text);
        head_right_tv.setClickable(true);
        head_right_tv.setText(R.string.task_list_complete);
        content_length = (TextView) findViewById(R.id.contentlength);
        // Counter starts at zero to match the emptied content field just below.
        content_length.setText("0/400");

        linear_choose_addtype = (LinearLayout) findViewById(R.id.linear_choose_addtype);

        final EditText content = (EditText) findViewById(R.id.addActContent);
        content.setText("");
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
                // Updates the counter on every edit; a toast appears once the text passes 400
                // characters, but typing is not blocked, so the save check enforces the limit.
                content_length.setText(temp.length() + "/400");
                if (temp.length() > 400) {
                    if (s.length() > 400) {
                        IMToast.getInstance(context).showToast("内容字数不得超过400字");
                    }
                }
            }
        });

        startHour = (TextView) findViewById(R.id.addStartActHour);
        endHour = (TextView) findViewById(R.id.addEndActHour);

        LinearLayout choosedate = (LinearLayout) findViewById(R.id.calendar_add_act_choose_date);

        Calendar c = Calendar.getInstance();
        // Defaults to the next whole hour, lasting one hour, on mydate's day. Date's field
        // constructor rolls hour 24 or 25 into the next day, so at 23:xx the start becomes the
        // following day at 00:00.
        startDate = new Date(mydate.getYear(), mydate.getMonth(), mydate.getDate(), c.get(Calendar.HOUR_OF_DAY) + 1, 0);
        endDate = new Date(mydate.getYear(), mydate.getMonth(), mydate.getDate(), c.get(Calendar.HOUR_OF_DAY) + 2, 0);
        // Worked example at 22:xx: startDate is 23:00 on mydate and endDate rolls to 00:00 the
        // next day, so the end label uses endDate's own date.
        if (22 == c.get(Calendar.HOUR_OF_DAY)) {
            startHour.setText((mydate.getYear() + 1900) + "年" + (mydate.getMonth() + 1) + "月" + (mydate.getDate()) + "日 " + (c.get(Calendar.HOUR_OF_DAY) + 1) + ":00");
            endHour.setText((endDate.getYear() + 1900) + "年" + (endDate.getMonth() + 1) + "月" + (endDate.getDate()) + "日 " + "00:00");
        } else if (23 == c.get(Calendar.HOUR_OF_DAY)) {
            // At 23:xx both times have rolled over, so both labels take their date from the Date
            // objects rather than from mydate.
            startHour.setText((startDate.getYear() + 1900) + "年" + (startDate.getMonth() + 1) + "月" + (startDate.getDate()) + "日 " + "00:00");
            endHour.setText((endDate.getYear() + 1900) + "年" + (endDate.getMonth() + 1) + "月" + (endDate.getDate()) + "日 " + "01:00");
        } else {
            startHour.setText((mydate.getYear() + 1900) + "年" + (mydate.getMonth() + 1) + "月" + (mydate.getDate()) + "日 " + (c.get(Calendar.HOUR_OF_DAY) + 1) + ":00");
            endHour.setText((mydate.getYear() + 1900) + "年" + (mydate.getMonth() + 1) + "月" + (mydate.getDate()) + "日 " + (c.get(Calendar.HOUR_OF_DAY) + 2) + ":00");
        }

        choosedate.setClickable(true);
        choosedate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileCalendarAddActActivity.this, MobileCalendarChooseDateActivity.class);
                // Passes the current times and whole-day flag to the chooser; results come back
                // through ChooseDateReceiver, not as an activity result.
                intent.putExtra("startdate", startDate);
                intent.putExtra("enddate", endDate);
                intent.putExtra("isWholeday", isWholeday);
                startActivity(intent);
            }
        });

        final Spinner calendar = (Spinner) findViewById(R.id.addActCalendar);
        // A null type list hides the calendar chooser. Saving then shows a no-connection toast and
        // stops, so calendarText is never used.
        if (OperateDate.getInstance(context).getCalendarTypeList() == null) {
            linear_choose_addtype.setVisibility(View.GONE);

        } else if (OperateDate.getInstance(context).getCalendarTypeList() != null && OperateDate.getInstance(context).getCalendarTypeList().size() == 0) {
            // An empty list is allowed; the event is saved with an empty calendar id.
            calendarText = "";
            linear_choose_addtype.setVisibility(View.GONE);
        } else {
            linear_choose_addtype.setVisibility(View.VISIBLE);
            // 日程名称列表用于填充下拉列表
            ArrayList<String> spinners = OperateDate.getInstance(this).getPersonalCalendarList();
            // 日程分类列表用于取得所选分类的id
            final List<CalendarNameDTO> calendars = OperateDate.getInstance(context).getCalendarTypeList();
            // The spinner shows names from getPersonalCalendarList, but positions index into
            // getCalendarTypeList, so both lists must have the same order and length.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.calendar_spinner_text, spinners);
            adapter.setDropDownViewResource(R.layout.calendar_spinner_list);
            calendar.setAdapter(adapter);
            // Preselects the first type, matching the spinner's initial selection, so saving
            // without touching the spinner still sends an id.
            calendarText = calendars.get(0).getId();
            LogManager.d("Fenwick", "calendarText  :" + calendarText);
            calendar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    calendarText = calendars.get(position).getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    calendarText = calendars.get(0).getId();
                }
            });
        }


        head_right_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Disabled at once to stop repeated taps; each early return re-enables it, and the
                // handler enables it again when the insert finishes.
                v.setEnabled(false);
                WindowsUtils.HideInputManager(MobileCalendarAddActActivity.this);
                if (getWindow().peekDecorView() != null && getWindow().peekDecorView().getWindowToken() != null) {
                    Input.hideSoftInputFromWindow(MobileCalendarAddActActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (OperateDate.getInstance(context).getCalendarTypeList() == null) {
                    IMToast.getInstance(context).showToast(R.string.audio_no_internet_connect);
                } else {
                    // An insert is already in flight, so this tap does nothing.
                    if (btnflag != 0) {
                        v.setEnabled(true);
                        return;
                    }
                    if ("".equals(content.getText().toString())) {
                        v.setEnabled(true);
                        IMToast.getInstance(context).showToast(R.string.content_null_hint);
                        return;
                    }

                    if (content.getText().toString().length() > 400) {
                        v.setEnabled(true);
                        IMToast.getInstance(context).showToast("请将内容字数控制在400字之内");
                        return;
                    }
                    //检查结束时间是否大于开始时间
                    //如果全天，只需检查结束日期是否大于等于开始日期。如果不是全天，结束时间必须大于开始时间
                    if (isWholeday) {
                        // For whole-day events the check is delegated to TimeIsError; otherwise,
                        // as below, equal start and end times are rejected.
                        if (OperateDate.getInstance(MobileCalendarAddActActivity.this).TimeIsError(startDate, endDate)) {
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
                    RadioGroup addSecrity = (RadioGroup) findViewById(R.id.addActSecrity);
                    // Reads the label of the checked visibility radio button; getSecrityId maps
                    // that label text to the id sent to the server.
                    RadioButton secrity = (RadioButton) addSecrity.findViewById(addSecrity.getCheckedRadioButtonId());
                    int wholeDay = 0;
                    if (isWholeday) {
                        wholeDay = 1;
                    }
                    int seId = OperateDate.getInstance(MobileCalendarAddActActivity.this).getSecrityId(secrity.getText().toString());
                    LogManager.d("Fenwick", "calendarText 最后 :" + calendarText);
                    // Times are sent as epoch milliseconds and the whole-day flag as 0 or 1.
                    dto = new CalendarEventDTO(content.getText().toString(), startDate.getTime(), endDate.getTime(), wholeDay, seId, calendarText, userId, "active");
                    dto.setName(CommonUtils.getInstance(MobileCalendarAddActActivity.this).getShareUtils().getString("userName"));
                    // The dialog stays open until the handler dismisses it on success or failure.
                    loadDialog = new LoadingDialog(MobileCalendarAddActActivity.this);
                    loadDialog.show();

                    InsertDto();
                }
                // Re-enables the button even while the insert runs; btnflag is what blocks a
                // second insert.
                v.setEnabled(true);
            }
        });
        app_back_lin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard only when the window is attached and has a token, then
                // leaves the screen without saving.
                if (getWindow().peekDecorView() != null && getWindow().peekDecorView().getWindowToken() != null) {
                    Input.hideSoftInputFromWindow(MobileCalendarAddActActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        });

    }

    private void InsertDto() {
        // Sets btnflag to 1 before the request; it is cleared only in the handler's failure
        // branch, because success closes the screen.
        if (btnflag == 0) {
            btnflag = 1;
            // Both callbacks report back through the handler, so all UI changes happen on the
            // thread that created it. The class-name tag lets onDestroy cancel this request.
            OperateDate.getInstance(this).insertAct(dto, new SuccessAction<String>() {
                @Override
                public void doSuccessAction(String id) {
                    // Success is accepted only with a non-empty id, which is stored on dto before
                    // the event is broadcast.
                    if (id != null && !id.equals("") && id.length() > 0) {
                        dto.setId(id);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void doErrorAction(String obj) {
                    handler.sendEmptyMessage(0);
                }
            }, MobileCalendarAddActActivity.class.getName(), true);
        } else {
            // Reached when an insert is already running; the handler's failure branch then clears
            // btnflag and dismisses the dialog.
            handler.sendEmptyMessage(0);
        }

    }

    //选择时间后更新界面显示
    class ChooseDateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Const.ACTION_CHOOSEDATE.equals(intent.getAction())) {
                // Replaces the working times with the chooser's values. The next save validates
                // and sends these.
                startDate = (Date) intent.getSerializableExtra("startdate");
                endDate = (Date) intent.getSerializableExtra("enddate");
                isWholeday = intent.getBooleanExtra("iswholeday", false);
                // Whole-day events show only the date, with no hour or minutes.
                if (isWholeday) {
                    startHour.setText((startDate.getYear() + 1900) + "年" + (startDate.getMonth() + 1) + "月" + (startDate.getDate()) + "日 ");
                } else {
                    startHour.setText((startDate.getYear() + 1900) + "年" + (startDate.getMonth() + 1) + "月" + (startDate.getDate()) + "日 " + (startDate.getHours()) + ":"
                            + NumberHelper.LeftPad_Tow_Zero(startDate.getMinutes()));
                }
                if (isWholeday) {
                    endHour.setText((endDate.getYear() + 1900) + "年" + (endDate.getMonth() + 1) + "月" + (endDate.getDate()) + "日 ");
                } else {
                    // Either branch shows the end as full date, hour and minutes, with minutes
                    // passed through NumberHelper.LeftPad_Tow_Zero.
                    if (endDate.getDate() != startDate.getDate()) {
                        endHour.setText((endDate.getYear() + 1900) + "年" + (endDate.getMonth() + 1) + "月" + (endDate.getDate()) + "日 " + (endDate.getHours()) + ":"
                                + NumberHelper.LeftPad_Tow_Zero(endDate.getMinutes()));
                    } else {
                        endHour.setText((endDate.getYear() + 1900) + "年" + (endDate.getMonth() + 1) + "月" + (endDate.getDate()) + "日 " + (endDate.getHours()) + ":"
                                + NumberHelper.LeftPad_Tow_Zero(endDate.getMinutes()));
                    }
                }
            }
        }
    }

    /**
     * 0 when idle, 1 while an insert request is pending.
     */
    private int btnflag = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Re-enables the save button however the request ended.
            head_right_tv.setEnabled(true);
            switch (msg.what) {
                case 1:
                    loadDialog.dismiss();

                    // Broadcasts the saved event, id included, under Const.ACTION_INSERT before
                    // the screen closes.
                    Intent intent = new Intent(Const.ACTION_INSERT);
                    intent.putExtra("caleendareventdto", dto);
                    sendBroadcast(intent);

                    IMToast.getInstance(context).showToast(R.string.add_promote_suc);
                    finish();
                    break;
                case 0:
                    IMToast.getInstance(context).showToast(R.string.audio_no_internet_connect);
                    loadDialog.dismiss();
                    // Clears the in-flight flag so the user can tap save again after a failure.
                    btnflag = 0;
                    break;
                default:
                    break;
            }
        }
    };

}
