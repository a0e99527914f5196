/*
 * Holds one calendar entry, an activity or a task, as a Serializable value that the adapter passes
 * between screens in an Intent extra. Start and end are kept as epoch milliseconds and handed out
 * as new Date objects. The whole-day flag is stored twice, as wholeDay and allDay; the two setters
 * keep them in step, but every constructor writes only wholeDay. Several constructors preset
 * arrange, getPriorityCn and getPrivacyCn turn numeric codes into display labels, and equality and
 * hashing use only id.
 */
package com.belterix.mobilecalendar.biz;

import java.io.Serializable;
import java.util.Date;

public class CalendarEventDTO implements Serializable{

	private String id;
	private String eventId;
	private String title;
	/**
	 * Epoch milliseconds; the constructors that take Dates store their getTime(), and getStart and
	 * getEnd wrap the value again.
	 */
	private long startDate;
	private long endDate;
	private String backgroundColor;
	private String remind;
	private String xmmc;
	private Integer priority;
	private Integer privacy; // 权限 默认自己可见
	private String calendarNameId;// 日历主键ID
	private Integer arrange; //0活动1任务
	private String calendarProjectId;
	/**
	 * Drives the highlighted row background in the week list adapter.
	 */
	private boolean isSelect = false;
	private Integer wholeDay; // 1全天，0非全天

	private String eventType;
	/**
	 * The adapter sets this to "1" on completion and parses it as an integer, treating null or 0
	 * as not completed.
	 */
	private String eventStatus;
	private String name;
	private String departmentName;
	private String departmentId;
	private String calendarName;
	private String deptName;

	/**
	 * Copy of wholeDay, updated only by setWholeDay and setAllDay.
	 */
	private Boolean allDay;

	private String creater;
	private String userId;
	private String userName;

	private Integer arrangeStatu;


	/**
	 * Set only by the constructor that takes editable: 1 when editable, 0 otherwise.
	 */
	private Integer statu;

	public CalendarEventDTO() {

	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the departmentName
	 */
	public String getDepartmentName() {
		return departmentName;
	}

	/**
	 * @param departmentName
	 *            the departmentName to set
	 */
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	/**
	 * @return the departmentId
	 */
	public String getDepartmentId() {
		return departmentId;
	}

	/**
	 * @param departmentId
	 *            the departmentId to set
	 */
	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	/**
	 * @return the eventType
	 */
	public String getEventType() {
		return eventType;
	}

	/**
	 * @param eventType
	 *            the eventType to set
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(String eventStatus) {
		this.eventStatus = eventStatus;
	}

	/**
	 * @return the calendarName
	 */
	public String getCalendarName() {
		return calendarName;
	}

	/**
	 * @param calendarName
	 *            the calendarName to set
	 */
	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public String getXmmc() {
		return xmmc;
	}

	public void setXmmc(String xmmc) {
		this.xmmc = xmmc;
	}

	public String getCalendarProjectId() {
		return calendarProjectId;
	}

	public void setCalendarProjectId(String calendarProjectId) {
		this.calendarProjectId = calendarProjectId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Builds a new Date on each call, so changing the returned object does not alter this event;
	 * the same holds for getEnd.
	 */
	public Date getStart() {
		return new Date(startDate);
	}

	public void setStart(long start) {
		this.startDate = start;
	}

	public Date getEnd() {
		return new Date(endDate);
	}

	public void setEnd(long end) {
		this.endDate = end;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}

	public Integer getPrivacy() {
		return privacy;
	}

	public void setPrivacy(Integer privacy) {
		this.privacy = privacy;
	}

	public void setCalendarNameId(String calendarNameId) {
		this.calendarNameId = calendarNameId;
	}

	public String getCalendarNameId() {
		return calendarNameId;
	}

	public Integer getWholeDay() {
		return wholeDay;
	}

	/**
	 * Keeps allDay in step: 1 makes allDay true, and any other value makes it false. The
	 * comparison unboxes the argument, so it must not be null.
	 */
	public void setWholeDay(Integer wholeDay) {

		this.wholeDay = wholeDay;
		this.allDay = wholeDay == 1;
	}




	/**
	 * Derived from wholeDay rather than from the stored allDay, so it agrees with wholeDay even
	 * after a constructor that never sets allDay; wholeDay must be non-null.
	 */
	public Boolean getAllDay() {
		return getWholeDay() == 1 ? true : false;
	}

	/**
	 * The reverse of setWholeDay: true stores 1 and false stores 0; a null argument cannot be
	 * unboxed.
	 */
	public void setAllDay(Boolean allDay) {
		this.allDay = allDay;
		this.wholeDay = allDay ? 1 : 0;
	}

	public CalendarEventDTO(String title, long startDate, long endDate,
			Integer wholeDay, Integer priority, String userId,String eventType) {
		super();
		this.title = title;
		this.startDate = startDate;
		this.endDate = endDate;
		this.wholeDay = wholeDay;
		this.priority = priority;
		this.userId = userId;
		this.eventType = eventType;
	}

	public CalendarEventDTO(String title, long startDate, long endDate,
			Integer wholeDay, Integer privacy, String calendarNameId, String userId,String eventType) {
		super();
		this.title = title;
		this.startDate = startDate;
		this.endDate = endDate;
		this.wholeDay = wholeDay;
		this.privacy = privacy;
		this.calendarNameId = calendarNameId;
		this.userId = userId;
		this.eventType = eventType;
	}

	/**
	 * Returns the stored allDay, which stays null for an event built by any constructor until one
	 * of the two whole-day setters runs.
	 */
	public Boolean isAllDay() {
		return allDay;
	}

	public Integer getStatu() {
		return statu;
	}

	/**
	 * Converts the two Boolean flags to 1/0 codes, allDay into wholeDay and editable into statu;
	 * both must be non-null, and allDay itself is left unset.
	 */
	public CalendarEventDTO(String eventId, String title, long start, long end,
			Boolean allDay, Boolean editable) {
		super();
		this.eventId = eventId;
		this.title = title;
		this.startDate = start;
		this.endDate = end;
		this.wholeDay = allDay ? 1 : 0;
		this.statu = editable ? 1 : 0;
	}

	public CalendarEventDTO(String eventId, String title, long start, long end,
			Boolean allDay) {
		super();
		this.eventId = eventId;
		this.title = title;
		this.startDate = start;
		this.endDate = end;
		this.wholeDay = allDay ? 1 : 0;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setArrange(Integer arrange) {
		this.arrange = arrange;
	}

	public Integer getArrange() {
		return arrange;
	}



	public void setArrangeStatu(Integer arrangeStatu) {
		this.arrangeStatu = arrangeStatu;
	}

	public Integer getArrangeStatu() {
		return arrangeStatu;
	}



	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	/**
	 * @return the deptName
	 */
	public String getDeptName() {
		return deptName;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreater() {
		return creater;
	}

	/**
	 * Builds a task entry: arrange is fixed to 1, and the Dates are reduced to milliseconds, so
	 * start and end must be non-null; the next constructor does the same without the user fields.
	 */
	public CalendarEventDTO(String id, String title, Date start, Date end,
			Integer wholeDay, String backgroundColor, Integer priority,
			String calendarProjectId, Integer arrangeStatu, String userId,
			String userName) {
		super();
		this.id = id;
		this.title = title;
		this.startDate = start.getTime();
		this.endDate = end.getTime();
		this.wholeDay = wholeDay;
		this.backgroundColor = backgroundColor;
		this.priority = priority;
		this.arrange = 1;
		this.calendarProjectId = calendarProjectId;
		this.arrangeStatu = arrangeStatu;
		this.calendarProjectId = calendarProjectId;
		this.userId = userId;
		this.userName = userName;
	}

	public CalendarEventDTO(String id, String title, Date start, Date end,
			Integer wholeDay, String backgroundColor, Integer priority,
			String calendarProjectId, Integer arrangeStatu) {
		super();
		this.id = id;
		this.title = title;
		this.startDate = start.getTime();
		this.endDate = end.getTime();
		this.wholeDay = wholeDay;
		this.backgroundColor = backgroundColor;
		this.priority = priority;
		this.arrange = 1;
		this.calendarProjectId = calendarProjectId;
		this.arrangeStatu = arrangeStatu;
		this.calendarProjectId = calendarProjectId;
	}

	public CalendarEventDTO(String id, String title, Integer priority,
			String calendarProjectId) {
		super();
		this.id = id;
		this.title = title;
		this.priority = priority;
		this.calendarProjectId = calendarProjectId;
	}

	/**
	 * Builds an activity entry: arrange is fixed to 0 and the background colour is preset to a
	 * fixed string.
	 */
	public CalendarEventDTO(String id, String title, Date start, Date end,
			Integer wholeDay, Integer priority,
			Integer privacy, String calendarNameId) {
		super();
		this.id = id;
		this.title = title;
		this.startDate = start.getTime();
		this.endDate = end.getTime();
		this.wholeDay = wholeDay;
		this.backgroundColor = "blur";
		this.priority = priority;
		this.privacy = privacy;
		this.calendarNameId = calendarNameId;
		this.arrange = 0;
	}

	public CalendarEventDTO(String id, String title, Integer priority,
			Integer privacy, String calendarNameId) {
		super();
		this.id = id;
		this.title = title;
		this.priority = priority;
		this.privacy = privacy;
		this.calendarNameId = calendarNameId;
	}

	/**
	 * Maps priority 1, 0, -1 and -2 to their own labels; null or any other value, such as 5, falls
	 * back to the same label as -1.
	 */
	public String getPriorityCn() {
		String priorityCn = "低";
		if (priority != null) {
			if (priority == 1) {// 高
				priorityCn = "高";
			} else if (priority == 0) {// 中级
				priorityCn = "中";
			} else if (priority == -1) {// 低级
				priorityCn = "低";
			} else if (priority == -2) {
				priorityCn = "未填写";
			}
		}

		return priorityCn;
	}

	/**
	 * Only privacy 2 gets the department label; null, 1 or any other value gives the default
	 * self-visible label.
	 */
	public String getPrivacyCn() {
		String privacyCn = "自己可见";
		if (privacy != null) {
			if (privacy == 2) {
				privacyCn = "部门可见";
			}
		}

		return privacyCn;
	}

	/**
	 * The hash is the id read as a decimal int, for example "42" gives 42, so id must be a numeric
	 * string within int range or parseInt throws.
	 */
	@Override
	public int hashCode() {
		return Integer.parseInt(id);
	};

	/**
	 * Two events are equal exactly when their id strings match, whatever their title, times or
	 * status; equal ids also give equal hashes.
	 */
	@Override
	public boolean equals(Object obj) {
		CalendarEventDTO c = (CalendarEventDTO) obj;
		return c.getId().equals(id);
	};

	@Override
	public String toString() {
		return "CalendarEventDTO [id=" + id + ", title=" + title
				+ ", startDate=" + startDate + ", endDate=" + endDate
				+ ", wholeDay=" + wholeDay + ", backgroundColor="
				+ backgroundColor + ", priority=" + priority + ", privacy="
				+ privacy + ", calendarNameId=" + calendarNameId
				+ ", calendarProjectId=" + calendarProjectId + ", userId="
				+ userId + ", calendarName=" + calendarName + ", eventType="
				+ eventType + ", eventStatus=" + eventStatus + ", userName="
				+ userName + ", departmentId=" + departmentId
				+ ", departmentName=" + departmentName + ", name=" + name + "]";
	}

}
