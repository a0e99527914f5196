/*
 * Backs an ExpandableListView of calendar events grouped by day, where each group is a date string
 * key in the map and its children are that day's events. An event spanning several days is
 * inserted into or deleted from the list of every day from start to end, walking one calendar day
 * at a time. A group position is resolved to a key by walking the map's key iteration order, so
 * rows follow that order. Tapping a row's detail icon opens a dialog built from the event type,
 * with edit and complete actions that update the same map and refresh the list.
 */
package com.belterix.mobilecalendar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.belterix.util.LogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Schedule list adapter, grouped by date
 */
public class CalendarScheduleListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used for inflating layouts and formatting dates, and cast to Activity in show, so it must be
	 * an Activity there.
	 */
	private Context context;
	/**
	 * A null map passed to the constructor becomes an empty TreeMap, so groups are then ordered by
	 * the string order of their date keys.
	 */
	private Map<String, List<CalendarEventDTO>> map;
	/**
	 * Together with key, records the child currently marked selected so setSelect can clear it; -1
	 * and an empty key mean nothing is selected yet.
	 */
	private int selectIndex = -1;
	private String key = "";

	// dialog showing the event details
	private Dialog detailView;

	public CalendarScheduleListAdapter(
			Map<String, List<CalendarEventDTO>> map, Context context) {
		if (map != null) {
			this.map = map;
		} else {
			this.map = new TreeMap<String, List<CalendarEventDTO>>();
		}

		this.context = context;
	}

	/**
	 * Adds the dates of the given map that are not present yet
	 * 
	 * @param map
	 */
	public void addMap(Map<String, List<CalendarEventDTO>> map) {
		// Dates already present keep their current list, which takes the incoming events it lacks
		// (a date split across two pages). New dates store the caller's list object itself.
		for (String key : map.keySet()) {
			if (!this.map.containsKey(key)) {
				this.map.put(key, map.get(key));
			} else {
				for (CalendarEventDTO dto : map.get(key)) {
					if (!this.map.get(key).contains(dto)) {
						this.map.get(key).add(dto);
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Unlike the constructor, this stores the argument as given, null included, and does not call
	 * notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void setMap(Map<String, List<CalendarEventDTO>> map) {
		this.map = map;
	}

	/**
	 * Returns the adapter's map
	 * 
	 * @return
	 */
	public Map<String, List<CalendarEventDTO>> getAdapterMap() {
		return map;
	}

	/**
	 * Removes the event from every day between start and end
	 */
	public void delete(Date start, Date end, CalendarEventDTO dto,
			Map<String, List<CalendarEventDTO>> map) {

		// Removal relies on the DTO's equals, and remove drops only the first equal entry in each
		// day's list; days with no list are skipped.
		List<CalendarEventDTO> list = map.get(OperateDate.getInstance(context)
				.formatDate(start));
		if (list != null) {
			if (list.contains(dto)) {
				list.remove(dto);
			}
		}

		// For a multi-day event, for example one running from day 1 to day 3, the loop first
		// advances to day 2 and then to day 3, stopping once the formatted date equals the end's,
		// so days 1, 2 and 3 are all visited.
		if (!OperateDate.getInstance(context).formatDate(start)
				.equals(OperateDate.getInstance(context).formatDate(end))) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(start);

			Calendar c2 = Calendar.getInstance();
			c2.setTime(end);

			do {
				c1.add(Calendar.DATE, 1);

				List<CalendarEventDTO> listdto = map.get(OperateDate
						.getInstance(context).formatDate(c1.getTime()));
				if (listdto != null) {
					if (listdto.contains(dto)) {
						listdto.remove(dto);
					}
				}

			} while (!OperateDate.getInstance(context)
					.formatDate(c1.getTime())
					.equals(OperateDate.getInstance(context).formatDate(
							c2.getTime())));

		}
		notifyDataSetChanged();
	}

	/**
	 * Removes the event from every day between start and end
	 */
	public void delete(Date start, Date end, CalendarEventDTO dto) {
		delete(start, end, dto, map);
	}

	/**
	 * Updates an event
	 * 
	 * @param d
	 * @param index
	 * @param key
	 */
	public void update(CalendarEventDTO d, int index, String key) {
		// The key must already be present and index must be within that day's list, otherwise get
		// or set throws; nothing is checked here.
		map.get(key).set(index, d);
		notifyDataSetChanged();
	}

	/**
	 * Marks a task as completed
	 * 
	 * @param dto
	 * @param key
	 * @param index
	 */
	public void complete(CalendarEventDTO dto, String key, int index) {
		// Setting the status to "1" is what makes showTaskView hide the complete and edit buttons
		// the next time this task is opened.
		dto.setEventStatus("1");
		map.get(key).set(index, dto);
		notifyDataSetChanged();
	}

	/**
	 * Adds the event to every day between start and end
	 */
	public void insert(Date start, Date end, CalendarEventDTO dto) {
		// Always adds to the start day first; the loop below then adds the same DTO object to each
		// following day, so all those days share one instance.
		addWithKey(OperateDate.getInstance(context).formatDate(start), dto);

		if (!OperateDate.getInstance(context).formatDate(start)
				.equals(OperateDate.getInstance(context).formatDate(end))) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(start);

			Calendar c2 = Calendar.getInstance();
			c2.setTime(end);

			do {
				c1.add(Calendar.DATE, 1);
				addWithKey(OperateDate.getInstance(context).formatDate(
						c1.getTime()), dto);

			} while (!OperateDate.getInstance(context)
					.formatDate(c1.getTime())
					.equals(OperateDate.getInstance(context).formatDate(
							c2.getTime())));
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds the event to the list of the given date
	 * 
	 * @param key
	 * @param dto
	 */
	private void addWithKey(String key, CalendarEventDTO dto) {
		// Appends without checking for duplicates, unlike addMap, so inserting the same event
		// twice lists it twice.
		if (map.containsKey(key)) {
			map.get(key).add(dto);
		} else {
			List<CalendarEventDTO> list = new ArrayList<CalendarEventDTO>();
			list.add(dto);
			map.put(key, list);
		}
	}

	// Sets the selected event, clearing the previous selection
	public void setSelect(boolean isSelect, int group, int child) {

		if (map != null) {
			// The old selection is cleared only when a key was recorded, its list still exists and
			// selectIndex lies within 0 to size-1, which guards against a list that shrank after a
			// delete.
			if (map.get(key) != null && !"".equals(key)
					&& selectIndex < map.get(key).size()
					&& selectIndex != -1) {
				map.get(key).get(selectIndex).setSelect(false);
			}
			// The selection flag is stored on the DTO itself; getChildView reads it back to choose
			// the row background.
			key = (String) getGroup(group);
			selectIndex = child;
			map.get(key).get(selectIndex).setSelect(isSelect);
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Returns the position rather than the event; callers read the event from getAdapterMap
		// with the group's key.
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		LogManager.i("reader", "position:" + groupPosition);
		Childholder childholder;
		// The holder is stored under the R.id.child tag, separate from R.id.group used by group
		// rows, so each kind of recycled view finds its own holder.
		if (convertView == null) {
			childholder = new Childholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_main_listview_item, null);

			childholder.re = (RelativeLayout) convertView
					.findViewById(R.id.calendar_main_list_item_re);
			childholder.startTime = (TextView) convertView
					.findViewById(R.id.calendar_start_time);
			childholder.endTime = (TextView) convertView
					.findViewById(R.id.calendar_end_time);
			childholder.content = (TextView) convertView
					.findViewById(R.id.calendar_content);
			childholder.detail = (ImageView) convertView
					.findViewById(R.id.calendar_go_detail);
			convertView.setTag(R.id.child, childholder);
		} else {
			childholder = (Childholder) convertView.getTag(R.id.child);
		}
		// Linear walk to the groupPosition-th key; if the position is past the end, the last key
		// visited is used.
		Iterator<String> iterator = map.keySet().iterator();
		String key = "";
		int i = 0;
		while (iterator.hasNext()) {
			key = iterator.next();
			if (groupPosition == i) {
				break;
			}
			i++;
		}
		final CalendarEventDTO dto = map.get(key).get(childPosition);
		// A whole-day event shows a fixed label and hides the end time, and the other branch sets
		// the end time visible again because a recycled row may have had it hidden.
		if (dto.getWholeDay().intValue() == 1) {
			childholder.startTime.setText("\u5168\u5929");
			childholder.endTime.setVisibility(View.GONE);
		} else {
			childholder.endTime.setVisibility(View.VISIBLE);
			childholder.startTime.setText(OperateDate.getInstance(context)
					.formatHour(dto.getStart()));
			childholder.endTime.setText(OperateDate
					.getInstance(context).formatHour(dto.getEnd()));
		}
		childholder.content.setText(dto.getTitle());

		// Final copies of the position and key are captured for the listener, and show looks the
		// event up again by key and index when the icon is tapped.
		final int index = childPosition;
		final String clickKey = key;
		childholder.detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show(index, clickKey);
			}
		});

		// The background is set in both branches so a recycled row does not keep a previous row's
		// selection highlight.
		if (dto.isSelect()) {
			childholder
					.re.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
		} else {
			childholder.re.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Iterator<String> iterator = map.keySet().iterator();
		String key = "";
		int i = 0;
		while (iterator.hasNext()) {
			key = iterator.next();
			if (groupPosition == i) {
				break;
			}
			i++;
		}
		// Same key walk as getChildView; the key must map to a non-null list or size() throws.
		return map.get(key).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		Iterator<String> iterator = map.keySet().iterator();
		String key = "";
		int i = 0;
		while (iterator.hasNext()) {
			key = iterator.next();
			if (groupPosition == i) {
				break;
			}
			i++;
		}
		return key;
	}

	/**
	 * Group count is the number of date keys, including days whose list became empty after delete,
	 * which then show with no children.
	 */
	@Override
	public int getGroupCount() {
		return map.keySet().size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		// With hasStableIds returning true, these position-based ids stay tied to the row only
		// while the map's keys and lists keep their order.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Groupholder holder;
		if (convertView == null) {
			holder = new Groupholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_schedulelist_group_item, null);

			holder.week = (TextView) convertView
					.findViewById(R.id.calendar_schedulelist_group_week);
			holder.date = (TextView) convertView
					.findViewById(R.id.calendar_schedulelist_group_date);
			holder.re = (RelativeLayout) convertView
					.findViewById(R.id.calendar_schedule_list_relative);
			convertView.setTag(R.id.group, holder);
		} else {
			holder = (Groupholder) convertView.getTag(R.id.group);
		}
		// AbsListView.LayoutParams takes pixels, so the group header is 45 pixels high regardless
		// of screen density.
		holder.re.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 45));
		Iterator<String> iterator = map.keySet().iterator();
		String key = "";
		int i = 0;
		while (iterator.hasNext()) {
			key = iterator.next();
			if (groupPosition == i) {
				break;
			}
			i++;
		}

		Calendar c = Calendar.getInstance();
		// The key is parsed back into a date to derive the weekday text, so keys must be in the
		// format formatString accepts, as the keys produced by insert via formatDate are.
		c.setTime(OperateDate.getInstance(context).formatString(key));
		holder.week.setText(OperateDate.getInstance(context).getDayOfWeek(c,
				context));
		holder.date.setText(key);

		ExpandableListView lv = (ExpandableListView) parent;
		// Expanding the group on every render keeps all date groups open, so the list behaves like
		// a flat sectioned list.
		lv.expandGroup(groupPosition);

		return convertView;
	}

	class Groupholder {
		TextView week;
		TextView date;
		RelativeLayout re;
	}

	class Childholder {
		RelativeLayout re;
		TextView startTime;
		TextView endTime;
		TextView content;
		ImageView detail;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	public void show(int index, String key) {
		final CalendarEventDTO dto = map.get(key).get(index);

		detailView = new Dialog(context, R.style.dialog);

		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		int hight = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();

		View view = null;

		// The event type is compared with two string resources; a type matching neither leaves
		// view null and no dialog is shown.
		String arrange = dto.getEventType();
		if (context.getResources().getString(R.string.event_type_active)
				.equals(arrange)) {
			view = showActView(dto, detailView, index, key);
		} else if (context.getResources().getString(R.string.event_type_task)
				.equals(arrange)) {
			view = showTaskView(dto, detailView, index, key);
		}

		if (view == null) {
			return;
		}

		detailView.setContentView(view);

		// A tap anywhere on the dialog content closes it, while the edit and complete buttons
		// handle their own clicks first.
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
	 * Builds the activity detail view
	 * 
	 * @param dto
	 */
	private View showActView(final CalendarEventDTO dto, final Dialog detail,
			final int index, final String key) {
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

		// Whole-day events show only dates joined by a fixed separator; timed events show date and
		// hour for both ends when they fall on different days, and date and hour for the start but
		// only the hour for the end on a single day.
		if (dto.getWholeDay().intValue() == 1) {
			time.setText(OperateDate.getInstance(context).formatDate(
					dto.getStart())
					+ "\u5230"
					+ OperateDate
							.getInstance(context).formatDate(dto.getEnd()));
		} else {
			if (!OperateDate
					.getInstance(context)
					.formatDate(dto.getStart())
					.equals(OperateDate.getInstance(context).formatDate(
							dto.getEnd()))) {
				time.setText(OperateDate.getInstance(context).formatDateHour(
						dto.getStart())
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

		// The edit screen receives the same index and key pair that update and complete use to
		// locate the entry, together with the event itself.
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				detail.dismiss();
				Intent intent = new Intent(context,
						MobileCalendarUpdateActActivity.class);
				intent.putExtra("index", index);
				intent.putExtra("key", key);
				intent.putExtra("calendareventdto", dto);
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Builds the task detail view
	 * 
	 * @param dto
	 */
	private View showTaskView(final CalendarEventDTO dto, final Dialog detail,
			final int index, final String key) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.calendar_schdule_task_detail_main_layout, null);

		// A null status counts as 0, meaning unfinished; a non-numeric status would make parseInt
		// throw NumberFormatException.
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

		if (dto.getWholeDay().intValue() == 1) {
			time.setText(OperateDate.getInstance(context).formatDate(
					dto.getStart())
					+ "\u5230"
					+ OperateDate
							.getInstance(context).formatDate(dto.getEnd()));
		} else {
			if (!OperateDate
					.getInstance(context)
					.formatDate(dto.getStart())
					.equals(OperateDate.getInstance(context).formatDate(
							dto.getEnd()))) {
				time.setText(OperateDate.getInstance(context).formatDateHour(
						dto.getStart())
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
		property.setText(dto.getPriorityCn());

		// only unfinished tasks can be completed or edited
		if (arrangeStatu == 0) {
			complete.setVisibility(View.VISIBLE);
			update.setVisibility(View.VISIBLE);
		} else {
			complete.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
		}

		// Completion goes through OperateDate first, and the local list entry is changed only when
		// the success callback reports true.
		complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OperateDate.getInstance(context).complete(dto.getId(),
						new SuccessAction<Boolean>() {

							@Override
							public void doSuccessAction(Boolean flag) {
								// A false result changes nothing and leaves the dialog open.
								if (flag) {
									CalendarScheduleListAdapter.this.complete(dto, key, index);
									IMToast.getInstance(context).showToast(
											"\u4efb\u52a1\u5df2\u5b8c\u6210");
									detail.dismiss();
								}
							}

							@Override
							public void doErrorAction(Boolean flag) {
								// On error the dialog closes with a toast taken from a string
								// resource, and the task stays unfinished locally.
								IMToast.getInstance(context).showToast(
										R.string.audio_no_internet_connect);

								detail.dismiss();
							}

						}, MoblieCalendarListActivity.class.getName());
			}
		});

		// Editing a task follows the same path as editing an activity, but it opens the task
		// update screen instead.
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				detail.dismiss();
				Intent intent = new Intent(context,
						MobileCalendarUpdateTaskActivity.class);
				intent.putExtra("index", index);
				intent.putExtra("key", key);
				intent.putExtra("calendareventdto", dto);
				context.startActivity(intent);
			}
		});

		return view;
	}
}
