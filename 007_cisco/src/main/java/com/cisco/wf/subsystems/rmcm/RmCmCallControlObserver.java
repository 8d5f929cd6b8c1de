/*
 * Abstract base that holds the collaborators a call control observer needs: the constructor stores
 * the RI manager, resource manager and message queue, and the trace and log handles come from
 * RsrcMgr. Subclasses supply the check of contacts against a provider and the liveness test for a
 * logical id. Nested CallData keeps a Contact and its call class together when a call is started.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wfapi.WFTracingLog;

import java.util.Iterator;

public abstract class RmCmCallControlObserver implements LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * Convenience class to keep together associated call control
     * data when initiating a call (e.g., a Contact instance plus
     * a call class).
     */
    public static class CallData
    {
        private Contact contact = null;
        /**
         * The only constructor overwrites this, so the 1 shows only through later reads after
         * setCallClass is not used.
         */
        private int callClass   = 1;

        public CallData(Contact ct, int type)
        {
            contact = ct;
            callClass = type;
        }

        public Contact getContact() { return contact; }

        public int getCallClass() { return callClass; }
        public void setCallClass(int callClass) { this.callClass = callClass; }
    }

    //
    // data members for RmCmCallControlObserver
    //
    protected WFTracingLog trace    = RsrcMgr.trace;
	/**
	 * Static, so it is copied from RsrcMgr.rmLog once, when this class is initialized; trace is
	 * copied again for each new observer.
	 */
	protected static Log rmLog  = RsrcMgr.rmLog;

    protected RIMgr                 riMgr   = null;
    protected RsrcMgr               rsrcMgr = null;
	protected MsgQ					rmMsgQ 	= null;

    public RmCmCallControlObserver(RIMgr riMgr, RsrcMgr rsrcMgr, MsgQ rmMsgQ)
	{
        this.riMgr   = riMgr;
        this.rsrcMgr = rsrcMgr;
		this.rmMsgQ    = rmMsgQ;
    }

		protected abstract void checkContactsAgainstProvider(int provider, Iterator iter, Agent agent);

		public abstract boolean isContactAliveInProvider(String logicalId); 
}
