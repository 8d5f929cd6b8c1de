package com.cisco.wf.subsystems.edbs;

import com.cisco.wfapi.WFTracingLog;

/** The MonitorEDBSStatus thread periodically monitors the status 
 *  of edbs connections.
 *
 */

 
public class MonitorEDBSStatus implements Runnable
{
    /**
     * One minute in milliseconds; both constructors overwrite it.
     */
    private int  pollInterval = 60000;
    private WFTracingLog tLog = null;
    private Thread monitorThread = null;
    
    /** Constuctor 
     *
     */

    public MonitorEDBSStatus() 
    {
       this(60000);
    }

    /** Constuctor 
     *  Sets the poll interval for the MonitorEDBSStatus to call
     *  the checkConnectivity() method to the poll interval setting
     *  from WF.
     */

    public MonitorEDBSStatus(int pollInterval)
    {
        this.pollInterval = pollInterval;
        tLog = SubsystemEDBS.getTracingLog();
        monitorThread = new Thread(this, "MonitorEDBSStatus");     
        tLog.trace("EDBS connections will be monitored every :: " + this.pollInterval + " milliseconds");
    }

    public synchronized void stopThread() 
    {
        tLog.trace("MonitorEDBSStatus thread received notification to terminate.");
        // The null field is the stop signal that run() checks, and notifyAll() cuts the current
        // wait short.
        monitorThread = null;
        notifyAll();
    }
    
    public void start() 
    {
        // Once stopThread() has run, the thread reference is null and this call throws
        // NullPointerException.
        monitorThread.start();
    }

    /** Called by Java runtime system to schedule thread
     *
     */
    
    @Override
    public synchronized void run()
    {
        tLog.trace("MonitorEDBSStatus thread started successfully at database subsystem start.");
        
        // Connectivity is checked once as soon as the thread starts, then after each pollInterval.
        while (monitorThread != null) 
           {
            try
            {
                // This runs while holding the monitor, so stopThread() waits until the thread is
                // back in wait().
                SubsystemEDBS.instance().checkConnectivity();
                
                // releases the monitor so stopThread() can wake this thread
                wait(pollInterval);
            }
            catch (InterruptedException ie)
            {
                tLog.trace("MonitorEDBSStatus thread interrupted in its wait state.",ie);
                break;
            }
        }
        tLog.trace("MonitorEDBSStatus thread terminating. Received subsystem shutdown notification.");
    }
}
