package com.cisco.wf.calendar.beans;

import java.util.Date;

/**
 * A special day of a calendar: a named date with its own shifts, which decide its business hours.
 */
public class CCSpecialDayBean extends CCBusinessDayBean {

	private String name;
	private Date date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
