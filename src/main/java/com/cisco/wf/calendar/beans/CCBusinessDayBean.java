/*
 * Holds one weekday's name and its shifts, and decides whether a moment falls inside any shift by
 * reducing the time of day to minutes since midnight and comparing it with each shift's start and
 * end.
 */
package com.cisco.wf.calendar.beans;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class CCBusinessDayBean {

	private String dayOfWeek;
	private List<ShiftBean> shiftDetails;

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public List<ShiftBean> getShiftDetails() {
		return shiftDetails;
	}

	public void setShiftDetails(List<ShiftBean> shiftDetails) {
		this.shiftDetails = shiftDetails;
	}

	public boolean isBusinessHour(Calendar calendar) {

		// E.g. 09:30 becomes 9*60+30 = 570, with seconds ignored; shiftDetails must not be null
		// here, since the loop reads it directly.
		int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		for (ShiftBean shift : shiftDetails) {
			// The start bound is inclusive and the end bound strict, so the exact end minute is outside the shift.
			if (time >= shift.getStartTime() && time < shift.getEndTime()) {
				return true;
			}
		}
		// Also reached when the shift list is empty.
		return false;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);

	}
}
