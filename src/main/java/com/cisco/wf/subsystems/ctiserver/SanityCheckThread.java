/*
 * Checks the consistency of the shared ClientInfoTable every two minutes by calling checkSanity,
 * then logs the whole table when the most detailed debug level is on. The loop runs until the
 * thread is interrupted.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

class SanityCheckThread extends com.cisco.executor.Thread implements LogLevels, LogRealTimeFailures, Mnemonics
{
    private ClientInfoTable clientInfo = null;
    private Log trace = null;

    public SanityCheckThread(Log trace)
    {
        super("SanityCheckThread", "SanityCheckThread", trace);
        clientInfo = CRACTIServer.instance().getClientInfoTable();
        this.trace = trace;
    }

    public void run()
    {

        // Periodically checks the consistency of the client info tables.
        long timer = 120000L; // check every 2 minutes.
        while (!com.cisco.executor.Thread.interrupted())
        {
            try
            {
                // The first check happens only after a full interval has passed.
                com.cisco.executor.Thread.sleep(timer);

                if (trace.isEnabled(XDEBUG2))
                    trace.debug(XDEBUG2, "Sanity Check thread checking clientInfo tables.");

                clientInfo.checkSanity();

                if (trace.isEnabled(XDEBUG4))
                    trace.debug(XDEBUG4, clientInfo.toString());
            }
            catch(InterruptedException ie)
            {
                // An interrupt during sleep exits the loop, so no further checks run.
                if (trace.isEnabled(LogLevels.DEBUG))
                    trace.debug("CTI server: sanity check thread interrupted ", ie);

                CRACTIServer.printStackTrace(ie);
                break;
            }
        } // end while
        // while thread is not interrupted
    }
}
