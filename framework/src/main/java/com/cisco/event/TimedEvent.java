package com.cisco.event;

import java.util.Date;

/**
 * An event that carries the time it happened at.
 */
public class TimedEvent extends Event {
    private static final long serialVersionUID = 1L;

    private final Date date;

    /** For serialization only. */
    public TimedEvent() {
        this(new Date());
    }

    /** An event whose source is the time it happened at. */
    public TimedEvent(Date date) {
        this(date, 0, date);
    }

    public TimedEvent(Object source, int id) {
        this(source, id, new Date());
    }

    public TimedEvent(Object source, int id, Date date) {
        super(source, id);
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    /** When it happened (the form the events' listeners read). */
    public Date getTime() {
        return date;
    }
}
