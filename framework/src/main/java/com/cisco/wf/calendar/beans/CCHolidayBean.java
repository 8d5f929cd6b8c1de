/*
 * A plain holder of a holiday's name and date, filled in through its setters; toString lists every
 * field by reflection, so a new field appears in it with no changes.
 */
package com.cisco.wf.calendar.beans;

import java.util.Date;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * A holiday of a calendar: its name and date.
 */
public class CCHolidayBean {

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

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}
