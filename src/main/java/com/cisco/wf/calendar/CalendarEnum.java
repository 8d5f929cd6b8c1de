/*
 * Maps weekday names and calendar types to short codes and back. DayOfWeek numbers SUN as 1
 * through SAT as 7, the same numbering java.util.Calendar uses for DAY_OF_WEEK, so a looked-up
 * code can be compared with that field directly. CalendarType pairs each type code with its
 * persisted name, and its lookups return Optional.absent() when nothing matches.
 */
package com.cisco.wf.calendar;

import com.google.common.base.Optional;

/*
 * This class has the enum/constants for all the fields of Calendar   
 *
 */
public final class CalendarEnum {

	/**
	 * Private so the holder of the two enums is never instantiated.
	 */
	private CalendarEnum()
	{
		//nothing
	}
	
	public static enum DayOfWeek {
		SUN(1, "SUN"), MON(2, "MON"), TUE(3, "TUE"), WED(4, "WED"), THU(5,
				"THU"), FRI(6, "FRI"), SAT(7, "SAT");

		private short dayOfWeek;
		private String nameOfDay;

		DayOfWeek(int dayOfWeek, String nameOfDay) {
			this.dayOfWeek = (short) dayOfWeek;
			this.nameOfDay = nameOfDay;
		}

		public short getDayOfWeek() {
			return this.dayOfWeek;
		}

		public String getNameOfDay() {
			return this.nameOfDay;
		}

		/**
		 * Matches case-insensitively, e.g. "mon" gives 2; null or an unknown name gives -1, a code
		 * no day uses.
		 */
		public static short getDayOfWeekByName(String enumName) {
			if (enumName == null) {
				return -1;
			}
			for (DayOfWeek day : DayOfWeek.values()) {
				if (enumName.equalsIgnoreCase(day.nameOfDay)) {
					return day.dayOfWeek;
				}
			}
			return -1;
		}
	}

	/**
	 * Calendar types and their mapping to persistence 
	 */
	public static enum CalendarType {

		/**
		 * FLEXIBLE and FIXED carry names that differ from their constant names, so name lookups
		 * must use these strings.
		 */
		FULLTIME(1, "FULLTIME"), FLEXIBLE(2, "FLEXIBLEHOURS"), FIXED(3,
				"FIXEDHOURS");

		private short type;
		private String name;

		CalendarType(int type, String name) {
			this.type = (short) type;
			this.name = name;
		}

		public short getType() {
			return this.type;
		}

		public String getName() {
			return this.name;
		}

		public static Optional<CalendarType> getEnumByType(int calType) {
			for (CalendarType ct : CalendarType.values()) {
				if (calType == ct.type) {
					return Optional.of(ct);
				}
			}
			return Optional.absent();
		}

		public static Optional<CalendarType> getEnumByName(String enumName) {

			if (enumName == null) {
				return Optional.absent();
			}
			for (CalendarType ct : CalendarType.values()) {
				// Unlike the day lookup this match is case-sensitive: "fixedhours" yields absent,
				// only "FIXEDHOURS" gives FIXED.
				if (enumName.equals(ct.name)) {
					return Optional.of(ct);
				}
			}
			return Optional.absent();

		}

	}
}
