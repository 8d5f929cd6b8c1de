package com.cisco.wf.calendar.beans;

import com.cisco.log.Log;
import com.cisco.wf.calendar.CalendarEnum;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/*
 * This class retrieves/stores values related to a Calendar 
 * 
 */
public class CCCalendarBean {

	private int id;
	private String name;
	private String description = "";
	private short version;
	private String timeZone;
	private short calType;
	private boolean hasSpecialDays = false;
	private boolean hasHolidays = false;
	private List<CCBusinessDayBean> businessDays;
	private List<CCHolidayBean> holidays;
	private List<CCSpecialDayBean> specialDays;
	private List<CCCalendarAssociation> associatedEntities;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean hasSpecialDays() {
		return hasSpecialDays;
	}

	public void setHasSpecialDays(boolean hasSpecialDays) {
		this.hasSpecialDays = hasSpecialDays;
	}

	public boolean hasHolidays() {
		return hasHolidays;
	}

	public void setHasholidays(boolean hasholidays) {
		this.hasHolidays = hasholidays;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public short getVersion() {
		return version;
	}

	public void setVersion(short version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public short getCalType() {
		return calType;
	}

	public void setCalType(short calType) {
		this.calType = calType;
	}

	public List<CCBusinessDayBean> getBusinessDays() {
		return businessDays;
	}

	public void setBusinessDays(List<CCBusinessDayBean> businessDays) {
		this.businessDays = businessDays;
	}

	public List<CCHolidayBean> getHolidays() {
		return holidays;
	}

	public void setHolidays(List<CCHolidayBean> holidays) {
		this.holidays = holidays;
	}

	public List<CCSpecialDayBean> getSpecialDays() {
		return specialDays;
	}

	public void setSpecialDays(List<CCSpecialDayBean> ccSpecialDaysBean) {
		this.specialDays = ccSpecialDaysBean;
	}

	public List<CCCalendarAssociation> getAssociatedEntities() {
		return associatedEntities;
	}

	public void setAssociatedEntities(List<CCCalendarAssociation> associatedEntities) {
		this.associatedEntities = associatedEntities;
	}

	

	/**
	 * This method checks if the Calendar Object used as input is a Holiday or
	 * not
	 * 
	 * @param calendar
	 *            The Calendar Object passed
	 * @return boolean True if it's a Holiday, False otherwise
	 */
	public boolean isHoliday(Calendar calendar) {
		// Unlike specialDays and businessDays, holidays is not null-checked. Each holiday date is
		// read in the default time zone.
		for (CCHolidayBean holiday : this.holidays) {
			Calendar holidayCalendar = Calendar.getInstance();
			holidayCalendar.setTime(holiday.getDate());
			if (isSameDay(holidayCalendar, calendar)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method checks if the Calendar Object used as argument is a Business
	 * Hour or not
	 * 
	 * @param calendar
	 *            The Calendar Object passed
	 * @return boolean True if it's a Business Hour, False otherwise
	 */
	public boolean isBusinessHour(final Calendar calendar) {

		Log log = Log.getLog("STEPS_CALENDAR");

		// A special day overrides everything else, FULLTIME included. On the first special day
		// matching the date, only its shifts decide the answer.
		if (this.specialDays != null) {
			for (CCSpecialDayBean specialDay : this.specialDays) {
				Calendar splDayCalendar = Calendar.getInstance();
				splDayCalendar.setTime(specialDay.getDate());
				if (isSameDay(calendar, splDayCalendar)) {
					log.debug("Today is a special day !");
					if (specialDay.isBusinessHour(calendar))
					{
						return true;
					}
					else 
					{
						return false;
					}

				}
			}
		}

		// This check comes after special days so that a special day can still close a full-time
		// calendar. Holidays are not consulted in this method.
		if (this.calType == CalendarEnum.CalendarType.FULLTIME.getType()) {
			return true;
		}
		if (this.businessDays != null) {
			for (CCBusinessDayBean businessDay : this.businessDays) {
				// A day name that is not recognised gives -1 and never matches. Every entry for
				// the same weekday is tried until one shift covers the time.
				if (CalendarEnum.DayOfWeek.getDayOfWeekByName(businessDay.getDayOfWeek()) == calendar
						.get(Calendar.DAY_OF_WEEK)) {
					log.debug("Today is a business day!");
					if (businessDay.isBusinessHour(calendar)) {
						return true;
					}
				}
			}

		}

		return false;
	}

	/**
	 * This method checks if two calendar objects of an event are on same day
	 * that is they match by year and day of year only
	 * 
	 * @param cal1
	 *            Representing today's event
	 * @param cal2
	 *            Probable event date
	 * @return True if they are on same day, false otherwise
	 */
	private boolean isSameDay(Calendar cal1, Calendar cal2) {

		// Year and day of year are read in each Calendar's own time zone, so two instants count as
		// the same day only by their local dates.
		return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.DAY_OF_YEAR) == cal2
				.get(Calendar.DAY_OF_YEAR)));

	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);

	}

}
