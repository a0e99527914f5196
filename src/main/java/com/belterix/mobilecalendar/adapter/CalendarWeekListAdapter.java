/*
 * Shows one day's calendar events as list rows and opens a detail dialog for a tapped row. setList
 * narrows the week screen's shared static alllist to the events that opd.isTheDayDto matches for
 * the chosen day, and getView renders those rows. The row's detail icon calls show, which picks an
 * activity or a task layout by comparing the event type with string resources. From the dialog the
 * user can open an edit screen, which gets the row index and the event, or, for tasks, mark the
 * task completed through OperateDate, which updates the row and signals the owner through the
 * handler. The context must be an Activity, because show casts it to one.
 */
package com.belterix.mobilecalendar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.mobilecalendar.SuccessAction;
import com.belterix.mobilecalendar.activity.MobileCalendarUpdateActActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarUpdateTaskActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarWeekActivity;
import com.belterix.mobilecalendar.activity.MoblieCalendarListActivity;
import com.belterix.mobilecalendar.biz.CalendarEventDTO;
import com.belterix.mobilecalendar.biz.OperateDate;
import com.belterix.util.CollectionUtil;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarWeekListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Events for the currently shown day, rebuilt by setList; every other method indexes it by row
	 * position.
	 */
	private List<CalendarEventDTO> list;
	public OperateDate opd;
	public int selectIndex = -1;
	/**
	 * Holds the most recently created detail dialog; each call to show replaces it.
	 */
	public Dialog detailView;
	/**
	 * Receives an empty message with what = 3 after a task is successfully completed.
	 */
	private Handler handler;

	public CalendarWeekListAdapter(Context context, Handler handler) {
		this.context = context;
		opd = OperateDate.getInstance(context);
		list = new ArrayList<CalendarEventDTO>();
		this.handler = handler;
	}

	/**
	 * Refills the list with the events from MobileCalendarWeekActivity.alllist that fall on cal,
	 * in alllist's order; when alllist is null or empty the adapter ends up with no rows. Clearing
	 * first means calling this twice for the same day does not duplicate rows.
	 */
	public void setList(Calendar cal) {

		CollectionUtil.clear(list);

		if (MobileCalendarWeekActivity.alllist != null
				&& MobileCalendarWeekActivity.alllist.size() > 0) {
			for (CalendarEventDTO dto : MobileCalendarWeekActivity.alllist) {
				if (opd.isTheDayDto(dto, cal)) {
					list.add(dto);
				}
			}
		}

		// Runs after both the clear and the filtering, so the view never keeps the previous day's
		// rows.
		notifyDataSetChanged();
	}

	/**
	 * Returns the event at a row position; an index outside 0..getCount()-1 throws from the list.
	 */
	public CalendarEventDTO getAdapterSelectDTO(int index) {

		return list.get(index);

	}

	/**
	 * Sets the task's status string to "1"; showTaskView treats any nonzero status as completed
	 * and hides its buttons. The DTO is written back at the same index and the rows are redrawn.
	 */
	public void complete(CalendarEventDTO dto, int index) {
		dto.setEventStatus("1");
		list.set(index, dto);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever setList refills the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call instead of reusing convertView, so every field below
		// is set from scratch and nothing from an earlier row carries over.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.calendar_week_schedule_list_item_layout, null);
		TextView startTime = (TextView) convertView
				.findViewById(R.id.calendar_week_start_time);

		TextView content = (TextView) convertView
				.findViewById(R.id.calendar_week_content);
		RelativeLayout re = (RelativeLayout) convertView
				.findViewById(R.id.calendar_week_list_item_re);
		ImageView detail = (ImageView) convertView
				.findViewById(R.id.calendar_week_go_detail);

		CalendarEventDTO dto = list.get(position);

		// Selected events get the highlighted background, and all others are drawn plain white.
		if (dto.isSelect()) {
			re.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
		} else {
			re.setBackgroundColor(Color.WHITE);
		}

		// Whole-day events, where wholeDay equals 1, show a fixed label instead of a start hour;
		// the comparison unboxes wholeDay, so it must be set.
		if (dto.getWholeDay() == 1) {
			startTime.setText("全天 ");
		} else {
			startTime.setVisibility(View.VISIBLE);
			startTime.setText(OperateDate.getInstance(context).formatHour(
					dto.getStart()));

		}

		content.setText(dto.getTitle());

		// Copied into a final local so the click listener can capture this row's position.
		final int index = position;

		detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show(index);

			}
		});

		return convertView;
	}

	/**
	 * Builds and shows the detail dialog for the event at index. A match with the
	 * event_type_active string gives the activity view, and a match with event_type_task gives the
	 * task view.
	 */
	public void show(int index) {
		final CalendarEventDTO dto = list.get(index);
		detailView = new Dialog(context, R.style.dialog);

		int width = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int height = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();
		View view = null;
		String arrange = dto.getEventType();
		if (context.getResources().getString(
				R.string.event_type_active).equals(arrange)) {
			view = showActView(dto, detailView, index);
		} else if (context.getResources().getString(
				R.string.event_type_task).equals(arrange)) {
			view = showTaskView(dto, detailView, index);
		}

		// An event type matching neither resource leaves view null, and the method returns without
		// showing the dialog it just created.
		if (view == null) {
			return;
		}

		detailView.setContentView(view);

		// A tap on any part of the dialog content that a child view does not handle closes the
		// dialog.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				detailView.dismiss();
			}
		});

		detailView.setCancelable(true);
		detailView.show();
	}

	/**
	 * Fills the activity detail layout with the time range, title, creator name, visibility label
	 * and the calendar name looked up from calendarNameId. The edit icon closes the dialog and
	 * starts MobileCalendarUpdateActActivity with the row index under "index" and the event under
	 * "calendareventdto".
	 */
	private View showActView(final CalendarEventDTO dto, final Dialog detail,
			final int index) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.calendar_schdule_act_detail_main_layout, null);
		TextView time = (TextView) view
				.findViewById(R.id.calendar_show_act_time);
		TextView content = (TextView) view
				.findViewById(R.id.calendar_show_act_content);
		TextView creater = (TextView) view
				.findViewById(R.id.calendar_show_act_creater);
		TextView secrity = (TextView) view
				.findViewById(R.id.calendar_show_act_secrity);
		TextView calendar = (TextView) view
				.findViewById(R.id.calendar_show_act_calendar);
		ImageView update = (ImageView) view
				.findViewById(R.id.calendar_detail_act_update);

		// The time text has three shapes. A whole-day event shows the start date and end date
		// joined by a fixed separator. A timed event whose start and end format to different dates
		// shows date and hour at both ends. A timed event within one date shows date and hour at
		// the start but only the hour at the end, so a 9:00 to 10:00 meeting prints its date once.
		if (dto.getWholeDay() == 1) {

			time.setText(OperateDate.getInstance(context).formatDate(
					dto.getStart())
					+ "到"
					+ OperateDate.getInstance(context)
							.formatDate(dto.getEnd()));
		} else {
			// The same-day test compares formatted strings, so it follows whatever precision
			// formatDate prints.
			if (!OperateDate.getInstance(context).formatDate(dto.getStart())
					.equals(OperateDate.getInstance(context).formatDate(
							dto.getEnd()))) {
				time.setText(OperateDate.getInstance(context)
						.formatDateHour(dto.getStart())
						+ "-"
						+ OperateDate.getInstance(context).formatDateHour(
								dto.getEnd()));
			} else {
				time.setText(OperateDate.getInstance(context).formatDateHour(
						dto.getStart())
						+ "-"
						+ OperateDate.getInstance(context).formatHour(
								dto.getEnd()));
			}
		}

		creater.setText(dto.getName());
		content.setText(dto.getTitle());
		secrity.setText(dto.getPrivacyCn());
		calendar.setText(OperateDate.getInstance(context).getCalendarName(
				dto.getCalendarNameId()));

		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				detail.dismiss();

				Intent intent = new Intent(context,
						MobileCalendarUpdateActActivity.class);
				intent.putExtra("index", index);
				intent.putExtra("calendareventdto", dto);
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Fills the task detail layout with the time range, title, creator name and priority label,
	 * and wires its complete and edit icons.
	 */
	private View showTaskView(final CalendarEventDTO dto, final Dialog detail,
			final int index) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.calendar_schdule_task_detail_main_layout, null);

		// A null status counts as 0, meaning not completed; a status that is present must be a
		// decimal integer string, or parseInt throws.
		int arrangeStatu = 0;
		if (dto.getEventStatus() != null) {
			arrangeStatu = Integer.parseInt(dto.getEventStatus());
		}

		TextView time = (TextView) view
				.findViewById(R.id.calendar_show_task_time);
		TextView content = (TextView) view
				.findViewById(R.id.calendar_show_task_content);
		TextView property = (TextView) view
				.findViewById(R.id.calendar_show_task_propertity);
		TextView creater = (TextView) view
				.findViewById(R.id.calendar_show_task_creater);

		ImageView update = (ImageView) view
				.findViewById(R.id.calendar_detail_task_update);
		ImageView complete = (ImageView) view
				.findViewById(R.id.calendar_detail_task_complete);

		if (dto.getWholeDay() == 1) {

			time.setText(OperateDate.getInstance(context).formatDate(
					dto.getStart())
					+ "到"
					+ OperateDate.getInstance(context)
							.formatDate(dto.getEnd()));
		} else {
			if (!OperateDate.getInstance(context).formatDate(dto.getStart())
					.equals(OperateDate.getInstance(context).formatDate(
							dto.getEnd()))) {
				time.setText(OperateDate.getInstance(context)
						.formatDateHour(dto.getStart())
						+ "-"
						+ OperateDate.getInstance(context).formatDateHour(
								dto.getEnd()));
			} else {
				time.setText(OperateDate.getInstance(context).formatDateHour(
						dto.getStart())
						+ "-"
						+ OperateDate.getInstance(context).formatHour(
								dto.getEnd()));
			}
		}

		creater.setText(dto.getName());
		content.setText(dto.getTitle());
		LogManager.e("CalendarWeek", "secrity:" + "   " + dto.getPrivacyCn());
		property.setText(dto.getPriorityCn());

		// Completed tasks can no longer be completed or edited
		if (arrangeStatu == 0) {
			complete.setVisibility(View.VISIBLE);
			update.setVisibility(View.VISIBLE);
		} else {
			complete.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
		}
		// Completion calls OperateDate.complete with the event id. When the result is true, the
		// row is marked completed, a toast is shown, the dialog closes and the handler gets
		// message 3; a false result does nothing. On error a no-connection toast is shown and the
		// dialog closes, leaving the row unchanged.
		complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OperateDate.getInstance(context).complete(dto.getId(),
						new SuccessAction<Boolean>() {

							@Override
							public void doSuccessAction(Boolean flag) {
								if (flag) {
									complete(dto, index);
									IMToast.getInstance(context).showToast(
											"任务已完成");
									detail.dismiss();
									handler.sendEmptyMessage(3);
								}
							}

							@Override
							public void doErrorAction(Boolean flag) {
								IMToast.getInstance(context).showToast(
										R.string.audio_no_internet_connect);
								detail.dismiss();
							}
						}, MoblieCalendarListActivity.class.getName());
			}
		});

		// Works like the activity view's edit icon, but opens MobileCalendarUpdateTaskActivity
		// with the same two extras.
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				detail.dismiss();

				Intent intent = new Intent(context,
						MobileCalendarUpdateTaskActivity.class);
				intent.putExtra("index", index);
				intent.putExtra("calendareventdto", dto);
				context.startActivity(intent);
			}
		});

		return view;
	}
}
