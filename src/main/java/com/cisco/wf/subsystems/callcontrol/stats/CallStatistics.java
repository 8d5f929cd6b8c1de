/*
 * Counts incoming calls by category, turns the counts into calls-per-second figures at each
 * interval and feeds the total into an overload detector that switches the provider's overload
 * state. Call paths increment the four CpsCounter instances. A TimerManager timer (when useTimer
 * is set) or a dedicated ThreadExecutor thread periodically runs intervalCalc, which reads and
 * resets the counters, scales them to a CPS_WINDOW-second basis and passes them to calculate.
 * calculate drives OverloadControl and rebuilds the summary strings returned by getCpsData and
 * getCliData. init must run once, after getInstance, before any counter is incremented or any
 * interval is calculated.
 */
package com.cisco.wf.subsystems.callcontrol.stats;

import com.cisco.jasmin.Provider;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.callcontrol.GenericCallControlGroup;
import com.cisco.wf.subsystems.callcontrol.timer.ITimerCallbackInf;
import com.cisco.wf.subsystems.callcontrol.timer.TimerManager;

import java.util.Arrays;

public class CallStatistics implements ITimerCallbackInf
{
	/**
	 * Length of the counting window in seconds; the CPS strings and OverloadControl both divide a
	 * window's call count by this value.
	 */
	private static final int CPS_WINDOW = 5;
	private static final int MAX_IDLE   = 10;
	private static final int DEFAULT_THRESHOLD = 600;
	
	private static final int MIN_THRESHOLD = 480;
	
	/**
	 * Lazily created singleton; getInstance is synchronized so concurrent first calls share one
	 * object.
	 */
	private static CallStatistics theInstance = null;
	
	private OverloadControl overload  = null;

	private Log ccLog = null;

	private TimerManager tmrApi = null;
	private String key = "CallStatistics";
	/**
	 * Suffix appended to key so each restarted timer gets a distinct name and token, for example
	 * CallStatistics0, then CallStatistics1.
	 */
	private int i		= 0;
	
	private CpsCounter ringtone		= null;
	private CpsCounter whisper		= null;
	private CpsCounter agentGreeting= null;
	private CpsCounter others		= null;
	private String cpsTotal			= "";
	private String cpsRt			= "";
	private String cpsWhisp			= "";
	private String cpsAg			= "";
	private String cpsOthers		= "";
	private String data				= "";
	
	private String cliData			= "";
	
	/**
	 * Set once enough consecutive empty intervals have passed, and used to stop the per-interval
	 * debug trace while no calls arrive.
	 */
	private boolean idle			= false;
	private int idleCount			= 0;
	private ThreadExecutor executor = null;
	/**
	 * Actual length of the last executor wait in milliseconds, used by scaleToWindow; it starts at
	 * one window.
	 */
	private long intervalDuration	= CPS_WINDOW * 1000L;
	private boolean useTimer		= false;
	private int ccSessThreshold = DEFAULT_THRESHOLD;
	
	private SipStats stats = null;
	
	private CallStatistics()
	{
		//constructor supressed
	}
	
	public static synchronized CallStatistics getInstance()
	{
		if(theInstance == null)
		{
			theInstance = new CallStatistics();
		}
		return theInstance;
	}
	
	/**
	 * Creates the counters and the overload detector, then starts periodic evaluation either as a
	 * one-shot timer that intervalCalc re-arms or as a background thread.
	 */
	public void init(Log log)
	{
		ccLog			= log;
		ringtone		= new CpsCounter();
		whisper			= new CpsCounter();
		agentGreeting	= new CpsCounter();
		others			= new CpsCounter();
		overload		= new OverloadControl(ccLog);
		tmrApi  		= TimerManager.getInstance();
		stats = SipStats.getInstance();
		if(useTimer)
		{
			tmrApi.startTimer(key + i, CPS_WINDOW, this, key + i);
			trace("CallStatistics started");
		}
		else
		{
			executor = new ThreadExecutor();
		}
	}

	/**
	 * Only stops the executor thread; a pending timer is not cancelled here.
	 */
	public void destroy() 
	{
		if (executor != null)
		{
			executor.destroy();
		}
	}
	
	public void incrementRingtone()
	{
		ringtone.increment();
	}

	public void incrementWhisper()
	{
		whisper.increment();
	}

	public void incrementAg()
	{
		agentGreeting.increment();
	}

	public void incrementOthers()
	{
		others.increment();
	}
	
	public String getCpsData()
	{
		return data;
	}
	
	public String getCliData()
	{
		return cliData;
	}
	
	/**
	 * Runs on the timer thread and hands the calculation to the shared timer-callback executor.
	 */
	@Override
	public void onTimeout(Object obj) 
	{
		trace1("TIMER: CallStatistics timer fired");
		try 
		{
			GenericCallControlGroup.getTimerCbExecutor().execute(
					new Runnable() {
						public void run() {
							intervalCalc();
							trace1(" TIMER: Statistics: onTimeout: exiting.");
						}
					});
		} catch (InterruptedException ie) 
		{
			trace("Statistics onTimeout: Timer Exception; reason:" + ie.getMessage());
		}
	}
	
	/**
	 * Each counter is read and reset as a pair, so a call counted between getCounter and reset is
	 * dropped rather than carried into the next interval.
	 */
	private void intervalCalc()
	{
		trace1("statsTimerTimeoutHandling: handling");
		int rt = ringtone.getCounter();
		ringtone.reset();
		int whisp = whisper.getCounter();
		whisper.reset();
		int ag = agentGreeting.getCounter();
		agentGreeting.reset();
		int oth = others.getCounter();
		others.reset();
		calculate(scaleToWindow(rt),scaleToWindow(whisp),scaleToWindow(ag),scaleToWindow(oth));
		// The timer is one-shot, so it has to be re-armed here under a new key for evaluation to
		// continue.
		if(useTimer)
		{
			i++;
			tmrApi.startTimer(key + i, CPS_WINDOW, this, key + i);
		}
	}

	/**
	 * Converts a count taken over intervalDuration milliseconds into the equivalent count for a
	 * CPS_WINDOW window; for example, 40 calls over a 10000 ms wait give round(40*5000/10000) =
	 * 20.
	 */
	private int scaleToWindow(int count)
	{
		if (useTimer)
		{
			return count;
		}
		return (int) Math.round(count * (CPS_WINDOW * 1000.0) / intervalDuration);
	}
	
	/**
	 * Expects counts already scaled to one CPS_WINDOW window.
	 */
	private void calculate(int  rt, int wh, int ag, int ot)
	{
		int total = rt +wh + ag + ot;

		int 	concurrentCalls = stats.getActiveCallsNumber();

		// Runs on every interval, including empty ones, so the weighted history decays toward zero
		// when traffic stops.
		overload.determineOverload(total);
		
		// Formats count/5 as a one-decimal string without floating point, since each remainder
		// step is 0.2; for example, 23 calls give 4 and 3*2, so "4.6".
		cpsTotal = total/CPS_WINDOW + "." + (total%CPS_WINDOW)*2;
		cpsRt	 = rt/CPS_WINDOW + "." + (rt%CPS_WINDOW)*2;
		cpsWhisp = wh/CPS_WINDOW + "." + (wh%CPS_WINDOW)*2;
		cpsAg	 = ag/CPS_WINDOW + "." + (ag%CPS_WINDOW)*2;
		cpsOthers= ot/CPS_WINDOW + "." + (ot%CPS_WINDOW)*2;
		data	 = "CPS Total=" + cpsTotal + " RT=" + cpsRt + " WH=" + cpsWhisp + " AG=" + cpsAg + " OT=" + cpsOthers + " CC=" + concurrentCalls + overload.getIntervalData();
		cliData = "\n\tTotal CPS = "+ cpsTotal + "\n\t  Ringtone CPS = " + cpsRt + "\n\t  Whisper CPS = " + cpsWhisp + "\n\t  Agent Greeting CPS = " + cpsAg + "\n\t  Others CPS = " + cpsOthers + "\n" ;
		// Any nonzero total clears idle. With MAX_IDLE 10, zero intervals 1 to 11 raise idleCount
		// to 11, and the 12th consecutive zero interval sets idle.
		if (total == 0)
    	{
    		if (idleCount > MAX_IDLE)
    		{
    			idle = true;
    		}
    		else
    		{
    			idleCount++;
    		}
    	}
		else
		{
			idleCount = 0;
			idle = false;
		}
		if(!idle)
		{
			trace(data);
		}
	}

	/**
	 * Background thread that wakes every getWaitDuration milliseconds and runs intervalCalc; it
	 * starts itself from the constructor.
	 */
	private class ThreadExecutor implements Runnable 
	{
		private Thread _executorThread = null;
		private boolean _shutdown = false;
		private Object obj = new Object();

		private ThreadExecutor() 
		{
			init();
		}
		
		/**
		 * Sets the flag before notifying under the lock, so a thread blocked in wait wakes up,
		 * sees the shutdown and leaves the loop without a final calculation.
		 */
		public void destroy() 
		{
			_shutdown = true;
			synchronized(obj)
			{
				obj.notifyAll();
			}
		}
		
		private boolean isShutdown() 
		{
			return _shutdown;
		}
		
		private int init()
		{			
			trace("ThreadExecutor::init");
			_executorThread = new Thread(this, "STATISTICS-EXECUTOR");
			_executorThread.start();			
			return 0;
		}
		
	    public void run() 
	    {
	    	String THREAD_NAME = Thread.currentThread().getName();
	    	trace("ThreadExecutor:"+ THREAD_NAME +": has started");
	    	
	    	while (!isShutdown())
	    	{	    		
	    		synchronized(obj)
	    		{
	    			boolean requestPending = true;
	    		
	    			if (requestPending)
	    			{
    	    			try 
    	    			{
    	    				// The wait length is read before each sleep, so a change in overload
    	    				// state alters the next interval's length, and intervalDuration
    	    				// records it for scaling.
    	    				long waitDuration = getWaitDuration();
    	    				intervalDuration = waitDuration;
    	    				obj.wait(waitDuration);    	    				

    	    				if (!isShutdown())
    	    				{
    	    					intervalCalc();
    	    				}
    	    				else
    	    				{
    	    					break;
    	    				}
    	    			} 
    	    			catch (InterruptedException ex) 
    	    			{
    	    				trace("ThreadExecutor:"+THREAD_NAME+": exception");
    	    				requestPending = false;
    	    			}
	    			}
	    		}
	    	}
	    	trace("ThreadExecutor:"+THREAD_NAME+": exiting");
	    }
	}
	
	/**
	 * While overloaded, the interval length follows recoverDuration; intervalCalc scales the
	 * counts to a CPS_WINDOW basis.
	 */
	private long getWaitDuration()
	{
		// 5000 ms equals CPS_WINDOW seconds, so outside overload scaleToWindow leaves counts
		// unchanged.
		long value = 5000;
		
		if (overload.isOverloadState())
		{
			value = overload.getRecoverDuration();
		}
		
		return value;
	}
	
	private void trace(String message) 
	{
		if( ( ccLog != null) && ccLog.isEnabled(LogLevels.DEBUG))
		{
			ccLog.debug(" CallStatistics: " + message);
		}
	}

	private void trace1(String message) 
	{
		if( ( ccLog != null) && ccLog.isEnabled(LogLevels.XDEBUG))
		{
			ccLog.debug(" CallStatistics: " + message);
		}
	}

	/**
	 * Counts at or above ccSessThreshold (600 unless changed) are treated as the limit having been
	 * reached.
	 */
	public boolean isMaxConcurrentSessionsReached()
	{				
		if(stats.getActiveCallsNumber() >= ccSessThreshold)
		{ 
			if (ccLog.isEnabled(LogLevels.XDEBUG3))
				ccLog.debug("CallStatistics: Concurrent Calls  " + stats.getActiveCallsNumber() + " is more than Threashold  " + ccSessThreshold);
			return true;
		}
		else
		{			
			return false;
		}
	}
	
	public void setSetCpshreshold(double max)
	{
		overload.setSetCpshreshold (max);
		
	}

	public void setRecoverDuration(int recoveryTime)
	{
		overload.setRecoverDuration (recoveryTime);
		
	}
	
	public boolean isSystemOverloaded()
	{
		return overload.isOverloadState();
	}

	public void setProvider(Provider provider)
	{
		overload.setProvider(provider);
	}
	

	/**
	 * Keeps a sliding history of the last five per-interval CPS values and sets overload when
	 * their weighted average exceeds cpsThreshold, unless a plain average of the newest four stays
	 * at or below it.
	 */
	private static class OverloadControl
	{
	    private static final double DEF_CPS_THRESHOLD   	= 12.7;
	    private static final int 	DEF_RECOVER_DURATION	= 5000;	    
	    private static final double DEF_LOW_WATERMARK		= 0.97;
	    
	    private static final int CPS_NUM_INTERVAL      		= 5;
	    
	    private Log ccLog 			= null;
	    private Provider provider	= null;
	    private long recoverDuration= DEF_RECOVER_DURATION;
	    
	    private boolean isCpsOverload = false;
	    
	    private double cpsThreshold;
	    private int    mCountCpsOverload =0;

	    private double[] m_cps_calc = new double[CPS_NUM_INTERVAL];
	    /**
	     * Weights for the history slots from oldest to newest, summing to 12, so the newest
	     * interval counts five times as much as the oldest.
	     */
	    private double[] m_cps_weight = {1, 1, 2, 3, 5};
	    private long   m_last_calculation = 0;
	    private double m_sum = 0;
	    private double m_sum_weight = 12;
	    
	    private String m_log_interval_data = "";
	    
	    private double currCps = 0;
	    
	    OverloadControl(Log log) 
	    {
	    	ccLog			= log;	    	
	    	
	    	this.cpsThreshold = DEF_CPS_THRESHOLD;
	    	
	    	resetCounters();
	    }
	    
	    public boolean isOverloadState ()
	    {
	    	return isCpsOverload;
	    }
	    
	    public void setProvider (Provider provider)
	    {
	    	this.provider = provider;
	    }
	    
	    public void setSetCpshreshold (double value)
	    {
	    	cpsThreshold = value;
	    }

	    public void setRecoverDuration (long value)
	    {
	    	recoverDuration = value;
	    }

	    public long getRecoverDuration()
	    {
	    	return recoverDuration;
	    }

	    /**
	     * Depends on setProvider having been called, because the provider state is pushed on every
	     * interval.
	     */
	    public void determineOverload(int callsInInterval)
	    {	    	
	    	determineCpsOverload(callsInInterval);
	    	
	    	if (isCpsOverload)
	    	{
	    		provider.setOverloadState(true);
	    	} 
	    	else 
	    	{
	    		provider.setOverloadState(false);
	    	}
	    }
	    
	    private void determineCpsOverload(int total)
	    {
		    long m_curr_stamp = System.currentTimeMillis();

	        // If the clock has not moved past the previous calculation, this interval is skipped
	        // and only the timestamp is recorded.
	        if(m_curr_stamp <= m_last_calculation)
	        {
	            m_last_calculation = m_curr_stamp;
	            return;
	        }
	        
	        // Converts the window count to calls per second; 23 calls give 4 + 3/5.0 = 4.6.
	        int intVal = total/CPS_WINDOW;
	        int remainder = total%CPS_WINDOW;
	        double decimal = remainder/5.0;

	        currCps = (intVal+decimal);
	        
	        update(currCps);
	        overloadCheck(m_curr_stamp);
	        
	        m_last_calculation = m_curr_stamp;
	    }
	
	    private void resetCounters()
	    {
			for(int i = 0; i < CPS_NUM_INTERVAL; i++)
		    {
		        m_cps_calc[i] = 0.0;
		    }
	    }
	    
	    /**
	     * Has hysteresis only through state: once on, overload stays on until the weighted average
	     * drops to cpsThreshold or below.
	     */
	    private void overloadCheck(long m_curr_stamp)
	    {
	    	boolean spike_check = false;
	        
	        double avg = m_sum/m_sum_weight;
	        
	        if(true == isCpsOverload)
	        {
	            if(avg <= cpsThreshold)
	            {
	                recover(avg);
	            }
	            else
	            {
	            	ccLog.debug(" OVERLOAD : <CON> : CPS = " + avg + ", TH[" + cpsThreshold + "]" + getIntervalData());
	            }
	        }
	        else
	        {
	            if(avg > cpsThreshold)
	            {
	                // Example with threshold 12.7 and history [0,0,0,0,40]: the weighted average
	                // is 200/12 = 16.7, but the newest four average 10, so overload is not set.
	                spike_check = checkSpikeInPreviousInterval();

	                if (spike_check == true)
	                {
	                    return;
	                }

	            	isCpsOverload = true;
	            	mCountCpsOverload++;
	                ccLog.debug(" OVERLOAD : <ON> : CPS = " + avg + ", TH[" + cpsThreshold + "]" + getIntervalData());
	            }
	        }
	    }
	    
	    private void recover(double avg)
	    {
		    isCpsOverload = false;
	        ccLog.debug(" OVERLOAD : <OFF> : CPS = " + avg + ", TH[" + cpsThreshold + "]" + getIntervalData());
	    }
	    
	    /**
	     * Shifts the history one slot toward index 0, dropping the oldest value, appends cps at
	     * the newest slot and recomputes the weighted sum and total weight.
	     */
	    private void update(double cps)
	    {
	        m_sum = 0;
	        m_sum_weight = 0;

	        for(int i = 0; i < CPS_NUM_INTERVAL -1 ; i++)
	        {
	            m_cps_calc[i] = m_cps_calc[i+1];     
	            m_sum += m_cps_calc[i] * m_cps_weight[i];
	            m_sum_weight += m_cps_weight[i];
	        }

	        m_cps_calc[CPS_NUM_INTERVAL -1] = cps;
	        m_sum += cps * m_cps_weight[CPS_NUM_INTERVAL -1];
	        m_sum_weight += m_cps_weight[CPS_NUM_INTERVAL -1];
	        
	        setIntervalData();
	    }

	    private boolean checkSpikeInPreviousInterval()
	    {
	    	double sum = 0;

	        int i;
	        double avg;
	        boolean isspikeAtPos0 = false;
	        
	        // Averages slots 1 to 4, the four newest values, with equal weights.
	        for(i = 1; i < CPS_NUM_INTERVAL; i++)
	        {
	            sum = sum + m_cps_calc[i];
	        }
	        
	        avg = sum/(CPS_NUM_INTERVAL -1);
	        
	        if (avg <= cpsThreshold	)
	        {
	            ccLog.debug(" CPS_OVERLOAD : is Sudden spike so not setting overload");
	            isspikeAtPos0 =  true;
	        }
	        
	        return isspikeAtPos0;
	    }
	    
	    private void setIntervalData() 
	    {
	    	// Snapshot of the history, overload count and threshold, appended to the interval and
	    	// overload log lines.
	    	m_log_interval_data = 	  " <m_cps_calc=" + Arrays.toString(m_cps_calc) + ",OL[" + mCountCpsOverload + "]>"					
	    								+ " TH=" + cpsThreshold;										
	    }

	    private String getIntervalData() 
	    {
	    	return m_log_interval_data;
	    }

	}

}
