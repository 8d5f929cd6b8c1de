/*
 * Runs a background loop that wakes at the server's watchdog interval and checks every registered
 * client socket. A socket is closed through the connection manager when its client has been idle
 * past its timeout, when a send has been in progress longer than five minutes, or when more than
 * 2000 tasks wait in its executor queue. Sockets that stay open get a per-socket check for stuck
 * configuration processing, except the one already returned by the global stuck check in the same
 * pass. An interrupt during the sleep ends the thread.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.autoConfig.CTIConfigDataProcessor;

import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;

/**
 * Periodically checks the client sockets and closes those that have been idle
 * too long, are stuck sending a message, or have too many queued messages.
 */
class WatchdogThread
        extends com.cisco.executor.Thread
        implements LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * The instance records the list of all sockets. In addtion, it provides a facility for getting client information
     */
    private ClientInfoTable clientInfo = null;
    private Log trace = null;

    /**
     * Creates the Watchdog thread
     */
    public WatchdogThread(Log trace)
    {
        super("WatchdogThread", "WatchdogThread", trace);
        clientInfo = CRACTIServer.instance().getClientInfoTable();
        this.trace = trace;
    }

    @Override
    public void run()
    {

        long timer, stuckTimeout;
        SocketInfo socketInfo;
        // The sleep length is read once, so a later change to the server's interval does not
        // affect a running thread.
        timer = CRACTIServer.instance().getWatchdogInterval();
        int qSize;
        // Also passed to both checkStuck calls, so closing and config checks share one threshold.
        stuckTimeout = 300000; // 5.0 minutes

        // interrupted() clears the interrupt flag as it tests it.
        while (!interrupted())
        {
            try
            {
                sleep(timer);
                
                if (trace.isEnabled(XDEBUG2))
                {
                    trace.debug(XDEBUG2, "Watchdog thread running"); 
                }

                // The socket returned here is compared with each socket below to skip the
                // per-socket stuck check for it.
                Socket ss = CTIConfigDataProcessor.instance().checkStuck(stuckTimeout);

                // Check to see if socket connection can be closed
                Enumeration e = clientInfo.getAllSockets();
                while (e.hasMoreElements())
                {
                    Socket s = (Socket) e.nextElement();
                    Date d = new Date();
                    socketInfo = clientInfo.getSocketInfo(s);
                    // A socket with no SocketInfo is logged and skipped without any timeout check.
                    if (socketInfo == null)
                    {

                        if (trace.isEnabled(DEBUG))
                        {
                            trace.debug(DEBUG, "Watchdog thread: null socketInfo: " + s.toString());
                        }
                        continue;
                    }
                    long timeBeforeLastMsgSent = socketInfo.getTimeBeforeLastMsgSent();
                    long timeAfterLastMsgSent = socketInfo.getTimeAfterLastMsgSent();
                    qSize = socketInfo.getExecQueue().size();
                    // Negative when the last send started after the previous one finished, meaning
                    // a send is still in progress.
                    long sentDiff = timeAfterLastMsgSent - timeBeforeLastMsgSent;
                    if (trace.isEnabled(XDEBUG4))
                    {
                        StringBuilder str = new StringBuilder();
                        str.append("Watchdog thread socket info is { ")
                                        .append(socketInfo).append(" } for Socket ")
                                        .append(CRACTIServer.printSocket(s))
                                        .append(" IdleTimeout: ")
                                        .append(socketInfo.getIdleTimeout());
                        trace.debug(XDEBUG4, str.toString());
                    }

                    long currTime = d.getTime();
                    long lastTime = socketInfo.getTimeLastMsgRcvd();
                    long diff = currTime - lastTime;
                    // A value of -1 turns off the idle check for this socket.
                    long timeout = socketInfo.getIdleTimeout();

                    long stuckTime = currTime - timeBeforeLastMsgSent;

                    // For example, with before=1000, after=900 and now=302000, sentDiff is -100
                    // and stuckTime is 301000, which is over 300000, so the socket is closed.
                    if ((timeout != -1 && diff > timeout) || (sentDiff < 0 && stuckTime > stuckTimeout) || qSize > 2000)
                    {
                        StringBuilder str = new StringBuilder();
                        str.append("Watchdog thread - socket")
                                        .append(" ClientId: ")
                                        .append(socketInfo.getClientID())
                                        .append(CRACTIServer.printSocket(s))
                                        .append(" timed out or stuck so closed. ")
                                        .append(" q size is :").append(qSize)
                                        .append(", time before last sent msg is : ")
                                        .append(timeBeforeLastMsgSent)
                                        .append(", time after last sent msg ")
                                        .append(timeAfterLastMsgSent)
                                        .append(", current time is : ")
                                        .append(currTime).append(", timeout is : ")
                                        .append(timeout)
                                        .append(", sentDiff is: ").append(sentDiff)
                                        .append(", stuck time is : ").append(stuckTime)
                                        .append(", time diff is : ").append(diff);
                        trace.log("WATCHDOG_INFO", new Object[]
                                {str.toString()});
                        CRACTIServer.instance().getConnMgr().closeClientConnection(s);
                        if (trace.isEnabled(DEBUG))
                        {
                            trace.debug(DEBUG, "Watchdog thread: after closing Socket: Client Info:"
                                            +clientInfo.toString());
                        }
                        // Skips the config check for a socket that has just been closed.
                        continue;

                    }
                    // Check whether config processing for this socket is stuck,
                    // unless it was already reported above
                    if ( ss !=s)
                    {
                        // Passes the same current time used for the idle check, so both checks in
                        // one pass share one clock reading.
                        CTIConfigDataProcessor.instance().checkStuck(currTime, stuckTimeout, socketInfo);
                    }

                }
            }
            catch (InterruptedException ie)
            {
                if (trace.isEnabled(DEBUG))
                {
                    trace.debug("CTI server: watchdog thread interrupted ", ie);
                }
                CRACTIServer.printStackTrace(ie);
                // Returning here ends run(), so the watchdog does not restart after an interrupt.
                return;
            }
        }

    }

}
