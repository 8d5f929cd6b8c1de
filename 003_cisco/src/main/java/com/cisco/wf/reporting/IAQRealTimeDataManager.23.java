package com.cisco.wf.reporting;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps running counts of resources per state, both across the whole system and per ESD, and moves
 * them as each resource changes state. Each transition takes one from the old state's count and
 * adds one to the new state's count, at both levels, so the per-state counts keep summing to the
 * logged-in total.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {
	

	/**
	 * Every change to these counts happens inside synchronized(overallIAQStats). That lock is
	 * always released before the esdIAQTable lock is taken, and the two are never nested, so no
	 * lock order has to be kept. A reader can briefly see the overall counts already moved while
	 * the per-ESD counts are not.
	 */
	private OverallIAQStats overallIAQStats = new OverallIAQStats();
	/**
	 * Keyed by ESD id. The map locks only its own entries, so the EsdIAQStats values are changed
	 * under synchronized(esdIAQTable).
	 */
	private Map<Integer,EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>(); 

	
	/**
	 * Handles a resource leaving state 8, the state set by
	 * updateStatisticsOnWorkAfterTalkingState. Returns true for any new state without a case; then
	 * no count or timestamp changes. The outbound flag is only passed on to updateWorkStatistics.
	 */
	private boolean processForOldStateWork(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound) {

		boolean invalidStateTransition = false;
		
		switch (resourceStateParams.getNewState()) {
		case 1:
			updateStatisticsOnLogOffAfterWorkState(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
			break;
		case 2:
			updateStatisticsOnNotReadyAfterWorkState(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
			break;
		case 3:
			updateStatisticsOnReadyAfterWorkState(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
			break;
		case 4:
			updateStatisticsOnTalkingAfterWorkState(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
			break;
		case 9:
			updateStatisticsOnReservedAfterWorkState(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
			break;
		default:
			invalidStateTransition = true;
			break;            	
		}      	        
		
		return invalidStateTransition;
	}
	
	private void updateStatisticsOnReservedAfterWorkState(
			ResourceStateParams resourceStateParams,
			ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound ) {

		// Every ESD in getEsds() must already be in esdIAQTable. A missing one makes get return
		// null and the call on it throws, after the overall counts have moved and earlier ESDs in
		// the list have been updated.
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(9);
		// This runs while lastStateChangeTime still holds the previous transition time. Moving
		// setLastStateChangeTime above it changes what it can read.
		updateWorkStatistics(currentTime, rIAQStats, isAgentOrPreviewOutbound);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumWorkResources();
			this.overallIAQStats.incrementNumSelectedResources();	        	
		}

		synchronized(esdIAQTable) {
			// An empty ESD list changes only the overall counts. An ESD listed twice has its
			// counts moved twice.
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumWorkResources();
				eIAQStats.incrementNumSelectedResources();
			}
		}
		
	}
	private void updateStatisticsOnTalkingAfterWorkState(
			ResourceStateParams resourceStateParams,
			ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound ) {
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(4);
		updateWorkStatistics(currentTime, rIAQStats, isAgentOrPreviewOutbound);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumWorkResources();
			this.overallIAQStats.incrementNumInSessionResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumWorkResources();
				eIAQStats.incrementNumInSessionResources();
			}
		}
		
	}
	private void updateStatisticsOnReadyAfterWorkState(
			ResourceStateParams resourceStateParams,
			ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound ) {
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(3);
		updateWorkStatistics(currentTime, rIAQStats, isAgentOrPreviewOutbound);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumWorkResources();
			this.overallIAQStats.incrementNumAvailResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumWorkResources();
				eIAQStats.incrementNumAvailResources();
			}
		}
		
	}
	private void updateStatisticsOnNotReadyAfterWorkState(
			ResourceStateParams resourceStateParams,
			ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound ) {
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(2);
		updateWorkStatistics(currentTime, rIAQStats, isAgentOrPreviewOutbound);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumWorkResources();
			this.overallIAQStats.incrementNumUnavailResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumWorkResources();
				// The reason code comes from rIAQStats, so it has to be set there before this
				// transition is processed.
				eIAQStats.incrementNumUnavailResources(rIAQStats.getRsrcCurrentStateReasonCode()); 
			}
		}
	}

	/**
	 * Logging off takes the resource out of the logged-in total (overall) and out of the resource
	 * count (per ESD), not into another state's count.
	 */
	private void updateStatisticsOnLogOffAfterWorkState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound) {
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(1);
		updateWorkStatistics(currentTime, rIAQStats, isAgentOrPreviewOutbound);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumWorkResources();
			this.overallIAQStats.decrementNumLoggedInResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumWorkResources();
				eIAQStats.decrementNumResources();
			}
		}
	}
	
	/**
	 * Handles a resource leaving a pending-work state. Its counts stay under "in session" until it
	 * leaves the session, so moves to 4, 5 or 6 change only the stored state.
	 */
	private boolean processForOldStatePendingWork(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		boolean invalidStateTransition = false;
		long currentTime = resourceStateParams.getCurrentTime();
		
		switch (resourceStateParams.getNewState()) {
		// This has the same effect as updateStatisticsOnLogOutAfterTalkingState. Only the order of
		// the counter calls differs.
		case 1:
			rIAQStats.setTimeChangedState(currentTime);
			rIAQStats.setResourceState(1);
			rIAQStats.setLastStateChangeTime(currentTime);

			synchronized(this.overallIAQStats) {
				this.overallIAQStats.decrementNumInSessionResources();
				this.overallIAQStats.decrementNumLoggedInResources();	        	
			}

			synchronized(esdIAQTable) {
				for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
					Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
					EsdIAQStats eIAQStats = esdIAQTable.get(esd);
					eIAQStats.decrementNumResources();
					eIAQStats.decrementNumInSessionResources();
				}
			}
			break;
		case 2:
			updateStatisticsOnNotReadyAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case 4:
			// No counts move here. timeChangedState is left as it was, while lastStateChangeTime
			// is reset.
			rIAQStats.setResourceState(4);
			rIAQStats.setLastStateChangeTime(currentTime);
			break;
		case 8:
			updateStatisticsOnWorkAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case 5:
			// Only the state changes: no counts and no timestamps.
			rIAQStats.setResourceState(5);
			break;
		case 6:
			rIAQStats.setResourceState(6);
			break;
		default:
			invalidStateTransition = true;
			break;
		}    	
		
		return invalidStateTransition;
	}
	
	/**
	 * Handles a resource leaving state 9 (reserved). Every valid exit adds the time spent reserved
	 * and takes one from the selected count.
	 */
	private boolean processForOldStateReserved(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		boolean invalidStateTransition = false;
		
		switch (resourceStateParams.getNewState()) {
		case 1:            		
			updateStatisticsOnLogOutAfterReservedState(resourceStateParams, rIAQStats);
			break;
		case 2:
			updateStatisticsOnNotReadyAfterReservedState(resourceStateParams, rIAQStats);
			break;
		case 3:
			updateStatisticsOnReadyAfterReservedState(resourceStateParams, rIAQStats);
			break;
		case 4:
			updateStatisticsOnTalkingAfterReservedState(resourceStateParams, rIAQStats);
			break;
		case 5:
			updateStatisticsOnTalkingPendingNotReadyAfterReservedState(resourceStateParams, rIAQStats);
			break;
		case 7:
			updateStatisticsOnTalkingPendingWorkAfterReservedState(resourceStateParams, rIAQStats);
			break;
		default:
			invalidStateTransition = true;
			break;
		}

		// No count changes on this path.
		if (invalidStateTransition) {
			synchronized(esdIAQTable) {
				for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
					Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
					EsdIAQStats stats = esdIAQTable.get(esd);
				}
			}
		}
		
		return invalidStateTransition;
	}	
	
/**
 * States 4, 5 and 7 all count as in session, so all three exits from reserved move the resource
 * from selected to in session.
 */
private void updateStatisticsOnTalkingPendingWorkAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();

    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(7);
		// Like updateWorkStatistics, this runs before lastStateChangeTime is overwritten with
		// currentTime.
		updateTotalReservedTime(currentTime, rIAQStats);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumSelectedResources();
    		this.overallIAQStats.incrementNumInSessionResources();	        	
    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.incrementNumInSessionResources();
			}
		}
	}

private void updateStatisticsOnTalkingPendingNotReadyAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();

    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(5);   
		updateTotalReservedTime(currentTime, rIAQStats);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumSelectedResources();
    		this.overallIAQStats.incrementNumInSessionResources();	        	
    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.incrementNumInSessionResources();
			}
		}
	}
private void updateStatisticsOnTalkingAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();

    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(4);
		updateTotalReservedTime(currentTime, rIAQStats);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumSelectedResources();
    		this.overallIAQStats.incrementNumInSessionResources();	        	
    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.incrementNumInSessionResources();
			}
		}
	}
private void updateStatisticsOnNotReadyAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
    	long currentTime = resourceStateParams.getCurrentTime();

    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(2);
		updateTotalReservedTime(currentTime, rIAQStats);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumSelectedResources();
    		this.overallIAQStats.incrementNumUnavailResources();

    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.incrementNumUnavailResources(rIAQStats.getRsrcCurrentStateReasonCode());
			}
		}
	}

	private void updateStatisticsOnReadyAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(3);
		updateTotalReservedTime(currentTime, rIAQStats);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumSelectedResources();
			this.overallIAQStats.incrementNumAvailResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.incrementNumAvailResources();
			}
		}
	}
	private void updateStatisticsOnLogOutAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(1);
		updateTotalReservedTime(currentTime, rIAQStats);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumSelectedResources();
			this.overallIAQStats.decrementNumLoggedInResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.decrementNumResources();
			}
		}
	}

	/**
	 * From this state a move to 4 keeps the resource in session. Only a move to 1 or 2 changes the
	 * counts.
	 */
	private boolean processForOldStateInSessionPendingLogOff(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		boolean invalidStateTransition = false;
		long currentTime = resourceStateParams.getCurrentTime();
		
		switch (resourceStateParams.getNewState()) {
		case 1:
			rIAQStats.setTimeChangedState(currentTime);
			rIAQStats.setResourceState(1);
			rIAQStats.setLastStateChangeTime(currentTime);

			synchronized(this.overallIAQStats) {
				this.overallIAQStats.decrementNumInSessionResources();
				this.overallIAQStats.decrementNumLoggedInResources();	        	
			}

			synchronized(esdIAQTable) {
				for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
					Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
					EsdIAQStats eIAQStats = esdIAQTable.get(esd);
					eIAQStats.decrementNumResources();
					eIAQStats.decrementNumInSessionResources();
				}
			}
			break;
		case 2:
			updateStatisticsOnNotReadyAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case 4:
			rIAQStats.setResourceState(4);
			rIAQStats.setLastStateChangeTime(currentTime);
			break;
		default:
			invalidStateTransition = true;
			break;

		}

		return invalidStateTransition;
	}

	/**
	 * Moves to 4, 6 or 7 keep the resource in session and change only the stored state. Only 4
	 * also resets lastStateChangeTime.
	 */
	private boolean processForOldStateInSessionPendingUnavailable(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		boolean invalidStateTransition = false;
		long currentTime = resourceStateParams.getCurrentTime();
		
		switch (resourceStateParams.getNewState()) {
		case 1:
			updateStatisticsOnLogOutAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case 2:
			updateStatisticsOnNotReadyAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case 4:
			rIAQStats.setResourceState(4);
			rIAQStats.setLastStateChangeTime(currentTime);
			break;
		case 6:
			rIAQStats.setResourceState(6);
			break;
		case 7:
			rIAQStats.setResourceState(7);
			break;
		default:
			invalidStateTransition = true;
			break;
		}

		return invalidStateTransition;
	}


	/**
	 * Handles a resource leaving state 4. Moves to 5, 6 or 7 keep it in session, so only the
	 * stored state changes. No time total is added on exit from this state.
	 */
	private boolean processForOldStateInSession(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		boolean invalidStateTransition = false;
		
		switch (resourceStateParams.getNewState()) {
		case 1:
			updateStatisticsOnLogOutAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case 2:
			updateStatisticsOnNotReadyAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case 3:
			updateStatisticsOnReadyAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case 5:
			rIAQStats.setResourceState(5);
			break;
		case 6:
			rIAQStats.setResourceState(6);
			break;
		case 7:
			rIAQStats.setResourceState(7);
			break;
		case 8:
			updateStatisticsOnWorkAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		default:
			invalidStateTransition = true;
			break;
		}

		return invalidStateTransition;
	}

	/**
	 * Takes the resource out of both the logged-in and in-session counts, overall and per ESD.
	 */
	private void updateStatisticsOnLogOutAfterTalkingState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();

    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(1);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumLoggedInResources();
    		this.overallIAQStats.decrementNumInSessionResources();	        	
    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumResources();
				eIAQStats.decrementNumInSessionResources();
			}
		}
	}

    /**
     * Entering state 8 stores currentTime as the last work time. updateWorkStatistics is called
     * later, when the resource leaves state 8.
     */
    private void updateStatisticsOnWorkAfterTalkingState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();
		
    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(8);
    	rIAQStats.setLastWorkTime(currentTime);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumInSessionResources();
    		this.overallIAQStats.incrementNumWorkResources();

    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumInSessionResources();
				eIAQStats.incrementNumWorkResources();
			}
		}
	}
    
/**
 * Unlike the exits from reserved or work, no time total is added here; only the counts and
 * timestamps move.
 */
private void updateStatisticsOnReadyAfterTalkingState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();
		
    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(3);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.incrementNumAvailResources();
    		this.overallIAQStats.decrementNumInSessionResources();

    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumInSessionResources();
				eIAQStats.incrementNumAvailResources();
			}
		}
	}

}
