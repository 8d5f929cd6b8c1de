package com.cisco.cccalendar;

import java.io.Serializable;

/**
 * A script's reference to a calendar of the store, by its id (the decimal id as text); the
 * calendar step reads the calendar itself through the calendar cache.
 */
public class CCCalendar implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;

    public CCCalendar(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return "CCCalendar[" + id + "]";
    }
}
