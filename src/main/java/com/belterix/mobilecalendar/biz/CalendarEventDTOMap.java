/*
 * Serializable container for event lists grouped under string keys, together with the related
 * calendar names. The map getter creates a TreeMap on first use when none has been set, so its
 * keys iterate in ascending string order; a map passed to the setter keeps its own ordering. The
 * name list is returned as stored and may be null.
 */
package com.belterix.mobilecalendar.biz;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CalendarEventDTOMap implements Serializable {
	private static final long serialVersionUID = -5277085522030117276L;
	private Map<String,List<CalendarEventDTO>> calendarEventDTOMap;
	private List<CalendarNameDTO> calendarNameDTOList;
	public Map<String,List<CalendarEventDTO>> getCalendarEventDTOMap() {
		if (calendarEventDTOMap==null) {
			calendarEventDTOMap = new TreeMap<String,List<CalendarEventDTO>>();
		}
		return calendarEventDTOMap;
	}
	public void setCalendarEventDTOMap(
			Map<String,List<CalendarEventDTO>> calendarEventDTOMap) {
		this.calendarEventDTOMap = calendarEventDTOMap;
	}
	public List<CalendarNameDTO> getCalendarNameDTOList() {
		return calendarNameDTOList;
	}
	public void setCalendarNameDTOList(List<CalendarNameDTO> calendarNameDTOList) {
		this.calendarNameDTOList = calendarNameDTOList;
	}

}
