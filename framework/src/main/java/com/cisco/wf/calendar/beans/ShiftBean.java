/*
 * Holds one shift's name, type, start and end; toString prints every field by reflection, so the
 * output keeps up with the fields.
 */
package com.cisco.wf.calendar.beans;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * One shift of a business or special day; start and end are minutes since midnight.
 */
public class ShiftBean {

	private String shiftName;
	private short shiftType;
	/**
	 * Minutes since midnight, so a shift starting at 9:30 has startTime 9 * 60 + 30 = 570.
	 */
	private int startTime;
	private int endTime;

	public String getShiftName() {
		return shiftName;
	}

	public void setShiftName(String shiftName) {
		this.shiftName = shiftName;
	}

	public short getShiftType() {
		return shiftType;
	}

	public void setShiftType(short shiftType) {
		this.shiftType = shiftType;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}
