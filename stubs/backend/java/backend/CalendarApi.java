// Stands in for the school server's calendar endpoints (/lexueserver/pad/calendar/*.do): each user's calendars and events.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CalendarApi {

	private static final String PATH = "/lexueserver/pad/calendar/";

	static void register(final Backend b) {
		final Store store = b.store();

		// the caller's calendars
		b.on(PATH + "getSelfCalendar.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User user = self(call);
				if (user == null) {
					call.sessionTimeout();
					return;
				}
				JsonArray list = new JsonArray();
				for (Store.CalendarName c : store.calendars) {
					if (c.owner.equals(user.username)) {
						JsonObject o = new JsonObject();
						o.addProperty("id", c.id);
						o.addProperty("calendarName", c.calendarName);
						o.addProperty("userId", user.userId);
						list.add(o);
					}
				}
				call.json(list);
			}
		});

		// the caller's events in firstDay..lastDay, or a page of them by start
		b.on(PATH + "selfEvents.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User user = self(call);
				if (user == null) {
					call.sessionTimeout();
					return;
				}
				List<Store.CalendarEvent> events = new ArrayList<Store.CalendarEvent>();
				long first = Long.MIN_VALUE;
				long last = Long.MAX_VALUE;
				if (call.param("firstDay") != null) {
					first = time(call.param("firstDay") + " 00:00:00");
					last = time(call.param("lastDay") + " 00:00:00") + 24L * 3600 * 1000 - 1;
				}
				for (Store.CalendarEvent e : store.calendarEvents) {
					if (e.owner.equals(user.username) && e.startDate <= last && e.endDate >= first) {
						events.add(e);
					}
				}
				Collections.sort(events, new Comparator<Store.CalendarEvent>() {
					@Override
					public int compare(Store.CalendarEvent x, Store.CalendarEvent y) {
						return Long.compare(x.startDate, y.startDate);
					}
				});
				if (call.param("pageNum") != null) {
					int limit = Integer.parseInt(call.param("limit"));
					int from = (Integer.parseInt(call.param("pageNum")) - 1) * limit;
					events = events.subList(Math.min(from, events.size()), Math.min(from + limit, events.size()));
				}
				JsonArray list = new JsonArray();
				for (Store.CalendarEvent e : events) {
					list.add(eventJson(store, e));
				}
				call.json(list);
			}
		});

		// a new activity or task of the caller; answers its id
		b.on(PATH + "addCalendarEvent.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User user = self(call);
				String type = call.param("eventType");
				if (user == null || !("active".equals(type) || "arrange".equals(type))) {
					call.text("");
					return;
				}
				Store.CalendarEvent e = new Store.CalendarEvent();
				e.id = String.valueOf(++store.calendarSeq);
				e.owner = user.username;
				e.eventType = type;
				e.eventStatus = "arrange".equals(type) ? "0" : null;
				e.title = call.param("title");
				e.startDate = time(call.param("start"));
				e.endDate = time(call.param("end"));
				e.wholeDay = Integer.parseInt(call.param("wholeDay"));
				e.priority = number(call.param("priority"));
				e.privacy = number(call.param("privacy"));
				e.calendarNameId = call.param("calendarId");
				store.calendarEvents.add(e);
				call.text(e.id);
			}
		});

		// changes one of the caller's events; priority "null" leaves it as it was
		b.on(PATH + "updateCalendarEvent.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.CalendarEvent e = own(store, call);
				if (e == null) {
					call.text("false");
					return;
				}
				e.title = call.param("title");
				e.startDate = time(call.param("startTime"));
				e.endDate = time(call.param("endTime"));
				e.wholeDay = Integer.parseInt(call.param("wholeDay"));
				if (number(call.param("priority")) != null) {
					e.priority = number(call.param("priority"));
				}
				if (call.param("privacy") != null) {
					e.privacy = number(call.param("privacy"));
					e.calendarNameId = call.param("calendarId");
				}
				call.text("true");
			}
		});

		b.on(PATH + "removeEvent.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.CalendarEvent e = own(store, call);
				if (e != null) {
					store.calendarEvents.remove(e);
				}
				call.text(String.valueOf(e != null));
			}
		});

		b.on(PATH + "completeEvent.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.CalendarEvent e = own(store, call);
				boolean done = e != null && "arrange".equals(e.eventType);
				if (done) {
					e.eventStatus = "1";
				}
				call.text(String.valueOf(done));
			}
		});
	}

	/** The logged-in caller when the userId sent (if any) is the caller's own. */
	private static Store.User self(Call call) {
		Store.User user = call.caller();
		if (user != null && call.param("userId") != null && !user.userId.equals(call.param("userId"))) {
			return null;
		}
		return user;
	}

	/** The caller's event named by eventId, or null. */
	private static Store.CalendarEvent own(Store store, Call call) {
		Store.User user = call.caller();
		for (Store.CalendarEvent e : store.calendarEvents) {
			if (user != null && e.id.equals(call.param("eventId")) && e.owner.equals(user.username)) {
				return e;
			}
		}
		return null;
	}

	static JsonObject eventJson(Store store, Store.CalendarEvent e) {
		JsonObject o = new JsonObject();
		o.addProperty("id", e.id);
		o.addProperty("title", e.title);
		o.addProperty("startDate", e.startDate);
		o.addProperty("endDate", e.endDate);
		o.addProperty("wholeDay", e.wholeDay);
		o.addProperty("eventType", e.eventType);
		o.addProperty("eventStatus", e.eventStatus);
		o.addProperty("priority", e.priority);
		o.addProperty("privacy", e.privacy);
		o.addProperty("calendarNameId", e.calendarNameId == null ? "" : e.calendarNameId);
		for (Store.CalendarName c : store.calendars) {
			if (c.id.equals(e.calendarNameId)) {
				o.addProperty("calendarName", c.calendarName);
			}
		}
		Store.User owner = store.user(e.owner);
		o.addProperty("name", owner.name);
		o.addProperty("userId", owner.userId);
		return o;
	}

	/** "yyyy-MM-dd HH:mm:ss" in this machine's zone, as the app writes it. */
	static long time(String text) throws IOException {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}

	private static Integer number(String text) {
		return text == null || "null".equals(text) || text.length() == 0 ? null : Integer.valueOf(text);
	}

}
