/*
 * Runs a background loop that, at each watchdog interval, checks every client socket in the
 * ClientInfoTable and closes the ones that are idle, stuck while sending, or backed up. It reads
 * the SocketInfo timestamps and the executor queue size, and asks the connection manager to close
 * a socket. For sockets it keeps open, it runs the per-client config stuck check of
 * CTIConfigDataProcessor. It skips that check for the socket returned by the global check earlier
 * in the same pass.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.autoConfig.CTIConfigDataProcessor;

import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;

class WatchdogThread extends com.cisco.executor.Thread implements LogLevels, LogRealTimeFailures, Mnemonics
{
    private ClientInfoTable clientInfo = null;
    private Log trace = null;

    public WatchdogThread(Log trace)
    {
        super("WatchdogThread", "WatchdogThread", trace);
        clientInfo = CRACTIServer.instance().getClientInfoTable();
        this.trace = trace;
    }

    public void run()
    {
      // The global config check and the per-client checks share a 300000 ms stuck limit.
      long timer = CRACTIServer.instance().getWatchdogInterval();
      // 5 minutes
      long stuckTimeout = 300000L;
        while (!com.cisco.executor.Thread.interrupted())
        {
            try
            {
                com.cisco.executor.Thread.sleep(timer);
				if (trace.isEnabled(XDEBUG2))
				  trace.debug(XDEBUG2,"Watchdog thread running");
				
                // Find if a config msg is stuck 
                // and handle 
                Socket ss = CTIConfigDataProcessor.instance().checkStuck(stuckTimeout);
           		Enumeration e = clientInfo.getAllSockets();
            	while (e.hasMoreElements())
            	{
                Socket s = (Socket) e.nextElement();
                Date d =  new Date();
                SocketInfo socketInfo = clientInfo.getSocketInfo(s);
                // A socket listed in the table may have no SocketInfo; it is logged and left
                // alone.
                if (socketInfo == null)
                {
                    if (trace.isEnabled(LogLevels.DEBUG))
                        trace.debug(LogLevels.DEBUG,
                            "Watchdog thread: null socketInfo: " + s.toString());
                    continue;
                }

                long timeBeforeLastMsgSent = socketInfo.getTimeBeforeLastMsgSent();
                long timeAfterLastMsgSent  = socketInfo.getTimeAfterLastMsgSent();
                int qSize = socketInfo.getExecQueue().size();
                // A negative value means a send began after the last send finished, so a send is
                // still in progress. When both timestamps are 0 the value is 0.
                long sentDiff = timeAfterLastMsgSent - timeBeforeLastMsgSent;                
                if (trace.isEnabled(XDEBUG4))
                    trace.debug(XDEBUG4,
                        "Watchdog thread socket info is { " + socketInfo + " } for Socket " + CRACTIServer.printSocket(s));

                long currTime = d.getTime();                      
				long lastTime = socketInfo.getTimeLastMsgRcvd();
                // If no message was ever received, lastTime is 0 and diff equals the whole current
                // time.
                long diff = currTime - lastTime;          
                long timeout = socketInfo.getIdleTimeout();
                long stuckTime = currTime - timeBeforeLastMsgSent;
                // first is if Socket is timed out 
                // second is if its stuck
                // third is if you have a backed up queue
                if((timeout!=-1 && diff > timeout)||(sentDiff < 0 && stuckTime > stuckTimeout)||(qSize > 2000))
                {
                		// Reached when the idle timeout is not -1 and has passed, or a send has
                		// been in progress longer than the stuck limit, or more than 2000 tasks
                		// are queued. For example, before=1000, after=500 and now=302000 give
                		// sentDiff -500 and stuckTime 301000, so the socket closes.
                		trace.log("WATCHDOG_INFO", new Object[] {
                    			"Watchdog thread - socket ClientId: " + socketInfo.getClientID() + CRACTIServer.printSocket(s)+
                    			" timed out or stuck so closed. "   +  " q size is :" 
                    			+ qSize + " time before last sent msg is : " + timeBeforeLastMsgSent+ " time after last sent msg "+timeAfterLastMsgSent
                    			+ "current time is : " + currTime + "timeout is : " + timeout + "stuck time is : " + stuckTime +"time diff is : " + diff });
            		CRACTIServer.instance().getConnMgr().closeClientConnection(s);

          			if (trace.isEnabled(XDEBUG4))
            		trace.debug(XDEBUG4,
              		"Watchdog thread: after closing Socket: Client Info:" +clientInfo.toString());	 

                	}
                	else if(ss!=s)
                	{
               		// check whether this client's config msg is stuck
                	CTIConfigDataProcessor.instance().checkStuck(currTime, stuckTimeout,socketInfo);
                	}
            	}
            }
            catch(InterruptedException ie)
            {
                // An interrupt during sleep ends the loop and the thread.
                if (trace.isEnabled(LogLevels.DEBUG))
                    trace.debug("CTI server: watchdog thread interrupted ", ie);

                CRACTIServer.printStackTrace(ie);
                break;
            }
        } // end while
        // while thread is not interrupted
    }
}
