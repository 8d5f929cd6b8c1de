package com.cisco.swing;

/**
 * Day-of-week widgets: day i of their values is DAYS[i], Monday first.
 */
public interface DayOfWeekComponent {
    String[] DAYS = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };
}
