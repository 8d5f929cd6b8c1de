package com.cisco.wf.historicalReporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.AgentStateDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.persistence.entities.MonitoredResourceDetailRecord;
import com.cisco.persistence.entities.RemoteMonitoringDetailRecord;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcAddedEvent;
import com.cisco.wf.subsystems.events.RsrcDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.RsrcModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.events.RsrcsAddedEvent;
import com.cisco.wf.subsystems.events.RsrcsDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcsModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcsReserveEvent;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns resource and contact events into detail records queued through DumpRecordToQueue. All
 * resource event handlers synchronize on this instance.
 */
public final class HistoricalReportingDataManager implements ContactListener, RsrcListener, RmonListener, OutboundListener, LogLevels, LogRealTimeFailures, OutboundIVRListener,Mnemonics, DataStructureMonitor
{
    private static Log hrdmLog = null;
 
    
    private Hashtable   rsrcTable          = new Hashtable ();
    private Hashtable   rsrcStateTable     = new Hashtable ();
    private Hashtable   ccdrTable          = new Hashtable ();
    private Hashtable   numericIdTable     = new Hashtable ();
    private Hashtable   stringIdTable      = new Hashtable (100);
  
    
    private Vector non_kw_agents = new Vector ();
    
    /**
     * Disposition value checked in writeCCDRToDatabase. The field is not final, so changing it
     * changes which legs are skipped.
     */
    public static byte HANDLED = 2;
    
    private int profileID = 0;
    private long removeCCDR = 0;
    private long removeRSRC = 0;
    
    
    /**
     * CC_CRDRKey
     *
     * A class to define a key used by ContactCallDetailRecord
     */
    public class CC_CRDRKey
    {

        private short sessionSeqNr;
        
        private int contactID;

        CC_CRDRKey(int contactID, short sessionSeqNr)
        {
            this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
        }

        public long getContactID()
        {
            return contactID;
        }

        public short getSessionSeqNr()
        {
            return sessionSeqNr;
        }


        public boolean equals (Object obj)
        {
            boolean returntype = false;
            if(obj instanceof CC_CRDRKey){
                CC_CRDRKey cc_crdrObj = (CC_CRDRKey) obj;
                if ((cc_crdrObj.getContactID() == contactID)
                &&  (cc_crdrObj.getSessionSeqNr() == sessionSeqNr))
                    {
                    returntype = true;
                    }
            }
                return returntype;
        }
        
        public int hashCode()
        {
           // Every key hashes to 1, so equal keys always land in the same bucket. Any other
           // hashCode must be built only from contactID and sessionSeqNr, the fields equals
           // compares.
           return 1;
        }

    }


    /**
     * ACDRKey
     *
     * A class to define a key used by AgentConnectionDetailRecord
     */
    public class ACDRKey
    {

        private short sessionSeqNr;
        
        private int rsrcID;
        
        private int contactID;

        ACDRKey(int contactID, short sessionSeqNr, int rsrcID)
        {
            this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
            this.rsrcID = rsrcID;
        }

        public short getSessionSeqNr()
        {
            return sessionSeqNr;
        }
        public int getContactID()
        {
            return contactID;
        }

        public int getRsrcID()
        {
            return rsrcID;
        }


        public boolean equals (Object obj)
        {
            if(obj instanceof ACDRKey){
                ACDRKey acdrObj = (ACDRKey) obj;
                if ((acdrObj.getContactID() == contactID)
                &&  (acdrObj.getSessionSeqNr() == sessionSeqNr)
                &&  (acdrObj.getRsrcID() == rsrcID))   
                    {               
                    return true;
                    }
            }
                return false;            
        }
        
        public int hashCode()
        {
           // As in CC_CRDRKey, the constant hash stays consistent with equals. A replacement must
           // use only contactID, sessionSeqNr and rsrcID.
           return 1;
        }

    }

    
    public void writeCCDRToDatabase(ContactCallDetailRecord ccdr)
    {
	
                    hrdmLog.debug("writeCCDRToDatabase");               
                
                    // A negative connect time is stored as 1.
                    if ( ccdr.getConnectTime().shortValue() < 0) {
                        ccdr.setConnectTime( (short) 1); 
                    }  

                    // Each connected agent is unlinked from this record whether the record is then
                    // written or skipped.
                    int [] rsrcs = ccdr.getConnectedAgents();
                    for ( int i = 0; i < rsrcs.length; i++) {
                          removeFromListForRsrcID (ccdr, rsrcs[i]);
                    }
		    

					// skip handled call legs that have no destination, called or original called number
					String tmpDestinationDN = ccdr.getDestinationDN() ;
					String tmpCalledNumber = ccdr.getCalledNumber() ;
					String tmpOrigCalledNumber = ccdr.getOrigCalledNumber() ;
					
					// Skipped legs are still removed from ccdrTable below.
					if( (ccdr.getContactDisposition() == HANDLED ) &&
					    ( (tmpDestinationDN == null || tmpDestinationDN.isEmpty() ) ) &&
					    ( (tmpCalledNumber == null || tmpCalledNumber.isEmpty() ) ) &&
					    ( (tmpOrigCalledNumber == null || tmpOrigCalledNumber.isEmpty() ) ) 
					  )
					{
					    hrdmLog.debug("writeCCDRToDatabase : Not writing CCDR because it is an empty call leg with no called/destination number : " + ccdr.toString() );
					}
					else
					{
					    hrdmLog.debug("writeCCDRToDatabase : " + ccdr.toString() );
						DumpRecordToQueue(ccdr);
					}
					
					// The record leaves ccdrTable whether or not it was written. The key pairs
					// contactID with the session sequence number, as CC_CRDRKey.equals compares
					// them.
					ccdrTable.remove(new CC_CRDRKey(ccdr.getContactID(), ccdr.getContactCallDetailPK().getSessionSeqNum()) ) ;
        hrdmLog.debug("CCDR out of table " + removeCCDR++);        
		        
    }
    
    
    public void writeCRDRToDatabase(ContactRoutingDetailRecord crdr)
    {
                    hrdmLog.debug("writeCRDRToDatabase: ");
                    if ( crdr.getQueueTime().shortValue() < 0) { 
                        crdr.setQueueTime( (short) 1);
                    }                                          
                    // 0 means no resource was presented, so nothing is unlinked.
                    if ( crdr.getPresentedRsrcID() != 0 ) {
                         removeFromListForRsrcID (crdr, crdr.getPresentedRsrcID());
                    }                                                  
		    
                    DumpRecordToQueue(crdr);
		
    }
    
    
    
    public void writeACDRToDatabase(AgentConnectionDetailRecord acdr)
    {
                    hrdmLog.debug("writeACDRToDatabase : " + acdr.toString() );
           
                    // Each of the four durations is checked separately; any negative one becomes
                    // 1.
                    if ( acdr.getHoldTime().shortValue() < 0) {
                        acdr.setHoldTime( (short) 1);
                    }
                    if ( acdr.getTalkTime().shortValue() < 0) {
                        acdr.setTalkTime( (short) 1);
                    }
                    if ( acdr.getRingTime().shortValue() < 0) {
                        acdr.setRingTime( (short) 1);
                    }
                    if ( acdr.getWorkTime().shortValue() < 0) {
                        acdr.setWorkTime( (short) 1);
                    }
                    
                    DumpRecordToQueue(acdr);
		       
    }
    
    
    public void writeCQDRToDatabase(ContactQueueDetailRecord cqdr)
    {
                    if ( hrdmLog.isEnabled (DEBUG) ) hrdmLog.debug("writeCQDRToDatabase");
                    
                    if ( cqdr.getQueueTime().shortValue() < 0) {
                         cqdr.setQueueTime( (short) 1);
                    }
                     
                    DumpRecordToQueue(cqdr);
		    
    }
    
    
    public void writeRMONRToDatabase(RemoteMonitoringDetailRecord rmonr)
    {
	    hrdmLog.debug("HRDM:RMON:writeRMONoDatabase for supervisor: "+rmonr);
            DumpRecordToQueue(rmonr);
	    
    }
    
    
    public void writeRMONEXTRToDatabase(MonitoredResourceDetailRecord rmonr)
    {
	  
        hrdmLog.debug("HRDM:RMON:writeRMONEXToDatabase for supervisor: "+rmonr);
	DumpRecordToQueue(rmonr);
	  
    }
    
      
 
    
    public synchronized void rsrcAdded(RsrcEvent event)
    {
	    RsrcAddedEvent rEvent = (RsrcAddedEvent)event;
	    String resourceID = rEvent.getRsrcID();
	    String resourceName = rEvent.getRsrcName();
	    short reasonCode = 0; //!! needs to be updated
	    	      
	    hrdmLog.debug("rsrcAdded - resource: "+resourceID+", resource name: "+resourceName);
	    //Touch created ASDRs only if get LOGOn after
            rsrcStateTable.put (resourceID, new Integer (1));
	    
	    // Both directions are kept, string ID to numeric ID and numeric ID back to string ID. A
	    // second add with the same IDs overwrites both.
	    numericIdTable.put (resourceID, new Integer(event.getNumericID()));
	    stringIdTable.put (event.getNumericID(), resourceID);
    }

    public synchronized void rsrcsAdded(RsrcEvent event)
    {
        RsrcsAddedEvent rEvent = (RsrcsAddedEvent)event;
	Agent[] agents = rEvent.getAgents();
        for (int i=0; i<agents.length;i++) {
	    String resourceID = agents[i].getID();
	    String resourceName = agents[i].getName();
	    short reasonCode = 0; //!! needs to be updated
	    
	    hrdmLog.debug("rsrcAdded - resource: "+resourceID +", resource name: "+resourceName);
	    //Touch created ASDRs only if get LOGOn after
            rsrcStateTable.put (resourceID, new Integer (1));
	    numericIdTable.put (resourceID, new Integer(agents[i].getNumericID()));
	    stringIdTable.put (agents[i].getNumericID(), resourceID);
        }
    }

    public synchronized void rsrcModified(RsrcEvent event)              
    {
        RsrcModifiedEvent rEvent = (RsrcModifiedEvent)event;
	String resourceID = rEvent.getRsrcID();
	String resourceName = rEvent.getRsrcName();
		
	hrdmLog.debug("rsrcModified - resource: "+resourceID +", resource name: "+resourceName);

	Integer oldNumID =  (Integer)numericIdTable.get (resourceID);
	numericIdTable.put (resourceID, new Integer(event.getNumericID()));
	stringIdTable.put (event.getNumericID(), resourceID);
	// The resource must have been added first. Otherwise oldNumID is null and intValue throws
	// before modifyRsrc runs, although both tables are already updated.
	modifyRsrc (oldNumID.intValue(), event.getNumericID());
    }

    public synchronized void rsrcsModified(RsrcEvent event)              
    {
        RsrcsModifiedEvent rEvent = (RsrcsModifiedEvent)event;
	Agent[] agents = rEvent.getAgents();
        for (int i=0; i<agents.length;i++) {
	    String resourceID = agents[i].getID();
	    String resourceName = agents[i].getName();
		
	    hrdmLog.debug("rsrcModified - resource: "+resourceID +", resource name: "+resourceName);

	    Integer oldNumID =  (Integer)numericIdTable.get (resourceID);
	    int newNumID = agents[i].getNumericID();
	    numericIdTable.put (resourceID, new Integer(newNumID));
	    stringIdTable.put (newNumID, resourceID);
	    // Same precondition as rsrcModified: an agent never added gives a null oldNumID, and the
	    // loop stops with an exception at that agent.
	    modifyRsrc (oldNumID.intValue(), newNumID);
        }
    }

    public synchronized void rsrcsReserved(RsrcEvent event)
    {
	RsrcsReserveEvent rEvent = (RsrcsReserveEvent)event;
        Agent[] agents = rEvent.getAgents();
        for (int i=0;i<agents.length;i++) {
	   String resourceID = agents[i].getID();
           Resource rsrc = RsrcMgr.instance().getResource(resourceID);
           int  reasonCode = 0; //!! needs to be updated
           int esdID = 0;  //!! needs to be updated
           // A reservation is recorded as state 9 through the normal state change path. The nested
           // call re-enters this object's monitor, which the thread already holds.
           RsrcStateChangedEvent ev = new RsrcStateChangedEvent(rsrc, reasonCode, esdID);
           ev.setState(9);           
           rsrcStateChanged(ev);
        }
    }

    
    public synchronized void rsrcStateChanged (RsrcEvent event)
    {
	 RsrcStateChangedEvent rEvent = (RsrcStateChangedEvent)event;
         
         int newState = rEvent.getState();
         
	 String rsrcId = rEvent.getRsrcID();
         int resourceID = getNumericID(rsrcId);
	 byte eventType = 0;	 
	 boolean writeASDR = true;
                  
         short reasonCode = 0;
                  
         int reasonCodeFromEv = rEvent.getEventReasonCode();
         
         // Only positive codes are kept. The cast to short wraps codes above 32767, so 32768
         // becomes -32768, while 32764 passes through unchanged and is matched below.
         if ( reasonCodeFromEv > 0) // if reasonCode is a valid number (non-zero), convert to short type
                 reasonCode = (short) reasonCodeFromEv;
                             
         // no ASDR record is written for reason code 32764
         if ( reasonCode == 32764 )
                 writeASDR = false;
          
         // local time zone offset, including daylight saving time, in milliseconds
         Calendar calendar = new GregorianCalendar();
         // At UTC+1 with daylight saving in force, this is 3,600,000 + 3,600,000 = 7,200,000 ms,
         // which createASDR turns into 120 minutes.
         int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
         hrdmLog.debug("rsrcStateChanged -: offset= " + offset);           
            
         long msGMC = event.getTime().getTime();                          
	 Timestamp timestamp = new Timestamp(msGMC);
	 
         hrdmLog.debug("rsrcStateChanged - resource: "+resourceID+", new state: "+newState);
                         
         int oldState = 0;
	 
	 // The whole method already holds this object's lock. The rsrcStateTable lock is released
	 // before the rsrcTable lock is taken, so the two are never held together.
	 synchronized (rsrcStateTable)
         {
            if (rsrcStateTable.containsKey (rsrcId))
            {
		    oldState = ((Integer)rsrcStateTable.get (rsrcId)).intValue();
		    
		    // 1 is the value rsrcAdded seeds. So only the first move to state 2 after an add (or
		    // after a state 1 event) writes a logon record.
		    if (oldState == 1 && newState == 2) {
			    eventType = 1; //Resource Logon
			    // the logon record is stamped 2ms before the state change
			    long msGMCLOGON = msGMC - 2;
			    Timestamp timestampLOGON = new Timestamp(msGMCLOGON);
			    createASDR (resourceID, timestampLOGON, offset, eventType, (short) 0, profileID);
			    // The agent stays in non_kw_agents until a state 1 event removes it below.
			    non_kw_agents.addElement( new Integer( resourceID));
			    hrdmLog.debug("rsrcStateChanged - added "+resourceID+" to non_kw_agents");
                       }
		       
		    // The entry is removed after it is read, and only states 1 to 9 put it back below.
		    // After any other state, the next event finds no entry, logs the missing RsrcAdded and
		    // keeps oldState at 0.
		    rsrcStateTable.remove (rsrcId);
            }
	    else
            {
		    hrdmLog.debug ("HistoricalReporting did not receive a RsrcAdded event for the resource " + rsrcId);
	    }
		  
	 }
	 
         Integer resource_ID = new Integer (resourceID);

	 
         synchronized (rsrcTable)
         {
		 // get the ACDR for this resource
		 AgentConnectionDetailRecord acdr = getACDR (resource_ID);

		 // State to event type: 1 gives 7, 2 gives 2, 3 gives 3, 4 gives 5, 8 gives 6 and 9 gives
		 // 4. States 5 to 7 and any other state write no ASDR.
		 switch (newState)
		 {
			case 1:
                                rsrcStateTable.put (rsrcId, new Integer (newState));		
			        eventType = 7;
				
				if (rsrcTable.containsKey (resource_ID))
				{
				    //note:  set disconnection flag before moving the records to disconnected Q
				    ArrayList ccdrList = setCCDRsDisconnected (resource_ID);				    
				    int listLength = (ccdrList != null) ? ccdrList.size() : 0;
				    
				    for ( int i = 0; i <listLength; i++) { 
					ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ccdrList.get(i);
					
					// A CCDR is written only once the call and all its agents are disconnected and
					// it is not an IVR outbound call. Other CCDRs are left for later events.
					if ( ccdr.getDisconnected() && 
					     ccdr.getAgentsDisconnected() &&
					     !ccdr.isIVROutbound())  {
					     
						 writeCCDRToDatabase(ccdr);					        
					}
				    }

				    if (acdr != null) {
					    // Work time is whole seconds since state 8 set the start: a start of
					    // 10,000 ms and an event at 55,500 ms give 45. The short cast wraps above
					    // 32767 s, so 40,000 s becomes -25,536, which writeACDRToDatabase then
					    // stores as 1.
					    if ( acdr.getStartWorkTime() != 0 )
						acdr.setWorkTime( (short) (int)( (msGMC - acdr.getStartWorkTime()) / 1000 )); 
					    
					    // A disconnected ACDR is written and dropped from both tables. Otherwise
					    // it only gets the state event flag and stays.
					    if ( acdr.getDisconnected()) {
						    writeACDRToDatabase(acdr);
						    
						    // remove the acdr record from rsrcTable and acdrTable
						    rsrcTable.remove(resource_ID);
						    
						    hrdmLog.debug("RSRC out of table " + removeRSRC++);                                                     
											   
						    removeACDRFromTables(new ACDRKey(acdr.getContactID(), acdr.getAgentConnectionDetailPK().getSessionSeqNum(), resourceID), acdr, resourceID);
						    
					    } else {
					      // mark the ACDR as having received a state event
						 acdr.setStateEvent(true);
					    }
									
				    }
				}	
				
				// This runs for every state 1 event, with or without a table entry. removeElement
				// does nothing when the ID is absent, and Integer matches by value.
				non_kw_agents.removeElement( new Integer( resourceID));
				hrdmLog.debug("rsrcStateChanged - removed "+resourceID+" from non_kw_agents");
				break;
			
			case 2:
                                rsrcStateTable.put (rsrcId, new Integer (newState));
                                eventType = 2;
				if (rsrcTable.containsKey (resource_ID))
				{
                                    //note:  set disconnection flag before moving the records to disconnected Q					 
				    ArrayList ccdrList = setCCDRsDisconnected (resource_ID);				    
				     
				    int listLength = (ccdrList != null) ? ccdrList.size() : 0 ;
				    
				    for ( int i = 0; i <listLength; i++) { 
					ContactCallDetailRecord ccdr = (ContactCallDetailRecord)ccdrList.get(i);
					
					if ( ccdr.getDisconnected() && 
					     ccdr.getAgentsDisconnected() &&
					     !ccdr.isIVROutbound())  {
					     
						 writeCCDRToDatabase(ccdr);					        
					}
				    }
				    
				    if (acdr != null) {
					    
					    // Same work time rule and short wrap as for state 1.
					    if ( acdr.getStartWorkTime() != 0 )
						acdr.setWorkTime( (short) ((msGMC - acdr.getStartWorkTime()) /1000 ));
					    
					    if ( acdr.getDisconnected()) {
						    writeACDRToDatabase(acdr);
						    
					            // remove the acdr record from rsrcTable and acdrTable
						    rsrcTable.remove(resource_ID);
						    
						    hrdmLog.debug("RSRC out of table " + removeRSRC++);                                                     
						    						   
						    removeACDRFromTables(new ACDRKey(acdr.getContactID(), acdr.getAgentConnectionDetailPK().getSessionSeqNum(), resourceID), acdr, resourceID);					   
						    
					    } else {
					      // mark the ACDR as having received a state event
						 acdr.setStateEvent(true);
					    }
									
				    }
				}
				
				break;
			        
			case 3:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				eventType = 3;
				if (rsrcTable.containsKey (resource_ID)) 
				{
                                    //note:  set disconnection flag before moving the records to disconnected Q					 
				    ArrayList ccdrList = setCCDRsDisconnected (resource_ID);				    
				     
				    int listLength = (ccdrList != null)? ccdrList.size() : 0;
				    
				    for ( int i = 0; i <listLength; i++) { 
					ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ccdrList.get(i);
					
					if ( ccdr.getDisconnected() && 
					     ccdr.getAgentsDisconnected() &&
					     !ccdr.isIVROutbound())  {
					     
						 writeCCDRToDatabase(ccdr);					        
					}
				    }
				    
				    if (acdr != null) {
					    // Same work time rule and short wrap as for state 1.
					    if ( acdr.getStartWorkTime() != 0 ) 
						acdr.setWorkTime( (short) ((msGMC - acdr.getStartWorkTime()) /1000 ));
					
					    if ( acdr.getDisconnected()) {
						    
						    writeACDRToDatabase(acdr);
						    
					            // remove the acdr record from rsrcTable and acdrTable
						    rsrcTable.remove(resource_ID);
						    hrdmLog.debug("RSRC out of table " + removeRSRC++);
						  
						    removeACDRFromTables(new ACDRKey(acdr.getContactID(), acdr.getAgentConnectionDetailPK().getSessionSeqNum(), resourceID), acdr, resourceID);					   
						    
					    } else {
					      // mark the ACDR as having received a state event
						 acdr.setStateEvent(true);
					    }
					
				    }   
				}
				
			break;
			
			case 4:
		                rsrcStateTable.put (rsrcId, new Integer (newState));		
			        eventType = 5;
                                //do not write the ASDR if the previous state was 5, 6 or 7
                                if ( (oldState == 7) || (oldState == 5) || (oldState == 6))  {
                                    writeASDR = false;
                                         
                                }
			        break;
			
			case 5:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				writeASDR = false;
				break;
			
			case 6:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				writeASDR = false;
				break;
			
			case 7:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				writeASDR = false;
				break;
			
			case 8:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				eventType = 6;
				// State 8 only records the work start. States 1, 2, 3 and 9 turn it into work
				// time.
				if (acdr != null)
                                    acdr.setStartWorkTime (msGMC);
				break;
			
			case 9:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				eventType = 4;
				if (rsrcTable.containsKey (resource_ID)) 
				{    
                                    //note:  set disconnection flag before moving the records to disconnected Q					 
				    ArrayList ccdrList = setCCDRsDisconnected (resource_ID);				    
				     
				    int listLength = (ccdrList != null)? ccdrList.size() : 0; 
				    
				    for ( int i = 0; i <listLength; i++) { 
					ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ccdrList.get(i);
					
					if ( ccdr.getDisconnected() && 
					     ccdr.getAgentsDisconnected() &&
					     !ccdr.isIVROutbound())  {
					     
						 writeCCDRToDatabase(ccdr);					        
					}
				    }
				    
				    if (acdr != null) {
					    // Same work time rule and short wrap as for state 1.
					    if ( acdr.getStartWorkTime() !=0 )
						acdr.setWorkTime( (short) ((msGMC - acdr.getStartWorkTime()) /1000)); 
					    
					    if ( acdr.getDisconnected()) {
					    
						    writeACDRToDatabase(acdr);
						    
						     // remove the acdr record from rsrcTable and acdrTable
						    rsrcTable.remove(resource_ID);		
						    hrdmLog.debug("RSRC out of table " + removeRSRC++);
                                                    						   
						    removeACDRFromTables(new ACDRKey(acdr.getContactID(), acdr.getAgentConnectionDetailPK().getSessionSeqNum(), resourceID), acdr, resourceID);					   
						    
					    } else {
					      // mark the ACDR as having received a state event
						 acdr.setStateEvent(true);
					    }
							
				    } 		 
				}	 
				
		                break;	  
			
			default:
                                writeASDR = false;
				break;
		 } //switch
	 }// sync(rsrcTable)

	 // Write ASDR
	 if( writeASDR )
		 createASDR (resourceID, timestamp, offset, eventType, reasonCode, profileID);
 
  }

    /**
     * This only logs. The id and state tables keep the resource's entries.
     */
    public synchronized void rsrcDeleted(RsrcEvent event)
    {
	    RsrcDeletedEvent rEvent = (RsrcDeletedEvent)event;
	    String resourceID = rEvent.getRsrcID();
	    String resourceName = rEvent.getRsrcName();
	
	    hrdmLog.debug("rsrcDeleted - resource: "+resourceID+", resource name: "+resourceName);
    }
    
    /**
     * Like rsrcDeleted, this only logs; no table entry is removed.
     */
    public synchronized void rsrcsDeleted(RsrcEvent event)
    {
        RsrcsDeletedEvent rEvent = (RsrcsDeletedEvent)event;
        Agent[] agents = rEvent.getAgents();
        for (int i=0;i<agents.length;i++) {
	    String resourceID = agents[i].getID();
	    String resourceName = agents[i].getName();
		
	    hrdmLog.debug("rsrcDeleted - resource: "+resourceID+", resource name: "+resourceName);
        }
    }


    /**
     * createASDR
     *
     * @param resourceID   Resource Identifier
     * @param timestamp    Timestamp for the agent state change
     * @param offset       Time zone offset in milliseconds
     * @param eventType    The agent state event type
     * @param reasonCode   reason code
     * @param profileID 	profileID
     *
     */ 
   public void createASDR(int resourceID, Timestamp timestamp, int offset, byte eventType, short reasonCode, int profileID)
   {
          // The offset is stored in whole minutes: 7,200,000 ms gives 120 and -18,000,000 ms gives
          // -300. Any part of a minute is dropped by the integer division.
          AgentStateDetailRecord asdr = new AgentStateDetailRecord(resourceID, timestamp, (short)(offset/60000), eventType, reasonCode, profileID);
          writeASDRToDatabase(asdr);
   }
   
}
