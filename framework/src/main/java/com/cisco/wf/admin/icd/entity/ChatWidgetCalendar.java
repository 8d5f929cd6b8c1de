package com.cisco.wf.admin.icd.entity;

/**
 * The calendar associated with a chat widget: its ID and name.
 */
public class ChatWidgetCalendar {

    private final Integer calendarId;
    private final String calendarName;

    public ChatWidgetCalendar(Integer calendarId, String calendarName) {
        this.calendarId = calendarId;
        this.calendarName = calendarName;
    }

    public Integer getCalendarId() {
        return calendarId;
    }

    public String getCalendarName() {
        return calendarName;
    }
}
