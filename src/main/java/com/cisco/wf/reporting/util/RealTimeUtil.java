/*
 * Converts a local millisecond time to GMT using the default time zone, and returns today's local
 * midnight. convertToGmt first subtracts the raw offset, then also subtracts the DST saving when
 * both that result and the shifted time fall in daylight time.
 */
package com.cisco.wf.reporting.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RealTimeUtil {
	
	public static long convertToGmt(long time) {
		TimeZone tz = TimeZone.getDefault();
		long GmtMills = time - tz.getRawOffset();
		//all this in order to take care of day light savings
		Date date = new Date(GmtMills);
		if(tz.inDaylightTime(date)){
			Date dt1 = new Date(date.getTime()-tz.getDSTSavings());
			if(tz.inDaylightTime(dt1)){
				date=dt1;
			}
		}
		return date.getTime();
		
	}
	
	public long getMidnightTimeInMillis() {
		Calendar midNightTime= Calendar.getInstance();
		midNightTime.set(Calendar.HOUR_OF_DAY,0);
		midNightTime.set(Calendar.MINUTE,0);
		midNightTime.set(Calendar.SECOND,0);
		midNightTime.set(Calendar.MILLISECOND,0);
		return midNightTime.getTimeInMillis();
	}

}
