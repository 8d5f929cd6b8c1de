/*
 * Builds read-only reporting snapshots of contact-center real-time statistics from in-memory
 * tables of per-resource, per-ESD (CSQ) and per-contact stats plus an overall stats object. Each
 * public method is synchronized on the instance, so a snapshot is taken while holding the same
 * lock as every other synchronized method of this class. Waiting-contact queries join the
 * waiting-contact maps to contactIAQTable and esdIAQTable, then ask ContactMgr for the live
 * contact to add provider liveness, expected wait and queue position. Summary queries refresh
 * time-derived fields (longest current wait, time in state) on the stored stats objects before
 * copying them into client objects.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class IAQRealTimeDataManager implements
		Runnable, ContactListener, EsdListener, RsrcListener,  OutboundListener,
		LogLevels, LogRealTimeFailures, Mnemonics,
		DataStructureMonitor {

	/**
	 * Both logs are set as the class loads (rmcmLog is RmCm's SS_RMCM log), before any accessor
	 * runs, since the accessors log without a null check.
	 */
	private static Log rtdmLog = Log.getLog("ICD_RTDM");
	private static Log rmcmLog = Log.getLog("SS_RMCM");
	
	/**
	 * Its waiting-contacts map is keyed by contact ID strings whose values are MismatchCounter
	 * objects carrying the integer contact ID used to look up contactIAQTable.
	 */
	private OverallIAQStats  overallIAQStats=new OverallIAQStats();
	/**
	 * Keyed by resource ID strings, the same strings held in an ESD's resource ID list.
	 */
	private Hashtable resourceIAQTable = new Hashtable();
	/**
	 * Keyed by Integer ESD ID; values are EsdIAQStats.
	 */
	private Hashtable esdIAQTable = new Hashtable(); 
	/**
	 * Keyed by Integer contact ID; values are ContactIAQStats, whose contacted ESDs carry the
	 * per-queue wait times read below.
	 */
	private Hashtable contactIAQTable = new Hashtable(); 
	
	/**
	 * Returns a table from contact ID string to an ArrayList of WaitingContactsInfoStatsClient,
	 * one entry per waiting contact in the overall stats. Each entry lists every ESD the contact
	 * reached as "[a,b]", sums its waiting time across them and averages its expected wait time.
	 */
	public synchronized Hashtable getOverallWaitingContactsInfoStatsClient() {
		long currentTime= System.currentTimeMillis();
		
		Hashtable result = new Hashtable();
		Hashtable waitingContacts = overallIAQStats.getWaitingContacts();		
		Enumeration e = waitingContacts.keys();
		
		while (e.hasMoreElements()) {
						
			String ctIDStr = (String) e.nextElement();
			// The key under which the record is filed; it changes only when the contact was
			// conferenced to a route point and its original RmCm contact is found.
			String origCtIDStr=new StringBuffer(ctIDStr).toString();
			MismatchCounter mc=(MismatchCounter)(MismatchCounter)waitingContacts.get(ctIDStr);
			int ctIdInt=mc.getContactId();
			
			rtdmLog.debug(XDEBUG5, "getOverallWaitingContactInfo - Integer ContactId: " + ctIdInt);
			
			ContactIAQStats cIAQStats=(ContactIAQStats)contactIAQTable.get(new Integer(ctIdInt));
			if(cIAQStats==null){
				rtdmLog.debug(XDEBUG5, "getOverallWaitingContactsInfo - ContactIAQTable null for ct: "+ctIdInt);
				
				// A contact with no ContactIAQStats still gets a placeholder record (zeros,
				// position -1, not alive) under its raw waiting key, so the caller sees every
				// waiting contact.
				WaitingContactsInfoStatsClient wCtsInfo=new WaitingContactsInfoStatsClient(0, 0, 0, -1, false);
				
				if(!result.containsKey(ctIDStr)){
					ArrayList temp=new ArrayList();
					temp.add(wCtsInfo);
					result.put(ctIDStr, temp);
				}
				else{
					ArrayList temp=(ArrayList)result.get(ctIDStr);
					temp.add(wCtsInfo);
					result.put(ctIDStr, temp);
				}
								
				continue;			
			} 
										
			// a contact conferenced to a route point is reported under its original contact's ID
			if(cIAQStats.getIsConfToRPContact())
            {
				rtdmLog.debug(XDEBUG5,"getOverallWaitingContactsInfo - getIsConfToRPcontact is true, setting origCT: "+ cIAQStats.getOriginalContactId());
				
                int ctIDInt=0;
                ctIDInt=cIAQStats.getOriginalContactId();
                Contact contact=ContactMgr.getRmCmContact(ctIDInt);
                if(contact!=null)
                    origCtIDStr=contact.getICDContactIDStr();
                else
                	rtdmLog.debug(XDEBUG5,"getOverallWaitingContactsInfo - original RmCm Contact is null");               
            }
			
			Vector esdContacted=cIAQStats.getContactedEsds();
			StringBuffer contactedEsds=new StringBuffer("[");
			long totalWaitingTime=0, totalExpectedWaitTime=0;
			int noOfESDContacted=esdContacted.size(); 
			// Stays false unless an RmCm contact is found; when found it is set on each ESD pass,
			// so the value comes from that live contact.
			boolean isAliveInProvider=false;
			
			for(int i=0; i<noOfESDContacted; i++){								
				int esdId=((EsdContacted)esdContacted.elementAt(i)).getEsdId();
				// A bad ESD ID or missing ESD stats aborts the whole call with an empty table,
				// discarding records already gathered for other contacts.
				if(esdId==-1){
					rmcmLog.debug(XDEBUG5,"getOverallWaitingContactsInfo - null esd");
					return new Hashtable();					
				}
				
				EsdIAQStats eIAQStats=(EsdIAQStats)esdIAQTable.get(new Integer(esdId));
				if(eIAQStats==null){
					rmcmLog.debug(XDEBUG5,"getOverallWaitingContactsInfo - EsdIAQStats null for CSQ ID: "+esdId);
					return new Hashtable();
				}
				
				String esdName=eIAQStats.getEsdName();
				EsdICDReportingObject repObj=new EsdICDReportingObject();
				
				// Looked up by the possibly replaced ID string, so a conferenced contact's
				// liveness and expected wait come from the original contact.
				Contact rmcmct=ContactMgr.getRmCmContact(origCtIDStr);
				
				com.cisco.contact.Contact ct=null;	
				if(rmcmct!=null){
					ct=rmcmct.getAppContact();
					isAliveInProvider=((CallContact)ct).isContactAliveInProvider();
					totalExpectedWaitTime+=repObj.expectedWaitTime(esdName, ct).longValue();				
				}				
				
				contactedEsds.append(esdName);
				
				if(i<(noOfESDContacted-1))
					contactedEsds.append(",");
				
				// Waiting time per ESD counts only from its last queued moment, e.g. now 100000
				// and last waited 94000 over two ESDs with 6000 and 3000 gives 9000.
				totalWaitingTime+=(currentTime - ((EsdContacted)cIAQStats.getContactedEsd(esdId)).getLastTimeWaited());							
			}
			
			rtdmLog.debug(XDEBUG5, "getOverallWaitingContactsInfo: sending data - [Record "+result.size()+": "+origCtIDStr+","
					+contactedEsds.toString()+"]"+","
					+cIAQStats.getTimeCreated()+","
					+totalWaitingTime+","					
					+(totalExpectedWaitTime/noOfESDContacted)+","
					+isAliveInProvider+"]");
			
			// The expected wait is the integer mean over contacted ESDs: 30000 and 10000 across
			// two ESDs gives 20000; fractions are truncated.
			WaitingContactsInfoStatsClient wCtsInfo=new WaitingContactsInfoStatsClient(
					contactedEsds.append("]").toString(), 					
					cIAQStats.getTimeCreated(),
					totalWaitingTime,
					(totalExpectedWaitTime/noOfESDContacted),
					isAliveInProvider);
			
			// A list per key lets several waiting entries that map to the same original contact
			// all be kept rather than overwrite each other.
			if(!result.containsKey(origCtIDStr)){
				ArrayList temp=new ArrayList();
				temp.add(wCtsInfo);
				result.put(origCtIDStr, temp);
			}
			else{
				ArrayList temp=(ArrayList)result.get(origCtIDStr);
				temp.add(wCtsInfo);
				result.put(origCtIDStr, temp);
			}		
				
		}		
		return result;
	}
	
	/**
	 * Returns a table from Integer ESD ID to a client snapshot of each ESD's counters, after
	 * recomputing its longest currently waiting duration from the contacts still queued there.
	 */
	public synchronized Hashtable getAllEsdIAQStatsClient() {
		long currentTime= System.currentTimeMillis();
		Hashtable esdStatsCltTable = new Hashtable();

		Enumeration e = esdIAQTable.elements();

		while (e.hasMoreElements()) {
			
			EsdIAQStats eIAQStats = (EsdIAQStats) e.nextElement();
			
			long longestCurrentlyWaiting=0;
			Hashtable assocContacts=eIAQStats.getAssociatedContacts();
			 
			Enumeration e1 = assocContacts.elements();
			
			while(e1.hasMoreElements()){
				
				Integer assocContact = (Integer) e1.nextElement();
								
				ContactIAQStats cIAQStats=(ContactIAQStats)contactIAQTable.get(assocContact);								
				if(cIAQStats==null){
					// Contacts absent from this manager's contact table are looked for in
					// CampaignIAQStats' table; contacts found in neither are skipped.
					cIAQStats=(ContactIAQStats)CampaignIAQStats.getContactIAQTable().get(assocContact);
					if(cIAQStats==null)								
						continue;
				}
				
				EsdContacted ec=cIAQStats.getContactedEsd(eIAQStats.getEsdId());
				if(ec!=null){
					if(ec.getIsQueued()){								
						// Total wait is the accumulated queue time plus the time since the contact
						// was last queued: 5000 accumulated and last queued 2000 ms ago gives
						// 7000. Only contacts still queued in this ESD count.
						long timeWaiting=ec.getTimeWaiting()+(currentTime - ec.getLastTimeWaited());
						longestCurrentlyWaiting=((longestCurrentlyWaiting>timeWaiting)?longestCurrentlyWaiting:timeWaiting);
					}
				}				
			}			
			// Writes the result back into the stored stats, so the value stays 0 when no
			// associated contact is queued.
			eIAQStats.setLongestCurrentlyWaitingDuration(longestCurrentlyWaiting);

			EsdIAQStatsClient esdStatsClt = new EsdIAQStatsClient(eIAQStats
					.getEsdId(), eIAQStats.getEsdName(), eIAQStats
					.getNumResources(), eIAQStats.getNumTotalContacts(),
					eIAQStats.getNumHandledContacts(), eIAQStats
							.getNumAbandonedContacts(), eIAQStats
							.getNumDequeuedContacts(), eIAQStats
							.getAvgTalkDuration(), eIAQStats
							.getLongestTalkDuration(), eIAQStats
							.getAvgWaitDuration(), eIAQStats
							.getLongestWaitDuration(), eIAQStats
							.getLongestCurrentlyWaitingDuration(), eIAQStats.getNumAvailResources(), eIAQStats.getNumInSessionResources(), eIAQStats.getNumUnavailResources(), eIAQStats.getNumWorkResources(), eIAQStats.getNumSelectedResources(),eIAQStats.getNumWaitingContacts());

			esdStatsCltTable.put(new Integer(eIAQStats.getEsdId()), esdStatsClt);
		}
		
		return esdStatsCltTable;
	}

	/**
	 * Returns a table from contact ID string to lists of per-contact records for one CSQ; an
	 * unknown name (ID -1) or missing stats yields an empty table.
	 */
	public synchronized  Hashtable getCSQWaitingContactsInfoStatsClient(String esdName){
		
		int id = getEsdId(esdName);
		long currentTime= System.currentTimeMillis();
				
		if(id ==-1){
			rmcmLog.debug(XDEBUG5,"getCSQWaitingContactsInfo - null esd");
			return new Hashtable();	
		}
		
		EsdIAQStats eIAQStats=(EsdIAQStats)esdIAQTable.get(new Integer(id));
		if(eIAQStats==null){
			rmcmLog.debug(XDEBUG5,"getCSQWaitingContactsInfo - EIAQStats not found for CSQ ID: "+id);
			return new Hashtable();
		}
		
		Hashtable result = new Hashtable();
		Hashtable waitingContacts= eIAQStats.getWaitingContacts();
				
		Enumeration e = waitingContacts.keys();
		
		while (e.hasMoreElements()) {
						
			String ctIDStr = (String) e.nextElement();
			String origCtIDStr=new StringBuffer(ctIDStr).toString();
			MismatchCounter mc=(MismatchCounter)(MismatchCounter)waitingContacts.get(ctIDStr);
			int ctIdInt=mc.getContactId();					
			
			rtdmLog.debug(XDEBUG5, "getCSQWaitingContactsInfo - Integer contactId: "+ctIdInt);
			ContactIAQStats cIAQStats=(ContactIAQStats)contactIAQTable.get(new Integer(ctIdInt));
			if(cIAQStats==null){
				rtdmLog.debug(XDEBUG5, "getCSQWaitingContactsInfo - ContactIAQTable null for ct: "+ctIdInt);
				
				WaitingContactsInfoStatsClient wCtsInfo=new WaitingContactsInfoStatsClient(0, 0, 0, -1, false);
				
				if(!result.containsKey(ctIDStr)){
					ArrayList temp=new ArrayList();
					temp.add(wCtsInfo);
					result.put(ctIDStr, temp);
				}
				else{
					ArrayList temp=(ArrayList)result.get(ctIDStr);
					temp.add(wCtsInfo);
					result.put(ctIDStr, temp);
				}
								
				continue;			
			} 
						
			// a contact conferenced to a route point is reported under its original contact's ID
			if(cIAQStats.getIsConfToRPContact()){
				rtdmLog.debug(XDEBUG5, "getCSQWaitingContactsInfo - getIsConfToRPContact is true, setting origCT= "+cIAQStats.getOriginalContactId());
                int ctIDInt=0;
                ctIDInt=cIAQStats.getOriginalContactId();
                Contact contact=ContactMgr.getRmCmContact(ctIDInt);
                if(contact!=null)
                    origCtIDStr=contact.getICDContactIDStr();
                else
                    rtdmLog.debug(XDEBUG5, "getCSQWaitingContactsInfo - original RmCm Contact is null");              
            }
						
			boolean isAliveInProvider=false;
			// Defaults sent when no RmCm contact is found: expected wait 0, queue position -1, not
			// alive.
			Integer expectedWaitTime=0;
			int positionInQueue=-1;
			
			EsdICDReportingObject repObj=new EsdICDReportingObject();		
			Contact rmcmct=ContactMgr.getRmCmContact(origCtIDStr);
			
			com.cisco.contact.Contact ct=null;
			if(rmcmct!=null){
				ct=rmcmct.getAppContact();
				isAliveInProvider=((CallContact)ct).isContactAliveInProvider();
				expectedWaitTime+=repObj.expectedWaitTime(esdName, ct).intValue();				
				positionInQueue=repObj.positionInQueue(esdName, ct);
			}		
			
			long startTime=cIAQStats.getTimeCreated();
			// Unlike the longest-waiting figure, this counts only time since the contact was last
			// queued to this CSQ, not its accumulated wait.
			long waitTime=currentTime-((EsdContacted)cIAQStats.getContactedEsd(id)).getLastTimeWaited();
			
			rtdmLog.debug(XDEBUG5, "getCSQWaitingContactsInfo: sending data - [Record "+result.size()+": "+esdName+","					
					+startTime+","
					+waitTime+","					
					+expectedWaitTime+","
					+positionInQueue+","
					+isAliveInProvider+"]");
			
			WaitingContactsInfoStatsClient wCtsInfo=new WaitingContactsInfoStatsClient(
					startTime,
					waitTime,
					expectedWaitTime,
					positionInQueue,
					isAliveInProvider);
			
			// Records are grouped per reported contact ID, as in the overall query.
			if(!result.containsKey(origCtIDStr)){
				ArrayList temp=new ArrayList();
				temp.add(wCtsInfo);
				result.put(origCtIDStr, temp);
			}
			else{
				ArrayList temp=(ArrayList)result.get(origCtIDStr);
				temp.add(wCtsInfo);
				result.put(origCtIDStr, temp);
			}		
				
		}		
		
		return result;
	}
	
	/**
	 * Delegates to the ContactMgr singleton and returns its result unchanged; this method adds
	 * only argument checks.
	 */
	public synchronized int clearCall(String adminName, String implID, boolean forceFlag)
	{
		// A null or empty administrator name is only logged; the clear still goes ahead.
		if(adminName==null || adminName.equalsIgnoreCase(""))
			rtdmLog.debug(XDEBUG5,"clearCall() - Administrator name is null");
		 
		// A null contact ID throws here, before ContactMgr is called.
		if(implID==null) throw new NullPointerException("clearCall() - Contact to be cleared is null");
		
		return ContactMgr.instance().clearCall(adminName, implID, forceFlag);

	}
	
	/**
	 * Resolves the name to an ESD ID and does nothing when getEsdId returns -1.
	 */
	public synchronized void setEsdLongestCurrentlyWaiting(String esdName, long currentTime){
		
		int i=getEsdId(esdName);
		
		if(i!=-1)
			setEsdLongestCurrentlyWaiting(i,currentTime);
	}
			
	/**
	 * Does nothing when the ESD ID has no stats entry.
	 */
	public synchronized void setEsdLongestCurrentlyWaiting(int i, long currentTime){
		Object obj=esdIAQTable.get(new Integer(i));
		if (obj != null)
			setEsdLongestCurrentlyWaiting((EsdIAQStats)obj,currentTime);
				
	}
	
	/**
	 * Same longest-wait rule as getAllEsdIAQStatsClient, measured against the caller's time, but
	 * contacts missing from contactIAQTable are skipped without checking the campaign table.
	 */
	private synchronized void setEsdLongestCurrentlyWaiting(EsdIAQStats eIAQStats, long currentTime){
			
		long longestCurrentlyWaiting=0;
		Hashtable assocContacts=eIAQStats.getAssociatedContacts();

		Enumeration e1 = assocContacts.elements();

		while(e1.hasMoreElements()){

			Integer assocContact = (Integer) e1.nextElement();

			ContactIAQStats cIAQStats=(ContactIAQStats)contactIAQTable.get(assocContact);								
			if(cIAQStats==null)								
				continue;

			EsdContacted ec=cIAQStats.getContactedEsd(eIAQStats.getEsdId());
			if(ec!=null){
				if(ec.getIsQueued()){								
					long timeWaiting=ec.getTimeWaiting()+(currentTime - ec.getLastTimeWaited());
					longestCurrentlyWaiting=((longestCurrentlyWaiting>timeWaiting)?longestCurrentlyWaiting:timeWaiting);
				}
			}				
		}			
		eIAQStats.setLongestCurrentlyWaitingDuration(longestCurrentlyWaiting);
	}
	
	/**
	 * Returns client snapshots, keyed by resource ID string, for the resources in one ESD's
	 * resource list; an unknown name or missing stats gives an empty table.
	 */
	public synchronized Hashtable getAllResourceIAQStatsClient(String esdName) {
		
		long currentTime= System.currentTimeMillis();
		int id = getEsdId(esdName);
		
		if(id ==-1){
			return new Hashtable();
		}
		
		EsdIAQStats eIAQStats=(EsdIAQStats)esdIAQTable.get(new Integer(id));
		if(eIAQStats==null){
			return new Hashtable();
		}
		
		Vector resourceIds = eIAQStats.getResourceIds();
		Hashtable result = new Hashtable();
		
		for (int i = 0; i < resourceIds.size(); i++) {
			
			String rId = (String) resourceIds.elementAt(i);
			
			ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rId);
			// IDs listed on the ESD but absent from resourceIAQTable are left out of the result.
			if (rIAQStats != null){
				// Time in state is refreshed on the stored object before copying, e.g. changed
				// state at 40000 and now 55000 gives 15000.
				rIAQStats.setDurationInState(currentTime - rIAQStats.getTimeChangedState());
				ResourceIAQStatsClient rIAQStatsClient = new ResourceIAQStatsClient(
						rIAQStats.getResourceId(), rIAQStats.getResourceName(),
						rIAQStats.getResourceState(),
						rIAQStats.getDurationInState(), rIAQStats
								.getNumHandledContacts(), rIAQStats
								.getNumPresentedContacts(), rIAQStats
								.getAvgTalkDuration(), rIAQStats
								.getLongestTalkDuration(), rIAQStats
								.getAvgHoldDuration(), rIAQStats
								.getLongestHoldDuration(), rIAQStats
								.getNumOutboundTimedOutContacts(), rIAQStats
								.getNumOutboundOfferedContacts(), rIAQStats
								.getNumOutboundAcceptedContacts(), rIAQStats
								.getNumOutboundRejectedContacts(), rIAQStats
								.getNumOutboundClosedContacts(), rIAQStats
								.getNumOutboundVoiceContacts(), rIAQStats
								.getAvgOutboundTalkDuration(), rIAQStats
								.getAvgOutboundHoldDuration(), rIAQStats
								.getLongestOutboundTalkDuration(), rIAQStats
							    .getLongestOutboundHoldDuration());
				result.put(rId, rIAQStatsClient );
			}
		}
		return result;
	}

	/**
	 * Snapshots every resource in resourceIAQTable, refreshing each one's time in state first.
	 */
	public synchronized Hashtable getAllResourceIAQStatsClient() {

		long currentTime= System.currentTimeMillis();
		Hashtable c_resourceIAQTable = new Hashtable(); 

		Enumeration e = resourceIAQTable.elements();

		while (e.hasMoreElements()) {

			ResourceIAQStats rIAQStats = (ResourceIAQStats) e.nextElement();
			
			rIAQStats.setDurationInState(
					(long)(currentTime - rIAQStats.getTimeChangedState()));												
			
			ResourceIAQStatsClient rIAQStatsClient = new ResourceIAQStatsClient(
					rIAQStats.getResourceId(),
					rIAQStats.getResourceName(), 
					rIAQStats.getResourceState(),
					rIAQStats.getDurationInState(),
					rIAQStats.getNumHandledContacts(),
					rIAQStats.getNumPresentedContacts(),
					rIAQStats.getAvgTalkDuration(),
					rIAQStats.getLongestTalkDuration(),
					rIAQStats.getAvgHoldDuration(),
					rIAQStats.getLongestHoldDuration(),
					rIAQStats.getNumOutboundTimedOutContacts(),
					rIAQStats.getNumOutboundOfferedContacts(),
					rIAQStats.getNumOutboundAcceptedContacts(),
					rIAQStats.getNumOutboundRejectedContacts(),
					rIAQStats.getNumOutboundClosedContacts(),
					rIAQStats.getNumOutboundVoiceContacts(),
					rIAQStats.getAvgOutboundTalkDuration(),
					rIAQStats.getAvgOutboundHoldDuration(),
					rIAQStats.getLongestOutboundTalkDuration(),
				    rIAQStats.getLongestOutboundHoldDuration());
			
			// Keyed by the resource's own ID from its stats object rather than the table key it
			// was found under.
			c_resourceIAQTable.put(rIAQStats.getResourceId(), rIAQStatsClient);
		}
		
		return c_resourceIAQTable;
	}

	/**
	 * Returns null when no resource stats exist for the given key; otherwise refreshes time in
	 * state and returns a single snapshot.
	 */
	public synchronized ResourceIAQStatsClient getResourceIAQStatClient(String resourceName) {
		
		// The argument is used directly as the table key, so it must match the resource ID strings
		// used elsewhere in resourceIAQTable.
		ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourceName);
		if (rIAQStats == null)
			return null;
		
		long currentTime= System.currentTimeMillis();
	
		rIAQStats.setDurationInState((long)(currentTime - rIAQStats.getTimeChangedState()));
		ResourceIAQStatsClient rIAQStatsClient = new ResourceIAQStatsClient(
					rIAQStats.getResourceId(),
					rIAQStats.getResourceName(), 
					rIAQStats.getResourceState(),
					rIAQStats.getDurationInState(),
					rIAQStats.getNumHandledContacts(),
					rIAQStats.getNumPresentedContacts(),
					rIAQStats.getAvgTalkDuration(),
					rIAQStats.getLongestTalkDuration(),
					rIAQStats.getAvgHoldDuration(),
					rIAQStats.getLongestHoldDuration(),
					rIAQStats.getNumOutboundTimedOutContacts(),
					rIAQStats.getNumOutboundOfferedContacts(),
					rIAQStats.getNumOutboundAcceptedContacts(),
					rIAQStats.getNumOutboundRejectedContacts(),
					rIAQStats.getNumOutboundClosedContacts(),
					rIAQStats.getNumOutboundVoiceContacts(),
					rIAQStats.getAvgOutboundTalkDuration(),
					rIAQStats.getAvgOutboundHoldDuration(),
					rIAQStats.getLongestOutboundTalkDuration(),
				    rIAQStats.getLongestOutboundHoldDuration());
		return rIAQStatsClient;
	}
}
