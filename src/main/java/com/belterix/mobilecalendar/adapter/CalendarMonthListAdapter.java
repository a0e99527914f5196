/*
 * Lists one day's calendar events as rows, pads the list to at least ten rows, and opens a detail
 * dialog when a row's detail icon is tapped. The dialog shows an activity or a task layout,
 * depending on the event type. From it the user can open an edit screen or, for an open task, mark
 * it complete through OperateDate; the adapter then updates that row and posts message 3 to the
 * supplied handler. Selection is kept twice, as selectIndex here and as the select flag on each
 * CalendarEventDTO that getView reads for the row background, and setSelect and setList keep the
 * two in step.
 */
package com.belterix.mobilecalendar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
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
import com.belterix.mobilecalendar.activity.MoblieCalendarListActivity;
import com.belterix.mobilecalendar.biz.CalendarEventDTO;
import com.belterix.mobilecalendar.biz.OperateDate;
import com.belterix.util.IMToast;

import java.util.ArrayList;
import java.util.List;

public class CalendarMonthListAdapter extends BaseAdapter {
	private List<CalendarEventDTO> list;
	private Context context;
	/**
	 * Receives message 3 after a task is completed from the detail dialog.
	 */
	private Handler handler;
	/**
	 * Index of the row whose DTO has its select flag set, or -1 for none.
	 */
	private int selectIndex = -1;
	/**
	 * The dialog most recently opened by show; each call replaces it.
	 */
	public Dialog detailView;

	/**
	 * A null list becomes an empty one, so getView takes its "no events" branch.
	 */
	public CalendarMonthListAdapter(List<CalendarEventDTO> list, Context context,
			Handler handler) {
		this.context = context;
		if (list != null) {
			this.list = list;
		} else {

			this.list = new ArrayList<CalendarEventDTO>();
		}
		this.handler = handler;

	}

	public void setList(List<CalendarEventDTO> list) {
		// Clears the select flag on the previously selected DTO and resets selectIndex to -1
		// before the list is swapped, so the old DTO does not keep its highlight.
		if(selectIndex != -1 && this.list != null && this.list.size() > selectIndex){
			this.list.get(selectIndex).setSelect(false);
			selectIndex = -1;
		}
		if (list != null) {
			this.list = list;
		} else {

			this.list = new ArrayList<CalendarEventDTO>();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the row at index, which must lie within the list.
	 */
	public void update(final CalendarEventDTO d,final int index) {
		list.set(index, d);
		this.notifyDataSetChanged();
	}

	/**
	 * Status "1" marks the task done. showTaskView then hides the complete and update buttons,
	 * because only status 0 shows them.
	 */
	public void complete(final CalendarEventDTO dto,final int index) {
		dto.setEventStatus("1");
		list.set(index, dto);
		this.notifyDataSetChanged();
	}

	public void delete(final int index) {
		list.remove(index);
		this.notifyDataSetChanged();
	}

	public void insert(final CalendarEventDTO dto) {
		list.add(dto);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when index is past the list. Otherwise it first clears the previous selection's
	 * flag (when selectIndex is set and still in range). The new DTO then takes isSelect and
	 * becomes selectIndex, even when isSelect is false.
	 */
	public void setSelect(boolean isSelect, int index){
		if(index < list.size()){
			if(selectIndex < list.size()){
				if(selectIndex != -1)
				list.get(selectIndex).setSelect(false);
			}
			list.get(index).setSelect(isSelect);
			selectIndex = index;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// At least ten rows are reported so the list area stays filled; with 3 events, positions 3
		// to 9 are blank TextViews.
		return list.size()>=10?list.size():10;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the event.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no events every row is a blank TextView, and only the second row (position 1)
		// carries the "无事件" message.
		if(list.size() == 0){
			convertView = new TextView(context);
			if(position == 1){
				((TextView) convertView).setText("无事件");
				((TextView) convertView).setTextSize(20);
				((TextView) convertView).setTextColor(Color.BLACK);
				((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}else {
			if(position >= list.size()) {
				convertView = new TextView(context);
			} else {
				// Inflated fresh each time, so the listener and background set below belong to
				// this row alone.
				convertView = LayoutInflater.from(context).inflate(R.layout.calendar_main_listview_item, null);
				TextView startTime = (TextView) convertView.findViewById(R.id.calendar_start_time);
				TextView endTime = (TextView) convertView.findViewById(R.id.calendar_end_time);
				TextView content = (TextView) convertView.findViewById(R.id.calendar_content);
				ImageView detail = (ImageView) convertView.findViewById(R.id.calendar_go_detail);
				RelativeLayout re = (RelativeLayout) convertView.findViewById(R.id.calendar_main_list_item_re);
				final CalendarEventDTO dto = list.get(position);
				// Copied to a final so the click listener opens the dialog for this row.
				final int index = position;
				detail.setBackgroundColor(0);
				// A whole-day event shows "全天" and hides the end time; other events show their
				// start and end as hours.
				if (dto.getWholeDay()==1) {
					startTime.setText("全天");
					endTime.setVisibility(View.GONE);
				} else {
					endTime.setVisibility(View.VISIBLE);
					startTime.setText(OperateDate.getInstance(context).formatHour(dto.getStart()));
					endTime.setText(OperateDate.getInstance(context).formatHour(dto.getEnd()));

				}
				content.setText(dto.getTitle());
				detail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						show(index);
					}
				});
				
				// The background follows the DTO's select flag, which setSelect and setList
				// maintain.
				if(dto.isSelect()){
					re.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
				}else{
					re.setBackgroundColor(Color.WHITE);
				}
			}
		}


		return convertView;
	}
    /**
     * 显示详情
     * @param index 需要显示的数据索引
     */
	public void show(final int index) {
		// Chooses the dialog content by event type: the activity layout when the type equals
		// event_type_active, the task layout when it equals event_type_task. Any other type
		// returns before a dialog is shown.
		final CalendarEventDTO dto = list.get(index);
		detailView = new Dialog(context, R.style.dialog);
		int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		int height = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		View view = null;
		String arrange = dto.getEventType();
		if (context.getResources().getString(R.string.event_type_active).equals(arrange)) {
			view = showActView(dto, detailView, index);
		} else if (context.getResources().getString(R.string.event_type_task).equals(arrange)) {
			view = showTaskView(dto, detailView, index);
		} 
		if (view == null) {
			return;
		}

		detailView.setContentView(view);
		// Tapping anywhere on the content dismisses the dialog.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				detailView.dismiss();
			}
		});
		detailView.setCancelable(true);
		detailView.show();
	}
    /*
     * 显示活动明细
     */
	private View showActView(final CalendarEventDTO dto,
			final Dialog detail,final int index) {
		View view = LayoutInflater.from(context).inflate(R.layout.calendar_schdule_act_detail_main_layout, null);
		TextView time = (TextView) view.findViewById(R.id.calendar_show_act_time);
		TextView content = (TextView) view.findViewById(R.id.calendar_show_act_content);
		TextView creater = (TextView) view.findViewById(R.id.calendar_show_act_creater);
		TextView secrity = (TextView) view.findViewById(R.id.calendar_show_act_secrity);
		TextView calendar = (TextView) view.findViewById(R.id.calendar_show_act_calendar);
		ImageView update = (ImageView) view.findViewById(R.id.calendar_detail_act_update);
		// Time text: whole-day events show the start and end dates joined by "到". Timed events
		// that span days show date and hour at both ends. Same-day timed events show date and hour
		// for the start, then the end hour only.
		int wholeDay = dto.getWholeDay();
		if(wholeDay == 1) {
			time.setText(OperateDate.getInstance(context).formatDate(dto.getStart())
					+ "到" + OperateDate.getInstance(context).formatDate(dto.getEnd()));

		} else {
			if (!OperateDate.getInstance(context).formatDate(dto.getStart()).equals(OperateDate.getInstance(context).formatDate(dto.getEnd()))) {
				time.setText(OperateDate.getInstance(context).formatDateHour(dto.getStart()) + "-"
						+ OperateDate.getInstance(context).formatDateHour(dto.getEnd()));
			}else {
				time.setText(OperateDate.getInstance(context).formatDateHour(dto.getStart()) + "-"
						+ OperateDate.getInstance(context).formatHour(dto.getEnd()));
			}
		}
		content.setText(dto.getTitle());
		creater.setText(dto.getName());
		secrity.setText(dto.getPrivacyCn());
		calendar.setText(OperateDate.getInstance(context).getCalendarName(dto.getCalendarNameId()));
		// Closes the dialog and opens the activity editor, passing the row index and the DTO as
		// the "index" and "calendareventdto" extras.
		update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detail.dismiss();
				Intent intent = new Intent(context, MobileCalendarUpdateActActivity.class);
				intent.putExtra("index", index);
				intent.putExtra("calendareventdto", dto);
				context.startActivity(intent);
			}
		});
		return view;
	}
    /*
     * 显示任务明细
     */
	private View showTaskView(final CalendarEventDTO dto,
			final Dialog detail,final int index) {
		View view = LayoutInflater.from(context).inflate(R.layout.calendar_schdule_task_detail_main_layout, null);
		// A null status counts as 0 (open); any other status string must parse as an integer. Only
		// status 0 shows the complete and update buttons.
		int arrangeStatu = 0;
		if (dto.getEventStatus() != null) {
			arrangeStatu = Integer.parseInt(dto.getEventStatus());
		}
		TextView time = (TextView) view.findViewById(R.id.calendar_show_task_time);
		TextView content = (TextView) view.findViewById(R.id.calendar_show_task_content);
		TextView property = (TextView) view.findViewById(R.id.calendar_show_task_propertity);
		TextView creater = (TextView) view.findViewById(R.id.calendar_show_task_creater);
		ImageView update = (ImageView) view.findViewById(R.id.calendar_detail_task_update);
		ImageView complete = (ImageView) view.findViewById(R.id.calendar_detail_task_complete);
		
		// Same time formatting as the activity detail.
		int wholeDay = dto.getWholeDay();
		if(wholeDay == 1) {
			time.setText(OperateDate.getInstance(context).formatDate(dto.getStart())
					+ "到" + OperateDate.getInstance(context).formatDate(dto.getEnd()));
		} else {
			if (!OperateDate.getInstance(context).formatDate(dto.getStart()).equals(OperateDate.getInstance(context).formatDate(dto.getEnd()))) {
				time.setText(OperateDate.getInstance(context).formatDateHour(dto.getStart()) + "-"
						+ OperateDate.getInstance(context).formatDateHour(dto.getEnd()));
			}else {
				time.setText(OperateDate.getInstance(context).formatDateHour(dto.getStart()) + "-"
						+ OperateDate.getInstance(context).formatHour(dto.getEnd()));
			}
		}
		content.setText(dto.getTitle());
		property.setText(dto.getPriorityCn());
		creater.setText(dto.getName());
		if(arrangeStatu == 0){
			complete.setVisibility(View.VISIBLE);
			update.setVisibility(View.VISIBLE);
		}else {
			complete.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
		}
		

		complete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OperateDate.complete reports back through SuccessAction. On true, the row is
				// marked done through complete, a toast confirms it, the dialog closes and the
				// handler gets message 3. On false nothing happens and the dialog stays open. On
				// error a no-connection toast appears and the dialog closes.
				OperateDate.getInstance(context).complete(dto.getId(), new SuccessAction<Boolean>() {

					@Override
					public void doSuccessAction(Boolean o) {
						if (o) {
							CalendarMonthListAdapter.this.complete(dto, index);
							IMToast.getInstance(context).showToast("任务已完成");
							detail.dismiss();
							CalendarMonthListAdapter.this.handler.sendEmptyMessage(3);
						}
					}
					@Override
					public void doErrorAction(Boolean o) {
						IMToast.getInstance(context).showToast(R.string.audio_no_internet_connect);
						detail.dismiss();
					}
				}, MoblieCalendarListActivity.class.getName());
			}
		});
		// Same extras as the activity editor, but opens the task editor.
		update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detail.dismiss();
				Intent intent = new Intent(context, MobileCalendarUpdateTaskActivity.class);
				intent.putExtra("index", index);
				intent.putExtra("calendareventdto", dto);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
