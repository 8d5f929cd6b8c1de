/*
 * Tracks one remote monitoring session on a call as a chain of state objects and reports each step
 * as an event. The constructors capture the source contact, the remote user and the call's session
 * id and sequence number. Each of init, waiting, inProgress, ended, suspended and terminated moves
 * the current state into oldstate, builds a new inner state and runs its execute. Four states post
 * an event built from the shared session fields to the subsystem event queue; suspended and
 * terminated only write a debug trace. The transition methods do not check the previous state
 * themselves.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.wf.subsystems.events.EndMonitoringEvent;
import com.cisco.wf.subsystems.events.InitMonitoringEvent;
import com.cisco.wf.subsystems.events.RmonEvent;
import com.cisco.wf.subsystems.events.StartMonitoringCallEvent;
import com.cisco.wf.subsystems.events.StartMonitoringEvent;

import java.util.Date;

//
// Class RemoteMonitoringSession
//
public class RemoteMonitoringSession implements LogLevels, LogRealTimeFailures, Mnemonics
{
    //*************** Nested classes **************

	//
	// Nested Class: RmonSessionState
	//
    public abstract class RmonSessionState extends RmonStateId
    {
        /**
         * Id 0 is used only when a subclass passes none; each shown subclass passes its own fixed
         * id.
         */
        RmonSessionState()
        {
            super(0);
        }

        RmonSessionState(int id)
        {
            super(id);
        }

        /**
         * Does nothing by default; the transition methods call it right after building a state,
         * and each subclass overrides it.
         */
        public void execute()
        {
        }

        /**
         * Events go to the static queue of SubsystemRmCm, not to a queue held by this session.
         */
        protected void postHREvents(RmonEvent evt)
		{
            SubsystemRmCm.getEventQueue().postEvent(evt);
		}

        /**
         * The parameter is rebound to a new prefixed buffer, so the caller's buffer is left
         * unchanged; callers build their buffer even when debug is off.
         */
        protected void printDebugTrace(StringBuffer trace)
		{
            // rmLog is the outer static log, set by whichever session was constructed last.
            if(rmLog.isEnabled(DEBUG)) {
                trace = new StringBuffer ("RMONSession: ").append (trace);
                rmLog.debug(trace.toString ());
            }
		}
    }


	//
	// Nested Class: RmonInit
	//
    public class RmonInit extends RmonSessionState
	{
		/**
		 * Id 5. origSelName is kept in the state, but only the monitored id and its type go into
		 * the init event.
		 */
		public RmonInit(String origSelName, int origMonitoredAgentRsrcId, int origMonitoredAgentRsrcType)
		throws RmonInvStateException
		{
			super(5);
            this.origSelName = origSelName;
            this.origMonitoredId = origMonitoredAgentRsrcId;
            this.origMonitoredIdType = origMonitoredAgentRsrcType;
		}

		/**
		 * Inner states read the outer fields when execute runs; remoteUserId is still -1 here if
		 * the two-argument constructor was used.
		 */
		public void execute()
        {
			InitMonitoringEvent evt = new InitMonitoringEvent(src,
					                                           remoteUserName,
                                                               initMonitoringTime,
                                                               remoteUserId,
                                                               sessionId,
							                                   sequenceNumber,
                                                               origMonitoredId,
                                                               origMonitoredIdType);

			postHREvents(evt);

            StringBuffer traceStr;

            traceStr = new StringBuffer (getRmonStateStr());
            printDebugTrace(traceStr);
		}

        private String		       origSelName               = null;
        private int                origMonitoredId           = -1;
        private int                origMonitoredIdType       = -1;
	}


	//
	// Nested Class: RmonWaiting
	//
    public class RmonWaiting extends RmonSessionState
	{
		/**
		 * Id 6. The request time is stamped when the state is built, that is when waiting() is
		 * called.
		 */
		public RmonWaiting()
		    throws RmonInvStateException
		{
			super(6);
            startMonitoringReqTime = new Date();
		}

		public void execute()
        {
			// initMonitoringTime is null in this event if waiting() runs before any init().
			StartMonitoringEvent evt = new StartMonitoringEvent(src,
					                                            remoteUserName,
                                                                initMonitoringTime,
			                                                    startMonitoringReqTime,
							                                    sessionId);

			postHREvents(evt);

            StringBuffer traceStr;

            traceStr = new StringBuffer (getRmonStateStr());
            printDebugTrace(traceStr);
		}

        private String		     origSelName               = null;
        private Date             startMonitoringReqTime    = null;
	}


	//
	// Nested Class: RmonInProgess
	//
    public class RmonInProgess extends RmonSessionState
	{
		/**
		 * Id 1. The monitored call's details come from the caller; the call start time is stamped
		 * at construction.
		 */
		RmonInProgess (String		monitoredUsrName,
				       int			monitoredRsrcId,
	                   String		monitoredExt,
	                   long			monitoredSessionId,
			           int			monitoredSequenceNumber)
		    throws RmonInvStateException
		{
			super(1);
            this.monitoredUsrName = monitoredUsrName;
            this.monitoredRsrcId = monitoredRsrcId;
            this.monitoredExt = monitoredExt;
            this.monitoredSessionId = monitoredSessionId;
            this.monitoredSequenceNumber = monitoredSequenceNumber;

            startMonitoringCallTime = new Date();
		}

		public void execute()
        {
			// Both the outer sessionId and the monitored session id and sequence number are sent,
			// but not the outer sequenceNumber.
			StartMonitoringCallEvent evt = new StartMonitoringCallEvent(src,
					                                                    remoteUserName,
                                                                        sessionId,
                                                                        initMonitoringTime,
			                                                            startMonitoringCallTime,
												                        monitoredRsrcId,
												                        monitoredExt,
                                                                        monitoredSessionId,
                                                                        monitoredSequenceNumber);

			postHREvents(evt);

            StringBuffer traceStr;

            traceStr = new StringBuffer (getRmonStateStr());
            printDebugTrace(traceStr);
		}

        private String	         monitoredUsrName          = null;
        private Date             startMonitoringCallTime   = null;
        private int              monitoredRsrcId           = -1;
        private long             monitoredSessionId        = -1;
        private int              monitoredSequenceNumber   = -1;
        private String	         monitoredExt              = null;
	}

	//
	// Nested Class: RmonEnded
	//
    public class RmonEnded extends RmonSessionState
	{
		/**
		 * Id 3. cause passes unchanged into the end event.
		 */
		RmonEnded (int cause)
		throws RmonInvStateException
		{
			super(3);
            this.cause = cause;

            endMonitoringTime = new Date ();
		}

		public void execute()
        {
			EndMonitoringEvent evt = new EndMonitoringEvent (src,
					                                         remoteUserName,
                                                             initMonitoringTime,
			                                                 sessionId,
			                                                 endMonitoringTime,
                                                             cause);

			postHREvents(evt);

            StringBuffer traceStr;

            traceStr = new StringBuffer (getRmonStateStr());
            printDebugTrace(traceStr);
		}

        private Date	     endMonitoringTime = null;
        private int          cause = 0 ;
	}


	//
	// Nested Class: RmonSuspended
	//
    public class RmonSuspended extends RmonSessionState
	{
		/**
		 * Id 2. Only traces; no event is posted for a suspension.
		 */
		RmonSuspended()
		throws RmonInvStateException
		{
			super(2);
		}

		public void execute()
        {
            StringBuffer traceStr = new StringBuffer (getRmonStateStr());
            printDebugTrace(traceStr);
		}
	}


	//
	// Nested Class: RmonTerminated
	//
    public class RmonTerminated extends RmonSessionState
	{
		/**
		 * Id 4. Like RmonSuspended, it only records the state and traces.
		 */
		RmonTerminated()
		throws RmonInvStateException
		{
			super(4);
		}

		public void execute()
        {
            StringBuffer traceStr = new StringBuffer (getRmonStateStr());
            printDebugTrace(traceStr);
		}
	}



    //
    // private data members for RemoteMonitoringSession
    //
    private static Log              rmLog 				= null;
    /**
     * Null until the first transition; getRmonStateId hands it out as is.
     */
    private RmonSessionState		state 				= null;						  // current state
    /**
     * Assigned before the new state is built, so it holds the replaced state even when building
     * fails.
     */
    private RmonSessionState		oldstate			= null;						  // previous state
    private String		            remoteUserName		= null;
    private int		                remoteUserId		= -1;
    /**
     * -1 only until a constructor runs; then the call session's id, or -9999 when the call has no
     * session.
     */
    private long		            sessionId		    = -1;
    private int		                sequenceNumber		= -1;
    private Contact                 src                 = null;
    /**
     * Set only by init(); events from states entered without init carry null.
     */
    private Date                    initMonitoringTime  = null;

    //
    // Constructor for RemoteMonitoringSession
    //
	public RemoteMonitoringSession(CallContact ct, String remoteUserName)
	{
		rmLog = RsrcMgr.instance().getLogObject();
        this.remoteUserName = remoteUserName;
        this.src = ct;

        // This is the call package's CallContact, a type distinct from the parameter type of the
        // same name; its session and sequence number fill sessionId and sequenceNumber.
        com.cisco.call.CallContact appContact = ct.getCall();
		Session session = appContact.getSession();
        if( session != null )
            sessionId = session.getId();
        else
        {
            // Every event from this session then carries -9999 as its session id.
            sessionId = -9999;
            if(rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("RemoteMonitoringSession: session is null: " + ct);
                rmLog.debug(traceStr.toString());
            }
        }
        sequenceNumber = appContact.getSeqNum();
	}

	/**
	 * Same as the two-argument constructor, but also records the remote user id that the init
	 * event carries.
	 */
	public RemoteMonitoringSession(CallContact ct, String remoteUserName, int remoteId)
	{
		rmLog = RsrcMgr.instance().getLogObject();
        this.src = ct;
        this.remoteUserName = remoteUserName;
        this.remoteUserId = remoteId;

        com.cisco.call.CallContact appContact = ct.getCall();
		Session session = appContact.getSession();
        if( session != null )
            sessionId = session.getId();
        else
        {
            sessionId = -9999;
            if(rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("RemoteMonitoringSession: session is null: " + ct);
                rmLog.debug(traceStr.toString());
            }
        }
        sequenceNumber = appContact.getSeqNum();
	}

    //////////////////////////////////////////
    //
    //  		State Changes.
    //
    //////////////////////////////////////////

    /*
     * init
     *
     */
    public void init(String origSelName, 
            int origMonitoredId, 
            int origMonitoredIdType) throws RmonInvStateException
    {
		// Set before the state is built so the init event and every later event see it; calling
		// init again stamps a new time.
		initMonitoringTime = new Date();

        // If building the new state throws RmonInvStateException, state is unchanged and oldstate
        // now refers to that same object.
        oldstate = state;
        state = new RmonInit(origSelName,
                             origMonitoredId,
                             origMonitoredIdType);
        // The init event is posted to the queue before init returns.
        state.execute();
    }

    /*
     * waiting
     *
     */
    public void waiting() throws RmonInvStateException 
    {
        oldstate = state;
        // Waiting takes no arguments; its event reuses the session fields plus the new request
        // time.
        state = new RmonWaiting ();
        state.execute();
    }

    /*
     * inProgress
     *
     */
    public void inProgress(String monitoredUsrName,
				           int		monitoredRsrcId,
	                       String	monitoredExt,
	                       long	    monitoredSessionId,
			               int		monitoredSequenceNumber) throws RmonInvStateException 
    {

        oldstate = state;
        // The monitored call's identifiers are held only in this state object, so a later
        // transition drops them.
        state = new RmonInProgess(monitoredUsrName,
				                  monitoredRsrcId,
                                  monitoredExt,
                                  monitoredSessionId,
                                  monitoredSequenceNumber);
        state.execute();
    }

    /*
     * ended
     *
     */
    public void ended(int cause)  throws RmonInvStateException
    {
        oldstate = state;
        // The end time is stamped here, when ended() is called, not when the event is consumed.
        state = new RmonEnded (cause);
        state.execute();
    }

    /*
     * suspended
     *
     */
    public void suspended()  throws RmonInvStateException 
    {
        oldstate = state;
        state = new RmonSuspended ();
        // Replaces the state even when the session has already ended; no check is made here.
        state.execute();
    }

    /*
     * terminated
     *
     */
    public void terminated()  throws RmonInvStateException
    {
        oldstate = state;
        state = new RmonTerminated ();
        state.execute();
    }

    /**
     * Returns the current state object itself, typed as its id base class; null before any
     * transition.
     */
    public RmonStateId getRmonStateId () { return state; }

}
