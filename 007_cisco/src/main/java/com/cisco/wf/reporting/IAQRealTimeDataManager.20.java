/*
 * Keeps live counts of resources in each state, per resource, per ESD and overall, by reacting to
 * resource state-change events. For each event the handler reads the resource's stats record from
 * resourceIAQTable. It moves the resource from its old state bucket to its new one in
 * overallIAQStats and in every ESD record listed for that resource, and stamps when the state
 * changed. It then opens or closes a per-ESD call-handling period. For resources listed in
 * workingOBAgents, it folds the associated outbound contacts into outbound stats when a contact
 * ends. Locks nest in a fixed order: the instance, then resourceIAQTable, then either
 * overallIAQStats or esdIAQTable, one at a time.
 */
package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible to keep the IAQ Real-Time Statistics.
 * <BR>
 * For each Resource and ESD attached to Resources its Real-Time Stats are kept
 * <BR>
 * Also, Overall IAQ Stats are kept as well by putting them together, depending
 * on Resources' status. 
 */
public final class IAQRealTimeDataManager implements 
                                       Runnable, 
                                       ContactListener, 
                                       EsdListener, 
                                       RsrcListener,
                                       OutboundListener,
                                       LogLevels,
                                       LogRealTimeFailures,
                                       Mnemonics,
                                       DataStructureMonitor
{
    /**
     * Shared logger under the "ICD_RTDM" name. The state tracing in the handler first checks
     * isEnabled(DEBUG), so its message strings are only built when debug output is on.
     */
    private static Log   rtdmLog = Log.getLog("ICD_RTDM");

    // This vector contains a list of agents who we consider to be working on outbound appls
    private Vector workingOBAgents = new Vector();

    // Overall Stats
    private OverallIAQStats overallIAQStats = new OverallIAQStats();

    // Resource and ESD tables
    private Hashtable resourceIAQTable = new Hashtable();
    /**
     * Keyed by Integer ESD id, holding EsdIAQStats records. The handler looks entries up with the
     * Integer ids from a resource's ESD list and changes them only while holding this table's own
     * lock. If an id has no entry, get returns null and the following increment throws; the catch
     * at the end of the handler absorbs that.
     */
    private Hashtable esdIAQTable = new Hashtable();

	/**
	 * This method is called when a Resource State Change event arrives. The event
     * will contain the new Resource State
	 */
	@Override
	public synchronized void rsrcStateChanged(RsrcEvent event)
    {
        // Handles one state-change event for one resource, in a fixed order. First, outbound stats
        // are settled for a contact that is ending. Next, counters move from the old state's
        // bucket to the new one. Then the ESD handling period is opened or closed. Last, an
        // unexpected transition is logged after the locks are released. Everything sits inside one
        // try, so any exception ends processing of this event, is logged at debug level and is not
        // passed back to the caller.
        try
        {
            // Every time stored below comes from the event's own timestamp, converted to a long,
            // not from the clock at processing time. Durations computed later are therefore
            // differences of event times.
            long currentTime = event.getTime().getTime();
            // The cast expects every event delivered here to be a RsrcStateChangedEvent. Any other
            // subtype throws ClassCastException, which the catch below logs at debug level, and
            // the event is dropped.
            RsrcStateChangedEvent rEvent = (RsrcStateChangedEvent)event;
            // The resource id is the key into resourceIAQTable for this resource's stats record.
            String resourceId = rEvent.getRsrcID();
            // The new state code. The comments below label 1 LOGGED OUT, 2 NOT READY, 3 READY, 4
            // to 7 in session, 8 WORKING AFTER CALL and 9 SELECTED.
            int newState = rEvent.getState();
            // The ESD the event names. The checks further down treat -1 as no ESD, so a SELECTED
            // event carrying -1 opens no handling period.
            int newESDID = rEvent.getESDID();

            // The guard keeps the concatenation and the state-name conversion off the hot path
            // when debug logging is off.
            if (rtdmLog.isEnabled(DEBUG))
            {
                // convertStateToStr is used only to make the trace readable; the stored state
                // stays the numeric code.
                rtdmLog.debug("rsrcStateChanged - resource: " + resourceId + ", new state: " + Resource.convertStateToStr(newState));
            }
            
            // Any default branch of the inner switches sets this flag. It is read only after the
            // synchronized block ends, so the failure log is written without holding the table
            // lock.
            boolean invalidStateTransition = false;

            // Declared outside the synchronized block because the invalid-transition message at
            // the end needs the old state after the lock is released. It is always assigned inside
            // the block before any use, or else an exception skips straight to the catch.
            int oldState;

            // Holding resourceIAQTable for the whole update makes three steps atomic with respect
            // to any code that locks the same table: reading the old state, writing the new one,
            // and moving the counters. The method is also synchronized on the instance. The inner
            // locks on overallIAQStats and esdIAQTable are taken one after the other, never nested
            // in each other.
            synchronized(resourceIAQTable)
            {    
                // Get a handle to the Real-Time Stats for the resource.
                ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourceId);

                // If the agent's next state is READY, NOT_READY or SELECTED, or if the agent is
                // logging out, then we need to update the OB Stats since the contact has ended
                if (newState == 3 ||
                    newState == 2 ||
                    newState == 9 ||
                    newState == 1)
                {
                    // If the agent was on a WORKING OB call, then we need to update the OB Stats.
                    if (workingOBAgents.contains(resourceId))
                    {
                        // Reached only when the new state is LOGGED OUT, NOT READY, READY or
                        // SELECTED and the resource id is found in workingOBAgents.
                        // Vector.contains compares with equals, so the String id must match the
                        // stored entry's value. This runs before the transition is checked, so it
                        // also happens for transitions later flagged invalid.
                        if (rtdmLog.isEnabled(DEBUG))
                        {
                            // The trace reads the id back from the stats record rather than from
                            // the event, so it shows the key the record itself holds.
                            rtdmLog.debug("rsrcStateChanged - calling updateOutboundStats for working resource: " + rIAQStats.getResourceId());
                        }
                        
                        // The update is given the contacts gathered while the resource worked the
                        // outbound contact. The clear that follows must come after this call so
                        // the update still sees them, and so the resource's next contact starts
                        // with an empty association list.
                        updateOutboundStats(rIAQStats, rIAQStats.getOutboundAssociatedContacts());
                        
                        // Clear the associated contacts.
                        rIAQStats.clearOutboundAssociatedContacts();
                    }
                    else
                    {
                        // Resources not in workingOBAgents skip the outbound update, and their
                        // associated contacts are left untouched.
                        if (rtdmLog.isEnabled(DEBUG))
                        {
                            // Logged only for the four contact-ending target states, so other
                            // transitions of non-outbound resources produce no trace here.
                            rtdmLog.debug("rsrcStateChanged - not calling updateOutboundStats for resource: " + rIAQStats.getResourceId() + " because it's not a working outbound resource.");
                        }
                    }
                }
                    
                // Get the old state of this resource.
                oldState = rIAQStats.getResourceState();
    
                // get the ESD id
                int oldESDID = rIAQStats.getESDID();
            
                // Get the list of ESDIDs associated with this resource
                Vector esds = rIAQStats.getEsdList();

                // The outer switch picks the bucket the resource leaves and the inner switch picks
                // the one it enters. Buckets: NOT READY is unavail, READY is avail, 4 to 7 share
                // the in-session bucket, 8 is work and 9 is selected. Logged-in overall and
                // numResources per ESD rise only on login and fall only on logout. An old state
                // outside 1 to 9 matches no case, so nothing changes and the transition is not
                // flagged.
                switch (oldState)
                {
                    // old state: LOGGED OUT

                    case 1 :
                        // From LOGGED OUT only NOT READY is accepted. A login straight to READY or
                        // to any other state falls to the default, is flagged invalid and changes
                        // no counter or stored state.
                        switch (newState)
                        {
                            // NOT READY
                            case 2 :
                                // update the resource rIAQStats.
                                rIAQStats.setTimeChangedState(currentTime); 
                                // The stored state must change here so the next event for this
                                // resource reads NOT READY as its old state and lands in the
                                // matching outer case.
                                rIAQStats.setResourceState(2);

                                // update overall stats
                                synchronized (overallIAQStats)
                                {
                                    // Login adds the resource both to the logged-in total and to
                                    // the unavailable bucket. For example, overall loggedIn 10 and
                                    // unavail 3 become 11 and 4. Both changes happen under one
                                    // lock, so a reader holding that lock never sees just one of
                                    // them.
                                    overallIAQStats.incrementNumLoggedInResources();
                                    overallIAQStats.incrementNumUnavailResources();
                                } //end synchronized overallIAQStats

                                // update esd stats for esds associated to this res.
                                synchronized (esdIAQTable)
                                {
                                    // Every ESD in the resource's list gets the same change as the
                                    // overall stats. With an empty list the loop does nothing and
                                    // only the overall counts move. Each element must be an
                                    // Integer matching an esdIAQTable key.
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        // numResources is the per-ESD counterpart of the overall
                                        // logged-in count, so login raises it along with the
                                        // unavailable bucket.
                                        eIAQStats.incrementNumResources();
                                        eIAQStats.incrementNumUnavailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;
                                
                            // Any target other than NOT READY from LOGGED OUT, including LOGGED
                            // OUT again, is rejected here.
                            default :
                                invalidStateTransition = true;
                                break;
                        }
                        
                        break;

                    // old state: NOT READY

                    case 2 :
                        // From NOT READY every target from 1 to 9 is accepted except 6, which
                        // falls to the default. The in-session states 4, 5 and 7 all make the same
                        // counter move and differ only in the state stored.
                        switch (newState)
                        {
                            // LOGGED OUT
                            case 1 :
                                // Logout from NOT READY reverses a login: the time is stamped and
                                // the stored state drops back to LOGGED OUT.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(1);

                                synchronized (overallIAQStats)
                                {
                                    // Logout lowers the logged-in total together with the bucket
                                    // being left, so the logged-in count stays equal to the sum of
                                    // the bucket counts that the branches maintain.
                                    overallIAQStats.decrementNumLoggedInResources();
                                    overallIAQStats.decrementNumUnavailResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        // Each ESD loses the resource from both its resource count
                                        // and its unavailable bucket, mirroring the overall
                                        // change.
                                        eIAQStats.decrementNumResources();
                                        eIAQStats.decrementNumUnavailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // NOT READY: remain in same state
                            case 2 :
                                // A repeated NOT READY is tolerated as a no-op. Neither the change
                                // time nor any counter is touched, so time in the state keeps
                                // counting from the original entry. This is the only same-state
                                // transition that is not flagged invalid.
                                break;

                            // READY
                            case 3 :
                                // The time of change is stamped before the counters move; both
                                // happen under the table lock, so readers see them together.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(3);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumUnavailResources();
                                    // One resource moves from unavailable to available, e.g.
                                    // unavail 4 and avail 2 become 3 and 3; the logged-in total is
                                    // unchanged.
                                    overallIAQStats.incrementNumAvailResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumUnavailResources();
                                        eIAQStats.incrementNumAvailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // in session states
                            case 4 :
                                // Entering state 4 from NOT READY counts the resource in the
                                // shared in-session bucket; states 5 and 7 below make the
                                // identical move.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(4);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumUnavailResources();
                                    overallIAQStats.incrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumUnavailResources();
                                        eIAQStats.incrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            case 5 :
                                // State 5 is stored instead of 4, but it counts in the same
                                // in-session bucket, so the counters can't tell these states
                                // apart.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(5);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumUnavailResources();
                                    overallIAQStats.incrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumUnavailResources();
                                        eIAQStats.incrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            case 7 :
                                // State 7 is stored; the counter move is the same as for 4 and 5.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(7);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumUnavailResources();
                                    overallIAQStats.incrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumUnavailResources();
                                        eIAQStats.incrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // WORKING AFTER CALL
                            case 8 :
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(8);
                                // Entering WORKING AFTER CALL also stores lastWorkTime. When the
                                // resource later leaves state 8, the wrap-up duration is measured
                                // from this time to feed the average work duration.
                                rIAQStats.setLastWorkTime(currentTime);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumUnavailResources();
                                    // The work bucket counts only resources in state 8.
                                    overallIAQStats.incrementNumWorkResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumUnavailResources();
                                        eIAQStats.incrementNumWorkResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // SELECTED
                            case 9 :
                                // A NOT READY resource can be picked directly. It moves to the
                                // selected bucket, and the ESD bookkeeping after this switch may
                                // open a handling period for the event's ESD.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(9);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumUnavailResources();
                                    overallIAQStats.incrementNumSelectedResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumUnavailResources();
                                        eIAQStats.incrementNumSelectedResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;
                                
                            // From NOT READY only state 6, or a code outside 1 to 9, reaches this
                            // branch.
                            default :
                                invalidStateTransition = true;
                                break;
                        }
                        
                        break;

                    // old state: READY

                    case 3 :
                        // From READY the accepted targets are LOGGED OUT, NOT READY, in-session 4
                        // and SELECTED. READY again, 5, 6, 7 and WORKING AFTER CALL fall to the
                        // default and are flagged.
                        switch (newState)
                        {
                            // LOGGED OUT
                            case 1 :
                                // Logout from READY lowers the logged-in total and the available
                                // bucket instead of the unavailable one.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(1);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumLoggedInResources();
                                    overallIAQStats.decrementNumAvailResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumResources();
                                        eIAQStats.decrementNumAvailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // NOT READY
                            case 2 :
                                // Going unavailable reverses the NOT READY to READY move, so
                                // repeated toggling leaves the totals where they started.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(2);
                                
                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumAvailResources();
                                    overallIAQStats.incrementNumUnavailResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumAvailResources();
                                        eIAQStats.incrementNumUnavailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // in session
                            case 4 :
                                // Of the in-session group, only state 4 can be entered directly
                                // from READY.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(4);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumAvailResources();
                                    overallIAQStats.incrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumAvailResources();
                                        eIAQStats.incrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // SELECTED
                            case 9 :
                                // A READY resource being picked goes straight from available to
                                // selected.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(9);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumAvailResources();
                                    overallIAQStats.incrementNumSelectedResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumAvailResources();
                                        eIAQStats.incrementNumSelectedResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;
                                
                            // From READY, targets 3, 5, 6, 7 and 8 and unknown codes land here.
                            default :
                                invalidStateTransition = true;
                                break;
                        }
                        
                        break;

                    // old state: in session (4)

                    case 4 :
                        // From in-session 4 every target except SELECTED is accepted. Moves to 5,
                        // 6 or 7 only rewrite the stored state because all four share one bucket.
                        switch (newState)
                        {
                            // LOGGED OUT
                            case 1 :
                                // Logout from session lowers the logged-in total and the
                                // in-session bucket.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(1);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumLoggedInResources();
                                    overallIAQStats.decrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumResources();
                                        eIAQStats.decrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // NOT READY
                            case 2 :
                                // Leaving a session to NOT READY is a plain bucket move; any open
                                // ESD handling period is closed by the bookkeeping after the
                                // switch.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(2);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumInSessionResources();
                                    overallIAQStats.incrementNumUnavailResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumInSessionResources();
                                        eIAQStats.incrementNumUnavailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // READY
                            case 3 :
                                // The overall increment comes before the decrement here, unlike
                                // the other branches. The order makes no difference because both
                                // run under the same lock.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(3);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.incrementNumAvailResources();
                                    overallIAQStats.decrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumInSessionResources();
                                        eIAQStats.incrementNumAvailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // other in session states
                            case 5 :
                                // Moves inside the in-session group neither call
                                // setTimeChangedState nor touch counters. The stored change time
                                // therefore stays at the moment the resource first entered the
                                // group, and time in state covers the whole session.
                                rIAQStats.setResourceState(5);
                                break;

                            // State 6 can be reached only from 4, 5 or 7. The counters already
                            // hold the resource in the session bucket, so only the code is stored.
                            case 6 :
                                rIAQStats.setResourceState(6);
                                break;

                            // Same treatment as 5 and 6: the stored code changes but the session
                            // bucket and change time stay.
                            case 7 :
                                rIAQStats.setResourceState(7);
                                break;
                                
                            // WORKING AFTER CALL
                            case 8 :
                                // Leaving a session into wrap-up stamps both the change time and
                                // lastWorkTime, which the exit from state 8 later uses.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(8);
                                rIAQStats.setLastWorkTime(currentTime);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumInSessionResources();
                                    overallIAQStats.incrementNumWorkResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumInSessionResources();
                                        eIAQStats.incrementNumWorkResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;
                                
                            // From 4 only SELECTED, a repeat of 4, and unknown codes reach this
                            // branch.
                            default :
                                invalidStateTransition = true;
                                break;
                        }
                        
                        break;

                    // old state: in session (5)
                    
                    case 5 :
                        // From in-session 5 the accepted targets are LOGGED OUT, NOT READY, 4, 6
                        // and 7. READY, WORKING AFTER CALL and SELECTED are flagged invalid.
                        switch (newState)
                        {
                            // LOGGED OUT
                            case 1 :
                                // Logout from state 5 makes the same counter change as from 4.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(1);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumLoggedInResources();
                                    overallIAQStats.decrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumResources();
                                        eIAQStats.decrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // NOT READY
                            case 2 :
                                // NOT READY from state 5 moves one resource from the session
                                // bucket to the unavailable one.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(2);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumInSessionResources();
                                    overallIAQStats.incrementNumUnavailResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumInSessionResources();
                                        eIAQStats.incrementNumUnavailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // other in session states
                            case 4 :
                                // Back to 4 within the group: only the stored code changes.
                                rIAQStats.setResourceState(4);
                                break;

                            case 6 :
                                rIAQStats.setResourceState(6);
                                break;

                            case 7 :
                                rIAQStats.setResourceState(7);
                                break;

                            // State 5 again, 3, 8, 9 or unknown codes are rejected.
                            default :
                                invalidStateTransition = true;
                                break;
                        }
                        
                        break;

                    // old state: in session (6)

                    case 6 :
                        // From in-session 6 only LOGGED OUT or a return to 4 is accepted; every
                        // other target is flagged invalid.
                        switch (newState)
                        {
                            // LOGGED OUT
                            case 1 :
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(1);

                                synchronized (overallIAQStats)
                                {
                                    // This branch decrements the session bucket before the
                                    // logged-in total, the reverse of state 4's order. Under the
                                    // lock, the result is the same.
                                    overallIAQStats.decrementNumInSessionResources();
                                    overallIAQStats.decrementNumLoggedInResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumResources();
                                        eIAQStats.decrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // Returning to 4 keeps the counters and the change time of the
                            // session's start.
                            case 4 :
                                rIAQStats.setResourceState(4);
                                break;

                            default :
                                invalidStateTransition = true;
                                break;
                        }
                        
                        break;

                    // old state: in session (7)

                    case 7 :
                        // From in-session 7 the accepted targets are LOGGED OUT, 4, 5, 6 and
                        // WORKING AFTER CALL. NOT READY, READY and SELECTED are flagged invalid.
                        switch (newState)
                        {
                            // LOGGED OUT
                            case 1 :
                                // Logout from state 7 makes the same counter change as from the
                                // other session states.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(1);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumInSessionResources();
                                    overallIAQStats.decrementNumLoggedInResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumResources();
                                        eIAQStats.decrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // other in session states
                            case 4 :
                                rIAQStats.setResourceState(4);
                                break;

                            case 5 :
                                rIAQStats.setResourceState(5);
                                break;

                            case 6 :
                                rIAQStats.setResourceState(6);
                                break;

                            // WORKING AFTER CALL
                            case 8 :
                                // Wrap-up entered from state 7 stamps lastWorkTime just as it does
                                // from state 4.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(8);
                                rIAQStats.setLastWorkTime(currentTime);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumInSessionResources();
                                    overallIAQStats.incrementNumWorkResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumInSessionResources();
                                        eIAQStats.incrementNumWorkResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;

                            // From 7, the targets 2, 3, 7, 9 and unknown codes land here.
                            default :
                                invalidStateTransition = true;
                                break;
                        }
                        
                        break;

                    // Old State: WORKING AFTER CALL
                    
                    case 8 :
                        // From WORKING AFTER CALL the accepted targets are LOGGED OUT, NOT READY,
                        // READY, 4 and SELECTED. Each branch also folds the time spent in wrap-up
                        // into the resource's average work duration before moving counters.
                        switch (newState)
                        {
                            // LOGGED OUT
                            case 1 :
                                // The change time is stamped before the duration is computed. The
                                // duration itself is measured from lastWorkTime, not from the
                                // change time.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(1);

                                // update the avg. handling duration for wrapping up state
                                long avgHDurationLO = rIAQStats.getAvgWorkDuration();
                                // Wrap-up length is this event's time minus the time state 8 was
                                // entered. For example, lastWorkTime 1000 and currentTime 46000
                                // give 45000.
                                long hDurationLO = currentTime - rIAQStats.getLastWorkTime();
                                // A zero count means there is no earlier average to blend with.
                                // The duration becomes the average directly, and the division in
                                // the other branch is never reached with zero.
                                long nLO = rIAQStats.getNumCompletedContacts();
                                if (nLO == 0)
                                    rIAQStats.setAvgWorkDuration(hDurationLO);
                                else
                                {
                                    // Running-mean step: new = avg - (avg - h) / n. With avg
                                    // 30000, h 45000 and n 3, (30000 - 45000) / 3 = -5000, so the
                                    // new average is 35000. Long division truncates toward zero:
                                    // avg 30000, h 30002, n 3 gives 2 / 3 = 0, so the average
                                    // stays 30000.
                                    long num = avgHDurationLO - (avgHDurationLO - hDurationLO)/nLO;
                                    rIAQStats.setAvgWorkDuration(num);
                                }

                                synchronized (overallIAQStats)
                                {
                                    // Logout from wrap-up lowers the work bucket and the logged-in
                                    // total.
                                    overallIAQStats.decrementNumWorkResources();
                                    overallIAQStats.decrementNumLoggedInResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumWorkResources();
                                        eIAQStats.decrementNumResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable
                                
                                break;

                            // NOT READY
                            case 2 :
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(2);

                                // update the avg. handling duration for wrapping up state
                                long avgHDurationWUP = rIAQStats.getAvgWorkDuration();
                                // Same wrap-up measurement for the move to NOT READY. For example,
                                // lastWorkTime 20000 and currentTime 32000 give 12000.
                                long hDurationWUP = currentTime - rIAQStats.getLastWorkTime();
                                long nWUP = rIAQStats.getNumCompletedContacts();
                                if (nWUP == 0)
                                    rIAQStats.setAvgWorkDuration(hDurationWUP);
                                else
                                {
                                    // With avg 20000, h 12000 and n 4, (20000 - 12000) / 4 = 2000,
                                    // so the average drops to 18000.
                                    long num = avgHDurationWUP - (avgHDurationWUP - hDurationWUP)/nWUP;
                                    rIAQStats.setAvgWorkDuration(num);
                                }

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumWorkResources();
                                    // The resource leaves the work bucket for the unavailable one,
                                    // with no change to the logged-in total.
                                    overallIAQStats.incrementNumUnavailResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumWorkResources();
                                        eIAQStats.incrementNumUnavailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable
                                
                                break;
                                
                            // READY
                            case 3 :
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(3);

                                // update the avg. handling duration for wrapping up state
                                long avgHDurationR = rIAQStats.getAvgWorkDuration();
                                // For wrap-up ending in READY the duration is again this event's
                                // time minus lastWorkTime.
                                long hDurationR = currentTime - rIAQStats.getLastWorkTime();
                                long nR = rIAQStats.getNumCompletedContacts();
                                if (nR == 0)
                                    rIAQStats.setAvgWorkDuration(hDurationR);
                                else
                                {
                                    // With avg 10000, h 10000 and n 5, the difference is 0, so the
                                    // average stays 10000 whatever n is.
                                    long num = avgHDurationR - (avgHDurationR - hDurationR)/nR;
                                    rIAQStats.setAvgWorkDuration(num);
                                }

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumWorkResources();
                                    // After wrap-up the resource becomes available, moving one
                                    // from the work bucket to the available bucket.
                                    overallIAQStats.incrementNumAvailResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumWorkResources();
                                        eIAQStats.incrementNumAvailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;
                                
                            // in session
                            case 4 :
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(4);

                                // update the avg. handling duration for wrapping up state
                                long avgHDurationH = rIAQStats.getAvgWorkDuration();
                                // Going straight from wrap-up into a new session still closes the
                                // wrap-up period and measures its length.
                                long hDurationH = currentTime - rIAQStats.getLastWorkTime();
                                long nH = rIAQStats.getNumCompletedContacts();
                                if (nH == 0)
                                    rIAQStats.setAvgWorkDuration(hDurationH);
                                else
                                {
                                    // With n 1 the step reduces to avg - (avg - h) = h, so a
                                    // single earlier contact lets this duration replace the
                                    // average.
                                    long num = avgHDurationH - (avgHDurationH - hDurationH)/nH;
                                    rIAQStats.setAvgWorkDuration(num);
                                }

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumWorkResources();
                                    // Only state 4 of the session group is accepted straight from
                                    // wrap-up; 5, 6 and 7 fall to the default.
                                    overallIAQStats.incrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumWorkResources();
                                        eIAQStats.incrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable

                                break;
                                
                            // SELECTED
                            case 9 :
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(9);

                                // update the avg. handling duration for wrapping up state
                                long avgHDurationS = rIAQStats.getAvgWorkDuration();
                                // Being picked while in wrap-up also ends the wrap-up period, so
                                // its length is measured here.
                                long hDurationS = currentTime - rIAQStats.getLastWorkTime();
                                long nS = rIAQStats.getNumCompletedContacts();
                                if (nS == 0)
                                    rIAQStats.setAvgWorkDuration(hDurationS);
                                else
                                {
                                    // The same blending as the other exits from state 8 applies; a
                                    // current value equal to the average leaves it unchanged.
                                    long num = avgHDurationS - (avgHDurationS - hDurationS)/nS;
                                    rIAQStats.setAvgWorkDuration(num);
                                }

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumWorkResources();
                                    // The resource moves from the work bucket to selected. The
                                    // bookkeeping after the switch then closes the ESD period that
                                    // was open during wrap-up.
                                    overallIAQStats.incrementNumSelectedResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumWorkResources();
                                        eIAQStats.incrementNumSelectedResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable
                                break;
                                
                            default :
                                invalidStateTransition = true;
                                break;
                        }
                        
                        break;
                    
                    // Old State: SELECTED
                    
                    case 9 :
                        // From SELECTED the accepted targets are LOGGED OUT, NOT READY, READY, 4,
                        // 5 and 7. Targets 6, 8 and 9 fall to the default and are flagged.
                        switch (newState)
                        {
                            // LOGGED OUT
                            case 1 :
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(1);

                                synchronized (overallIAQStats)
                                {
                                    // Logout from SELECTED lowers the selected bucket and the
                                    // logged-in total.
                                    overallIAQStats.decrementNumSelectedResources();
                                    overallIAQStats.decrementNumLoggedInResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumSelectedResources();
                                        eIAQStats.decrementNumResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable
                                break;

                            // NOT READY
                            case 2 :
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(2);

                                synchronized (overallIAQStats)
                                {
                                    // Dropping from selected to NOT READY frees the selected slot.
                                    // Any ESD set while selected is cleared by the bookkeeping
                                    // below.
                                    overallIAQStats.decrementNumSelectedResources();
                                    overallIAQStats.incrementNumUnavailResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumSelectedResources();
                                        eIAQStats.incrementNumUnavailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable
                                break;
                                
                            // READY
                            case 3 :
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(3);

                                synchronized (overallIAQStats)
                                {
                                    // Returning to READY from SELECTED moves one resource from the
                                    // selected bucket back to available.
                                    overallIAQStats.decrementNumSelectedResources();
                                    overallIAQStats.incrementNumAvailResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumSelectedResources();
                                        eIAQStats.incrementNumAvailResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable
                                break;
                                
                            // in session states
                            case 4 :
                                // From SELECTED the resource may enter session state 4, 5 or 7.
                                // Each makes the same move from the selected bucket into the
                                // in-session bucket.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(4);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumSelectedResources();
                                    overallIAQStats.incrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumSelectedResources();
                                        eIAQStats.incrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable
                                break;

                            case 5 :
                                // Same move as for state 4; only the stored code differs.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(5);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumSelectedResources();
                                    overallIAQStats.incrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumSelectedResources();
                                        eIAQStats.incrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable
                                break;

                            case 7 :
                                // Same move for state 7. A move into 6 from SELECTED is not
                                // accepted.
                                rIAQStats.setTimeChangedState(currentTime); 
                                rIAQStats.setResourceState(7);

                                synchronized (overallIAQStats)
                                {
                                    overallIAQStats.decrementNumSelectedResources();
                                    overallIAQStats.incrementNumInSessionResources();
                                } //end synchronized overallIAQStats

                                synchronized (esdIAQTable)
                                {
                                    for (int i = 0; i < esds.size(); i++)
                                    {
                                        Integer esd = (Integer)esds.elementAt(i);
                                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(esd);
                                        eIAQStats.decrementNumSelectedResources();
                                        eIAQStats.incrementNumInSessionResources();
                                    } //end - updating ESDs
                                } //end synchronized esdIAQTable
                                break;
                                
                            // SELECTED again, 6, 8 or unknown codes land here.
                            default :
                                invalidStateTransition = true;
                                break;
                        }
                        
                        break;
                }

                // Now check the ESDs associated to Handling call time
                long lastHandledTime = rIAQStats.getStartCallHandlingTime();
                // This switch tracks which ESD the resource is handling. It runs for every event,
                // whether or not the transition above was accepted. lastHandledTime is read first
                // because the closing call needs the start of the period being closed.
                switch (newState)
                {
                    //if it becomes logged out, not ready or ready, then the contact has ended
                    case 1 :
                    // NOT READY and READY join LOGGED OUT here: all three end any handling period.
                    case 2 :
                    case 3 :
                        // An ESD other than -1 means a handling period is open. It is cleared, and
                        // the time from lastHandledTime to now is passed to
                        // updateAvgCallHandlingDuration for that ESD. With no ESD set, nothing
                        // happens.
                        if (oldESDID != -1)
                        {
                            // The stored ESD is reset before the update call. The old id is passed
                            // explicitly, so the order does not change which ESD is updated.
                            rIAQStats.setESDID(-1);
    
                            // Update the Average Handling Duration metric for the previous ESD
                            updateAvgCallHandlingDuration(rIAQStats, currentTime, lastHandledTime, oldESDID);
                        }
                        break;

                    // SELECTED can either close or open a period, depending on what came before
                    // it.
                    case 9 :
                        // If the previous ESD was set and the resource was working after a call,
                        // update the AvgCallHandlingDuration; otherwise start handling the new ESD
                        if (oldESDID != -1 && oldState == 8)
                        {
                            // A resource selected straight out of wrap-up with an ESD still set
                            // has that ESD's period closed here. In this branch the event's new
                            // ESD is not stored.
                            rIAQStats.setESDID(-1);
    
                            // Update the Avg Handling Duration (and metric) for the previous ESD
                            updateAvgCallHandlingDuration(rIAQStats, currentTime, lastHandledTime, oldESDID);
                            
                        }
                        else
                        {
                            //see if ESD is defined
                            if (newESDID != -1)
                            {
                                // Otherwise a defined new ESD opens a period: the id and start
                                // time are stored. A later move to 1, 2 or 3, or to 9 from 8,
                                // closes it with that start time. For example, a start at 5000 and
                                // a close at 65000 pass 65000 and 5000 to the update.
                                rIAQStats.setESDID(newESDID);
                                rIAQStats.setStartCallHandlingTime(currentTime);
                            }
                        }
                        // States 4 to 8 match no case, so the ESD and start time stay as they are
                        // and the period stays open through the session and wrap-up.
                        break;
                }
            }
            
            // Rejected transitions changed neither the stored state nor any counter, so the
            // oldState in the message is still the resource's recorded state.
            if (invalidStateTransition)
            {
                // The message is logged under the STAT_CONDITION_FAILED key with the module info,
                // a text naming both states and the "resource" tag. It runs after the table lock
                // is released.
                rtdmLog.log("STAT_CONDITION_FAILED", 
                        new Object[] {   getModuleInfo(),
                                        "Invalid state transition from: " + Resource.convertStateToStr(oldState) + " to:" + Resource.convertStateToStr(newState),
                                        "resource" });
            }
        } 
        catch (Exception e)
        {
            // Any failure while handling the event, such as a missing table entry or a failed
            // cast, ends up here. It is logged only at debug level with the exception attached,
            // and the event is not retried.
            rtdmLog.debug("RsrcStateChangedEvent - exception while processing event", e);
        }
    }

}
