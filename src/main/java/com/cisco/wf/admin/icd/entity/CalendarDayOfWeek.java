/*
 * Weekday constants whose text is the name; fromValue throws IllegalArgumentException for unknown
 * or lower-case text.
 */
package com.cisco.wf.admin.icd.entity;

public enum CalendarDayOfWeek {

    MON,
    TUE,
    WED,
    THU,
    FRI,
    SAT,
    SUN;

    public String value() {
        return name();
    }

    public static CalendarDayOfWeek fromValue(String v) {
        return valueOf(v);
    }

}
