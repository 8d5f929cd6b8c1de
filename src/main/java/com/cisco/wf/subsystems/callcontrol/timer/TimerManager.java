package com.cisco.wf.subsystems.callcontrol.timer;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/*
 * @class TimerManager
 * This is the basic and lightweight implementation of Timers being used for various purposes
 * 
 * Timers in WF, need to operate in a singular thread based model so that heavy weight threads are not highly burdened. 
 * Therefore a high level multi-timer wrapper is implemented. 
 * 
 * The minimum time tick is configurable. The required logger instance is had to be passed in the start routine.
 * 
 * NOTE: to reduce the thread weight, the TimerCallback is not invoked as a function invocation under the same
 * 		  timer thread context
 *        
 * TODO: Needs to addressed following questions
 * 				(a) OneShot or Multiple shots
 * 
 * NOTE: Singleton access
 * 
 *  @param ILoggerInf log
 *  @param int ticks (or ticks)
 * 
 */
public class TimerManager {

	/**
	 * A requested tick of 20 or less is replaced by the 100 default; for example 50 is kept and 20
	 * becomes 100. The tick is used as the Timer period in milliseconds.
	 */
	private static final int MIN_TICK_DURATION = 20;
	private static final int DEFAULT_TICK_DURATION = 100;
	
	private static TimerManager theInstance = null;
	
	private TheTimer theTask = null;
	
	private boolean started=false;
	private Object stateObj = null;
	private ILoggerInf log = null;
	
	/**
	 * Handed to the timer task as its active list; entries change only on the timer thread.
	 */
	private Map <String, TimerObject> activeSessions = Collections.synchronizedMap( new HashMap<String, TimerObject>(36)); //Map of active sessions to manage the timers
	
	/**
	 * Ids to drop from the active list on the next tick, guarded by lock.
	 */
	private Vector<String> staleSessions= new Vector<String>(); 
	
	/**
	 * Filled by the timer thread and drained by the callback thread, both under lockToList.
	 */
	private Vector<TimerObject> timeoutVector = new Vector<TimerObject>();
	
	/**
	 * A second start for the same id before the next tick replaces the first; on activation it
	 * also replaces any active timer with that id.
	 */
	private Map <String, TimerObject> queuedStamps = Collections.synchronizedMap( new HashMap<String, TimerObject>(36)); //Timers queued to be moved onto the active map by the timer thread
	
	private byte lock[] = new byte[0];
	private byte lockToList[] = new byte[0];
	private final Object reqLock = new Object();


	public static synchronized TimerManager getInstance() {
		if(theInstance == null) {
			theInstance = new TimerManager();
		}
		return theInstance;
	}
	
	/*
	 * @const 
	 * 
	 * Disabled all the direct instantiation
	 * 
	 */
	private TimerManager() {
		stateObj = new Object();
	}
	
	/*
	 * @public startUp(...)
	 * 
	 * Start-up for the timer wrapper. internally creates the theTimer task
	 */
	public void startUp(ILoggerInf aLog, int hundredMillisecUnit) {
		synchronized(stateObj) {
			
			// The logger is replaced even when already started.
			log = aLog;
			
			int tick = DEFAULT_TICK_DURATION;
			if(hundredMillisecUnit > MIN_TICK_DURATION) {
				tick = hundredMillisecUnit;
			}
			
			// A second startUp only logs; the first tick length stays.
			if(!started) {
				//Initialize the timer task
				theTask = new TheTimer(tick, activeSessions);
				
				started = true;	
			} else {
				log.error("Timer manager is already initialized");
			}
		}
		
	}
	
	/*
	 * @public shutdown(...)
	 * 
	 * Stops the timer task and the callback thread
	 */
	public void shutdown() {
		synchronized(stateObj) {
			if(started) {
				if(null != theTask) {
					// Stops the callback loop first; that thread leaves only after its current
					// wait, up to WAIT_MILLISEC.
					theTask.shutdown();
					// TimerTask.cancel stops further runs of this task.
					theTask.cancel();
					theTask = null;
				}
				
				started = false;
			} 
		}
	}
	
	public Boolean isRunning() {
		synchronized(stateObj) {
			return(started);
		}
	}
	

	
	/*
	 * @public startTimer(...)
	 * 
	 * Starts the timer and register the timestamp in the Timer Vector
	 * 
	 * @param timerId Index in the vector contains the timerId 
	 * @param timeoutInSecs Arbitrary timeout value in seconds
	 * @param cb callback
	 * @param data Arbitrary data
	 */
	public boolean startTimer(String timerId, int timeoutInSecs, ITimerCallbackInf cb, Object data) {
		
		// The timer becomes active only on the next tick, but its expiry is counted from now,
		// because TimerObject records its start time when built.
		synchronized(lock) {
			queuedStamps.put(timerId, new TimerObject(timerId, timeoutInSecs, cb, data));
		}

		return(true);
	}
	
	/*
	 * @public restartTimer(...)
	 * 
	 * Restarts a previously stopped timer
	 * 
	 * NOTE: The timer needs to be stopped before being restarted
	 * 
	 * @param timerId Index in the vector contains the timerId
	 * @param timeoutInSecs Arbitrary timeout value in seconds
	 * @param cb callback
	 * @param data Arbitrary data
	 */
	public boolean restartTimer(String timerId, int timeoutInSecs, ITimerCallbackInf cb, Object data) {
		synchronized(lock) {
			// Without this, the pending cancel would be applied after activation on the next tick
			// and wipe out the new timer.
			if(staleSessions.contains(timerId)) {
				staleSessions.remove(timerId);
			}
			
			queuedStamps.put(timerId, new TimerObject(timerId, timeoutInSecs, cb, data));
		}
		return(true);
	}
	
	/*
	 * @public cancelTimer(...)
	 * 
	 * Cancels the timer; it is removed from the active timers on the next timer tick
	 * 
	 * @param timerId Index in the vector contains the timerId
	 */
	public boolean cancelTimer(String timerId) {
		synchronized(lock) {
			// Removal is deferred to the next tick; a pending cancel stops the timer from firing
			// then, but a timer already moved to timeoutVector still fires.
			staleSessions.add(timerId);
		}
		return(true);	
	}
	
	/*
	 * @private callTimeouts(..)
	 * 
	 * Run through the timeout vector and fire the notifications to the owners. This function is invoked by the callback thread.
	 */
	private void callTimeouts() {
		// Callbacks run while lockToList is held, so readyForTimeout on the timer thread waits
		// until they all return.
		synchronized(lockToList) {
			
			int size = timeoutVector.size();
			for(int i=0;i < size; i++) {
				try {
					notify(timeoutVector.get(i)); //Fire the notification
				} catch (Exception e) {
					log.error("ERROR:TimerManager: Callback exception:" + e.getMessage());
				}
			}
			
			timeoutVector.removeAllElements(); //Clean up the old contents
		}
	}
	
	/*
	 * @private readyForTimeout(..)
	 * 
	 * Called by the Timer thread proc to sent the Timer objects to the Callback Dispatch list
	 */
	private void readyForTimeout(TimerObject to) {
		synchronized(lockToList) {
			timeoutVector.add(to);
		}	
	}
	
	/*
	 * @private notify(..)
	 * 
	 * Based on the timer context, call the owner back for processing. The timer thread immediately returns to process the next iteration
	 */
	private void notify(TimerObject to) {
		ITimerCallbackInf cb = to.getCb();
		Object data = to.getData();
		
		// cb must not be null.
		cb.onTimeout(data);
	}
	
	/*
	 * @private triggerTimeouts(..)
	 * 
	 * Called by the timer thread to wake up the callback thread
	 */
	private void triggerTimeouts() {
		synchronized(reqLock) {
			// A wake-up sent while the callback thread is not waiting is lost, but its 3 s wait
			// timeout still drains the list.
			reqLock.notifyAll();
		}
	}

	/**
	 * Schedules itself as soon as it is constructed and starts its own callback thread.
	 */
	class TheTimer extends TimerTask {
		
		Map <String, TimerObject> activeTimers=null;
		
		TimeoutCallbackThread cbThread;
		
		Timer timer;
		
		public TheTimer(int hundredMillisecUnit, Map <String, TimerObject> actSessionMap) {
			super();

			activeTimers = actSessionMap;

			timer = new Timer();
			timer.scheduleAtFixedRate(this, new Date(), hundredMillisecUnit);
			
			cbThread = new TimeoutCallbackThread("TimerCbThread");
		}
		
		public void shutdown() {
			cbThread.shutdown();
			timer.cancel();
		}

		@Override
		/*
		 * The timer instance wakes up and iterates through the list of Timers. Any timed out instances are processed and the timer thread
		 * updates the list in the loop, accordingly
		 * 
		 * NOTE: The callback thread has to be woken up in order to perform the tasks in a separate context and not use
		 * 		 the timer thread for the same.
		 */
		public void run() {
			 Iterator <String> keyIter = null;
			   
			 try {
					 /*
					  * If any Timestamps are queued up, start them on the timer list
					  */
					 synchronized(lock) {
						 // Activation runs before removal, so a cancel issued after a start in the
						 // same tick removes the new timer.
						 activeTimers.putAll(queuedStamps);
						 queuedStamps.clear();
					 }
					 /*
					  * If any removal is scheduled, wipe out the timer first
					  */
					 synchronized(lock) {
						int size = staleSessions.size();
						for(int i=0;i<size;i++) {
							activeTimers.remove(staleSessions.get(i));
						}
						staleSessions.removeAllElements();
					 }

					 // cancelTimer below only queues the id, so the map does not change during
					 // this iteration; the entry leaves on the next tick.
					 keyIter = activeTimers.keySet().iterator();
					 boolean wakeupDispatcher = false;
					 // One time sample per tick, so every timer is compared against the same
					 // instant.
					 long currentTime = Calendar.getInstance().getTime().getTime();
					 
					 while(keyIter.hasNext()) {
						 TimerObject to = activeTimers.get(keyIter.next());
						 if(to.isTimedout(currentTime)) {
							 cancelTimer(to.getTimerId());
							 readyForTimeout(to); // Timer context is switched in the callback thread
							 wakeupDispatcher = true;
						 }
					 }
					 
					 /*
					  * At least one timeout occurred
					  */
					 if(wakeupDispatcher) {
						 triggerTimeouts(); // Trigger the Dispatcher thread
					 }
			 } catch(Throwable t) {
					// Catching everything keeps the Timer thread alive; an exception escaping
					// TimerTask.run would end it and stop all later ticks.
					log.error("ERROR:TimerManager: Exception:" + t.getMessage());
			 } 
		}
	}
	
	class TimeoutCallbackThread implements Runnable {
	        Thread runner;
	        boolean keepRunning = true;
	        /**
	         * Upper bound on shutdown delay and on a missed wake-up.
	         */
	        private final static int WAIT_MILLISEC=3000;
	  
	    TimeoutCallbackThread(String threadName) {
	        keepRunning = true;
	        runner = new Thread(this, threadName); // (1) create a new thread
	        runner.start(); // (2) start the thread
	    }
	    
	    public void shutdown() {
	    	keepRunning = false;
	    }
	  
	    public void run() {
	    	synchronized(reqLock) {
		    	try {
		    		while(keepRunning) {
		    			reqLock.wait(WAIT_MILLISEC);

		    			// After shutdown, entries still in timeoutVector are not delivered.
		    			if(keepRunning) {
		    				callTimeouts();
		    			}
		    		}
		    	} catch (Exception e) {
		    		// An exception reaching here, such as an interrupt during wait, ends this loop,
		    		// so later timeouts are only queued.
		    		log.error("ERROR:TimeoutCallbackThread: Exception" + e.getMessage());
		    	}
	    	}
	    }
	}
}
