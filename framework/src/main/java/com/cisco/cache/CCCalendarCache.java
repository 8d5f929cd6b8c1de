package com.cisco.cache;

import com.cisco.wf.calendar.beans.CCCalendarBean;
import com.cisco.wf.calendar.service.CCCalendarService;
import com.google.common.base.Optional;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The calendars of the store by id (the decimal id as text), each read once until invalidated
 * (the admin side invalidates a calendar it changes).
 */
public class CCCalendarCache {
    private final ConcurrentMap<String, Optional<CCCalendarBean>> calendars =
        new ConcurrentHashMap<String, Optional<CCCalendarBean>>();

    /** The calendar, or absent if the store has none with that id. */
    public Optional<CCCalendarBean> get(String id) {
        Optional<CCCalendarBean> c = calendars.get(id);
        if (c == null) {
            c = new CCCalendarService().getCalendarFromDB(Integer.parseInt(id));
            if (c.isPresent()) {
                calendars.put(id, c);
            }
        }
        return c;
    }

    public void invalidate(String id) {
        calendars.remove(id);
    }
}
