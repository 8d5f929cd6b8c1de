/*
 * Runs a one-shot timer for one gateway call. After the maximum terminating-tone analysis time, it
 * marks itself timed out and posts an abandon request for the call to the dialer listener queue.
 * If the thread is interrupted while it sleeps, nothing is posted, and isTimedOut stays false, so
 * callers can tell which path was taken.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.msgs.OutboundAbandonASMGwCallReqMsg;

public class ASMTerminatingToneDetectionThread extends Thread
    implements LogLevels
{
    private GWCall gwCall = null;
    private int timeout = 0;
    private static Log obLog =
        SubsystemOutbound.getLogObject();
    /**
     * Volatile so that another thread calling isTimedOut sees the write that run makes once the
     * sleep completes.
     */
    private volatile boolean timedOut = false;

    public ASMTerminatingToneDetectionThread()
    {
    }

    public ASMTerminatingToneDetectionThread(GWCall gwCall)
    {
        this.gwCall = gwCall;
        // Read once here, so a later change to the configured maximum does not affect a thread
        // already built.
        timeout = SIPAdapter.getMaxTermToneAnalysis();
        if(obLog.isEnabled(XDEBUG))
        {
            obLog.debug(XDEBUG,"ASMTerminatingToneDetectionThread: constructed with timeout:" + timeout + ", gwCall:" + gwCall);
        }
    }

    public GWCall getGWCall()
    {
        return gwCall;
    }

    public boolean isTimedOut()
    {
        return timedOut;
    }

    public void run()
    {
        try
        {
            sleep(timeout);
            timedOut = true;
            SubsystemOutbound.instance().getDialerListenerMsgQ().post(new OutboundAbandonASMGwCallReqMsg(gwCall));
            if(obLog.isEnabled(DEBUG))
            {
                obLog.debug(DEBUG,"ASMTerminatingToneDetectionThread: Disconnecting due to timeout, dlcID: " + gwCall.getDlcID());
            }

        }
        catch(InterruptedException e)
        {
            if(obLog.isEnabled(XDEBUG2))
            {
                obLog.debug(XDEBUG2,"ASMTerminatingToneDetectionThread: Interrupted for dlcID: " + gwCall.getDlcID());
            }
        }
    }
}
