/*
 * Each pass clears the received flag, sleeps pingInterval, and pings the stored remote report with
 * isAlive if nothing called update or setReceived in the meantime. A RemoteException from the
 * ping, or having no report at all, leads to reconnect. reconnect asks the matching real-time data
 * manager to connect its remote client object and registers it only if that connect succeeds. The
 * received flag is written by other threads and read by this loop, and stopWorking interrupts the
 * thread to end it.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wf.reporting.remote.IVRRemoteReport;

import java.rmi.RemoteException;

// Pings the remote report object when no stats were received during the last interval and reconnects on failure.
// One class for both real-time data managers: the agent/queue one (IAQRemoteReport, IAQRealTimeDataManager)
// and the IVR one (IVRRemoteReport, SIPRealTimeDataManager); the remote report given says which.
class KeepAliveThread extends com.cisco.executor.Thread 
{
    /**
     * Static and fixed at 10000, shared by IAQ and IVR instances; it is the length of each
     * listening window.
     */
    private static long pingInterval = 10000;
    
    private IAQRemoteReport remoteReport = null;
	private IVRRemoteReport ivrRemoteReport = null;
    /** Set by the IVR constructor: reconnect through SIPRealTimeDataManager. */
    private boolean ivr = false;
    /**
     * Volatile so that update or setReceived calls from another thread are seen by the loop after
     * it wakes.
     */
    private volatile boolean received = false;
    private Log  rtdmLog = null;

    public KeepAliveThread (IAQRemoteReport remoteReport)
    {
        super("RTDM-KeepAlive","RTDM-KeepAlive",IAQRealTimeDataManager.instance().getRtdmLog());
        this.remoteReport = remoteReport;
        this.rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
    }

	public KeepAliveThread(IVRRemoteReport remoteReport) {
		super("IVR-RTDM-KeepAlive", "IVR-RTDM-KeepAlive", SIPRealTimeDataManager
				.instance().getRtdmLog());
		this.ivrRemoteReport = remoteReport;
		// Routes reconnect to SIPRealTimeDataManager instead of IAQRealTimeDataManager.
		this.ivr = true;
		rtdmLog = SIPRealTimeDataManager.instance().getRtdmLog();
	}

    public void run()
    {
        while (true)
        {                         
            if (this.interrupted()) 
                return;
            
            try
            {
                rtdmLog.debug ("KeepAlive goes to sleep");
                // Cleared before sleeping, so only a notification that arrives during this window
                // suppresses the ping.
                received = false;
                sleep (pingInterval);      
                rtdmLog.debug ("KeepAlive wakes up");
            }
            catch ( InterruptedException e )
            {
                rtdmLog.debug ("KeepAliveThread interrupted:" + e);
                return;
            }
  
            try
            {
                if (!received)   // if there was no communication from the other end
                {
                    rtdmLog.debug ("RTDM didn't receive stats -> ping");
                    // The IAQ report is tried first; with neither report set there is nothing to
                    // ping, so reconnect is called directly.
                    if (remoteReport != null)
                    {
                        remoteReport.isAlive();    // try to ping      
                    }
					else if (ivrRemoteReport != null) {
						ivrRemoteReport.isAlive();
					}
                    else
                        reconnect();
                }         
            }
            catch ( RemoteException e )
            {  
                rtdmLog.debug ("KeepAliveThread RemoteException:" + e);
                reconnect();
                // Returns to the loop top, where an interrupt is checked before the next window
                // starts.
                continue;
            }
        }
     }
    
    public void reconnect()
    {
	if (ivr) {
		if (SIPRealTimeDataManager.instance().connectRemoteClientObject())
			SIPRealTimeDataManager.instance().registerRemoteClientObject();
		else
			rtdmLog.debug("IVR KeepAliveThread couldn't reconnect to active server");
		return;
	}
        if (IAQRealTimeDataManager.instance().connectRemoteClientObject())
            IAQRealTimeDataManager.instance().registerRemoteClientObject();
        else
            rtdmLog.debug ("KeepAliveThread couldn't reconnect to active server");
    }
    
    /**
     * update and setReceived have the same effect: either one marks the current window as having
     * received stats.
     */
    public void update()
    {
        received = true;
    }

	public void setReceived() {
		received = true;
	}
    
    public void stopWorking()
    {
        interrupt();
        rtdmLog.debug ("Stop KeepAliveThread");
    }
}
