package com.cisco.wf.subsystems.callcontrol.timer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * @class TimerObject
 * 
 * Timer representation for the calling thread to synchronize time and process its current iteration
 * 
 */
public class TimerObject {
	private String timerId;
	private long startTime;
	private long duration;
	private long expectedEndTime;
	private String dataStamp;
	
	private ITimerCallbackInf cb;
	private Object data;
	
	public String getTimerId() {
		return(timerId);
	}
	
	public ITimerCallbackInf getCb() {
		return(cb);
	}
	
	public Object getData() {
		return(data);
	}
	
	/*
	 * @const
	 * 
	 * Timer timestamp construction
	 * 
	 * @param timerId Index in the vector contains the timerId
	 * @param timeoutInSecs Arbitrary timeout value in seconds
	 * @param cb callback
	 * @param data Arbitrary data
	 */
	public TimerObject(String timerId, int timeoutInSecs, ITimerCallbackInf cbArg, Object dataArg) {
		this.timerId = timerId;
		startTime = Calendar.getInstance().getTime().getTime();
		// The long multiply keeps large values exact; 3,000,000 s gives 3,000,000,000 ms, beyond
		// the int range. For 30 s, expiry is start + 30000.
		duration = 1000L * timeoutInSecs; //Convert in millisec
		expectedEndTime = startTime + duration;
		dataStamp = getDateStamp();
		
		cb = cbArg;
		data = dataArg;	
	}
	
	/*
	 * @public isTimedout()
	 * 
	 * Check if the timer duration has already expired
	 * 
	 * @return boolean
	 */
	public boolean isTimedout() {
		long currentTime = Calendar.getInstance().getTime().getTime();
		// A strict comparison: exactly at expiry this returns false, while the one-argument form
		// returns true.
		return(currentTime-startTime > duration);
	}

	/*
	 * @public isTimedout()
	 * 
	 * Check if the timer duration has already expired
	 * 
	 * @param currentTime getTime() - Has to be invoked by the caller in order to de-couple the time shift
	 * @return boolean
	 */
	public boolean isTimedout(long currentTime) {
		// A zero or negative timeout fires on the first tick after activation.
		return(expectedEndTime <= currentTime);
	}
	
	public String toString() {
		return("<Timer:" + timerId + ";started:" + dataStamp + ">");
	}

	private String getDateStamp() {
    	Date dNow = new Date( );
    	// hh is the 12-hour clock; the stamp feeds only toString.
    	SimpleDateFormat ft = new SimpleDateFormat ("yyyy.MM.dd hh:mm:ss:SSS");
    	String date = ft.format(dNow);
    	
    	return(date);
	}
}
