/*
 * Serializable container for a user's event list plus the calendar names that belong with it.
 * getPersonCallist stores and returns a fresh ArrayList whenever CollectionUtils.isEmpty reports
 * the stored list empty, so callers can add to the result, while calendarNameDTO is returned
 * exactly as stored.
 */
package com.belterix.mobilecalendar.biz;

import com.cysano.foxutils.data.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalendarEventDTOList implements Serializable {

	private static final long serialVersionUID = -877259042949852229L;
	private List<CalendarEventDTO> personCallist;

	public List<CalendarEventDTO> getPersonCallist() {
		if (CollectionUtils.isEmpty(personCallist))
			personCallist = new ArrayList<CalendarEventDTO>();
		return personCallist;
	}

	public void setPersonCallist(List<CalendarEventDTO> personCallist) {
		this.personCallist = personCallist;
	}

	private List<CalendarNameDTO> calendarNameDTO;

	public List<CalendarNameDTO> getCalendarNameDTO() {

		return calendarNameDTO;
	}

	public void setCalendarNameDTO(List<CalendarNameDTO> calendarNameDTO) {
		this.calendarNameDTO = calendarNameDTO;
	}

}
