package com.cisco.swing;

/** Day-of-week pads of which at most one has a given day selected. */
public class DayOfWeekGroup extends SelectionGroup<JDayOfWeekPad> {
}
