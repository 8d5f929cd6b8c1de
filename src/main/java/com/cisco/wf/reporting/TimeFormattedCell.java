/*
 * Keeps a millisecond count and its H:MM:SS text, built once in the constructor and returned by
 * toString. compareTo orders cells by the count, not by the text.
 */
package com.cisco.wf.reporting;

public class TimeFormattedCell
{
	private long time = 0;
	private String formattedTime = null;

	/**
	 * For example, 3725000 gives "1:02:05" and 59999 gives "0:00:59". Hours are not padded,
	 * leftover milliseconds are dropped, and a negative value fails every test and gives
	 * "0:00:00".
	 */
	public TimeFormattedCell(long inTimeInMilis)
	{
		time = inTimeInMilis;
		String result = "";
		long nDigit = inTimeInMilis;
		if (nDigit >= 3600000) {
			result += nDigit / 3600000 + ":";
			nDigit -= nDigit / 3600000 * 3600000;
		}
		else {
			result = result + "0" + ":";
		}
		if (nDigit >= 60000) {
			long minute = nDigit / 60000;
			result = (minute <  10) ? result + "0" + minute + ":" : result + minute + ":";
			nDigit -= nDigit / 60000 * 60000;
		}
		else {
			result = result + "00" + ":";
		}
		if (nDigit >= 1000) {
			long second = nDigit / 1000;
			result = (second < 10) ? result + "0" + second : result + second;
		}
		else result += "00";
		formattedTime = result;
	}

	@Override
	public String toString()
	{
		return formattedTime;
	}

	/**
	 * Compares the raw millisecond counts; a null argument throws NullPointerException when its
	 * time is read.
	 */
	public int compareTo(TimeFormattedCell anotherTime)
	{
		if (time < anotherTime.time) {
			return -1;
		}
		else if (time > anotherTime.time) {
			return 1;
		}
		return 0;
	}
}
