package com.cisco.wf.historicalReporting;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactNotAnsweredEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  This class is responsible for listening to the Contact events from the Historical Reporting
 *  subsystem of the RM, and then forming the data in the appropriate format before writing it 
 *  to the reporting database. 
*/

public final class HistoricalReportingDataManager implements ContactListener, RsrcListener, 
       RmonListener, LogLevels, LogRealTimeFailures, OutboundListener, OutboundIVRListener, Mnemonics,  DataStructureMonitor
{


  /**
   * key class for accessing contact queue detail records(CQDR) hashtables
  */
  public class QueueKey 
  {

    private int targetID ;
    private byte targetType ;
    private byte qIndex ;

    QueueKey (int targetID, byte targetType, byte qIndex) 
    {
      this.targetID = targetID;
      this.targetType = targetType;
      this.qIndex = qIndex ;
    }
    
    public int getTargetID()
    {
      return targetID ;
    }

    public byte getTargetType()
    {
      return targetType ;
    }
    
    public byte getQIndex()
    {
      return qIndex ;
    }
    
    /**
     * The hash does not depend on qIndex, so changing it on a stored key still leaves the key
     * findable through equals.
     */
    public void setQIndex(byte index)
    {
      qIndex = index ;
    }
  
  public boolean equals(Object obj) 
  {
    boolean returntype = false;
    if(obj instanceof QueueKey)
    {
      QueueKey queueObj = (QueueKey) obj ;
			if((queueObj.getTargetID() == targetID)&& 
                 			 (queueObj.getTargetType() == targetType) &&
                 			 (queueObj.getQIndex() == qIndex))
      {	       
        returntype = true;
      }
    }
    return returntype;
  }

  /**
   * Every key hashes to 1, so all entries share one bucket and lookups scan with equals. The hash
   * stays consistent with equals even after setQIndex changes a key that is already stored; a hash
   * built from the fields would lose such an entry.
   */
  public int hashCode() {
    
    return 1;
  }

}

public class ACDRKey
{
  ACDRKey (int contactID, short sessionSeqNr, int rsrcID) 
  {
    this.contactID = contactID ;
    this.sessionSeqNr = sessionSeqNr ;
    this.rsrcID = rsrcID ;
  }

  public short getSessionSeqNr() 
  {
    return sessionSeqNr ;
  }

  public int getContactID() 
  {
    return contactID ;
  }

  public int getRsrcID() 
  {
    return rsrcID ;
  }
	  
  public boolean equals(Object obj) 
  {
    if(obj instanceof ACDRKey){
      ACDRKey acdrObj = (ACDRKey) obj;
      if((acdrObj.getContactID() == contactID) && 
         (acdrObj.getSessionSeqNr() == sessionSeqNr) &&
         (acdrObj.getRsrcID() == rsrcID)){
        return true ;
      }
    }
    return false ;
  }


  /**
   * Constant hash like the other keys; equals alone decides a match on contact ID, session
   * sequence number and resource ID.
   */
  public int hashCode() 
  {
    return 1;
  }

  private short sessionSeqNr ;
  private int rsrcID;
  private int contactID;
}

  
/**
 * Key class for the call and routing detail record tables, made of the
 * contact ID and the session sequence number.
 */
public class CC_CRDRKey {

  CC_CRDRKey (int contactID, short sessionSeqNr) {
    this.contactID = contactID ;
    this.sessionSeqNr = sessionSeqNr ;
  }

  public long getContactID() {
    return contactID ;
  }

  public short getSessionSeqNr() {
    return sessionSeqNr ;
  }

  public boolean equals(Object obj) {
    boolean returntype = false ;
    if (obj instanceof CC_CRDRKey) { 
      CC_CRDRKey cc_crdrObj = (CC_CRDRKey) obj ;
      
      if ((cc_crdrObj.getContactID() == contactID) &&
	  (cc_crdrObj.getSessionSeqNr() == sessionSeqNr)) {
	
	returntype = true ;
      }
    }
    return returntype ;
  }

  /**
   * Constant hash; equals compares contact ID and session sequence number only.
   */
  public int hashCode() {
    return 1;
  }
  private short sessionSeqNr ;
  private int contactID;
}

 private static Log hrdmLog = null;

 private Hashtable rsrcTable = new Hashtable();
 private Hashtable ccdrTable = new Hashtable() ;
 private Hashtable acdrTable = new Hashtable() ;
 
 private Hashtable cqdrTable = new Hashtable() ;
 private Vector non_kw_agents = new Vector();

 /**
  * Disposition codes written to the records; CLEARED replaces any other disposition when it
  * applies.
  */
 public static byte ABANDONED = 1 ;
 public static byte HANDLED   = 2 ;
 public static byte ABORTED   = 4 ;
 public static byte CLEARED   = 99;
 
  /**
   * Counters used only in debug messages about records leaving the tables.
   */
  private long removeCRDR = 0;
  private long removeRSRC = 0;
	  @Override
	  public synchronized void contactDequeuedAll(ContactEvent event) {
	    try {
	      long msGMC = event.getTime().getTime ();
	      Timestamp timestamp = new Timestamp(msGMC);
	      ContactDequeuedAllEvent ev = (ContactDequeuedAllEvent)event;
	      
	      int contactID = ev.getContact ().getICDContactID ();
	      CallContact callContact = (CallContact)ev.getContact();
	      
	      long sessionID = getSessionId  (ev.getContact ());
	      short sessionSeqNr  = (short)getSeqNum    (ev.getContact ());
	      short nodeID = getNodeId     (ev.getContact ());

	      boolean found = false;
	      hrdmLog.debug("contactDequeuedAll - contactID: " + contactID + ", sessionSeqNr: " + sessionSeqNr + 
	                    ", sessionID: " + sessionID + ", nodeID: " + nodeID) ;
	
	      // Tries the event's sequence number first and counts down until a CRDR is found; at 0
	      // with nothing found the event is dropped.
	      while (!found) {
		  // there is a CC_CRDRKey for every CRDR.
		  CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);

		  Object ob = getLastCRDR(key) ;
		  if ((ob != null)  && (ob instanceof ContactRoutingDetailRecord)) {
		      found = true ;
		      ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) ob ;
		      CallContact rmCallContact = (CallContact) (CallContact) ev.getContact();		    
		    int finalPriority =  rmCallContact.getPriority();			      	      	 
			crdr.setFinalPriority((short)finalPriority);
			boolean isDQFromStep = (ev.getReasonCode() == 0);		    
			crdr.setIsDequeuedFromStep(isDQFromStep);		    		    
		   		  
		  // check if QTime needs to be calculated
		   if (ev.getReasonCode() != 1) { 
		    // need to add the Qtime to the crdr and cqdr ref to this queue.
		      long crdrStartQueueTime = crdr.getStartQueueTime();
		      
		      short crdrQTime = 0;
		      // With a selected resource the CRDR gets no queue time, but CQDRs for the same queue
		      // index below still get theirs.
		      if(callContact.getSelectedRsrc() != null) {
		 	 crdrQTime = 0;
			 hrdmLog.debug("CRDR added QUEUE time set to 0 as call was ABR");
		       } else {
		   	 // Elapsed queue time in whole seconds, truncated; for example 95,500 ms gives 95. The
		   	 // short cast wraps past 32,767 seconds.
		   	 crdrQTime = (short)((msGMC - crdrStartQueueTime)/(1000));
		      }
		      // A start time of 0 means no queue interval is open, so nothing is added.
		      if (crdrStartQueueTime != 0) {
		        crdr.addQueueTime(crdrQTime);
		        if (hrdmLog.isEnabled(DEBUG))
		          hrdmLog.debug("CRDR added QUEUE time: " + crdrQTime + " starttime= " + crdrStartQueueTime);
		      }
		      byte qIndex = (byte) crdr.getContactRoutingDetailPK().getQIndex() ;
		      
		      Hashtable cqdrTable = getCQDRTable(key) ;
		      
		      if(cqdrTable!=null){
		        Enumeration e = cqdrTable.keys();
		      
		        while(e.hasMoreElements()){
			  		  QueueKey qKey = (QueueKey) e.nextElement();

			  		  ContactQueueDetailRecord cqdr =  (ContactQueueDetailRecord) cqdrTable.get(qKey);

            if(cqdr.getContactQueueDetailPK ().getQIndex() == qIndex){
		  				long startQueueTime = cqdr.getStartQueueTime();
			  			
			  			short qTime = (short)((msGMC-startQueueTime)/(1000));
			  			if (startQueueTime != 0) {
			  			   cqdr.addQueueTime(qTime);
			  			   hrdmLog.debug("CQDR added QUEUE time: " + qTime + " starttime= " + startQueueTime);
			  			   // Clearing the start closes the interval, so a later dequeue event
			  			   // cannot add the same time twice.
			  			   cqdr.setStartQueueTime(0);
			  				  //calculate disposition
			  				  
			  			  int reasonCodeFromEvent = ev.getReasonCode() ;
			  			  // Reason code 0 means dequeued from a step and gives disposition 3.
			  			  // Otherwise the context decides between 4 and ABANDONED.
			  			  if(reasonCodeFromEvent == 0){
			  			    cqdr.setDisposition((short) 3);
			  			  }
			  			  else {
			  			    Contact contact = (Contact)ev.getContact().getAppContact() ;
			  			    if(contact.getContext() != null && contact.getContext().isHandled()){
			  			      cqdr.setDisposition((short) 4);
			  			    }
			  			    else {
			  			      cqdr.setDisposition(ABANDONED) ;
			  			    }
			  			    // CLEARED is checked last so it overrides any disposition set above.
			  			    if(ev.getReasonCode() == CLEARED 
			  			       || ((CallContact)ev.getContact()).isClearedByAdmin()){
			  			      cqdr.setDisposition(CLEARED) ;
			  			    }
			  			    
			  		      }
			  				  
			  			  setServiceLevelOfCQDR(cqdr,qTime);
			  			} // if (startQueueTime != zero
		         } // if (cqdr.getQIndex ...
		          
			 } // while
		   } // if (cqdrTable != null)
		   
	        } //if (ev.getReasonCode () ...
	            
		  // A CRDR already flagged by contactDisconnected is written out here. Otherwise the start
		  // time is cleared, so the sweep in contactDisconnected will write it out later.
		  if (crdr.getDisconnected()) {
		     // out of table
		     writeCR_CQDRBucket(key);
		     hrdmLog.debug("CRDRs, CQDRs out of table " + (removeCRDR++)) ;
		  }
		  else {
	             crdr.setStartQueueTime(0);
		     
		  }
	                   
		         
	      }              // if ((ob != null) ... 
	              
		    else if (sessionSeqNr > 0) { 
	              if (hrdmLog.isEnabled(DEBUG)) hrdmLog.debug("contactDequeuedAll - We can not find CRDR " +
                         "-> decrement sessionSeqNr") ;
			  sessionSeqNr--;
	      }
	      else {
	        if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug("contactDequeuedAll - sessionSeqNr is ZERO - CRDR doesn't exist") ;
	        return;
	      }
	    
       }
     }
      catch (Exception e) {
         hrdmLog.log("HRDM_EXCEPTION", new Object[] { "contactDequeuedAll - throws exception ", (Object) e });
      }
	  
	}


	public synchronized void contactNotAnswered(ContactEvent event)
	{
		try
		{
			 long msGMC = event.getTime().getTime ();
			 Timestamp timestamp = new Timestamp (msGMC);
			 ContactNotAnsweredEvent ev = (ContactNotAnsweredEvent)event;	 
			 int contactID = ev.getContact ().getICDContactID ();

			 long sessionID = getSessionId  (ev.getContact ());
			 short sessionSeqNr  = (short)getSeqNum    (ev.getContact ());
			 short nodeID = getNodeId     (ev.getContact ());

			 hrdmLog.debug("contactNotAnswered - contactID: " + contactID + ", sessionSeqNr: " + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID) ;

		    Contact contact = (Contact)ev.getContact().getAppContact() ;
		    com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)contact ;

         	    ContactCallDetailRecord ccdr = null ;
		     
			 CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr) ;
			 Object ob = ccdrTable.get(key) ;

		     if(ob != null && ob instanceof ContactCallDetailRecord){
			 ccdr = (ContactCallDetailRecord) ob;
		     }

		    // Protocol call references are stored before the resource and contact-type checks, so
		    // they are kept even when the method returns early. ccdr may be null here.
		    getAndStoreProtocolCallRefs(callContact, ccdr) ;

		    if(ev.getResource() == null || 
		       ev.getResource() instanceof Resource == false){
			hrdmLog.debug("contactNotAnswered - resource is not of type Resource:" +
				      ev.getResource()) ;
			return ;
		    }

		    // Only contact types 0 and 2 go on, or any type when the CCDR is outbound.
		    if((ev.getContactType() != 0) && 
		       (ev.getContactType() != 2) &&
		       ((ccdr == null) || (ccdr != null && !ccdr.isOutbound()))){
	
			hrdmLog.debug("contactNotAnswered - call is not of type IAQ or PRIMARY_CONSULT:" +
				      ev.getContactType()) ;
				
			return ;
		    }

		    Resource rsrc = (Resource)ev.getResource();

		    int rsrcID = getNumericID(rsrc.getID());

		     ACDRKey a_key =  new ACDRKey(contactID, sessionSeqNr, rsrcID);

		     ob = acdrTable.get(a_key);

		     if(ob != null && ob instanceof AgentConnectionDetailRecord){
		         AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
             acdr.setEndDateTime(timestamp); 

		         // Set ringing time here
		         long startRing = acdr.getStartRingTime();			
		         // Ring duration in whole seconds from ring start to this event.
		         acdr.setRingTime ((short)((msGMC - startRing) /(1000))); 

		    if(ccdr != null && ccdr.isOutbound()){
			  acdr.setCallResult((short) 12) ;
		    }
              
         // The ACDR is written before it is removed from the tables and before the agent is
         // dropped from the CCDR.
         writeACDRToDatabase(acdr);
         removeACDRFromTables(a_key, acdr, rsrcID) ;

         if(ccdr != null){
		     // We remove the agent from the oncall list in the ccdr.
		     ccdr.removeConnectedAgent(rsrcID);
		     removeFromListForRsrcID (ccdr, rsrcID);
		 }
		 else {
		     hrdmLog.debug("contactNotAnswered - We can not find CCDR");
		 }
              }
		    
	        else {
         hrdmLog.debug("contactNotAnswered - We can not find ACDR " + contactID + "-" + 
		       sessionSeqNr + "-" + rsrcID);
	      }
			      return;
                   }
                   catch (Exception e){
                     hrdmLog.log("HRDM_EXCEPTION", new Object[] { "contactNotAnswered - throws exception ", (Object) e });
                   }
            
	}

	public synchronized void contactDisconnected (ContactEvent event)
	{

		try
		{
			long msGMC = event.getTime ().getTime ();
			Timestamp timestamp = new Timestamp(msGMC);
			ContactDisconnectedEvent ev = (ContactDisconnectedEvent)event;
			Contact contact = (Contact)ev.getContact().getAppContact() ;
			com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)contact ;
			int contactID = ev.getContact ().getICDContactID ();

			long sessionID = getSessionId  (ev.getContact ());
			short sessionSeqNr  = (short)getSeqNum  (ev.getContact ());
			short nodeID = getNodeId     (ev.getContact ());
			short originalSeqNr = sessionSeqNr ;

			hrdmLog.debug("contactDisconnected - contactID: " + contactID + ", sessionSeqNr: "
                          + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID) ;
                                      
			boolean found = false;
			CC_CRDRKey key = null ;
			Object ob = null ;
			ContactCallDetailRecord ccdr = null ;
			 
			while (!found) {
				key = new CC_CRDRKey(contactID, sessionSeqNr) ;
		    ob = ccdrTable.get(key) ;
				 
				if (ob != null && ob instanceof ContactCallDetailRecord) {
					found = true;

              if (hrdmLog.isEnabled(DEBUG)) {
                hrdmLog.debug ("contactDisconnected : WE FOUND the CCDR");
              }
				    ccdr = (ContactCallDetailRecord) ob;
				    if (!ccdr.isIVROutbound()) {
				    	ccdr.setEndDateTime(timestamp);
				    	getAndStoreProtocolCallRefs(callContact, ccdr);
				    	long start = ccdr.getStartDateTimeMilliSec();
				    	ccdr.setConnectTime((short)((msGMC - start) / (1000)));
              if(ccdr.getIsConference()) {
				     			  ccdr.setContactDisposition(HANDLED);
				     			  if (hrdmLog.isEnabled(DEBUG)) {
				     				  hrdmLog.debug("contactDisconnected : setting contactDisposition to HANDLED since it is a conference");
				     			  }
				     		  }
				     		  else if(contact.getContext() != null && contact.getContext().isHandled()){
					  			  ccdr.setContactDisposition(HANDLED);
					  				if (hrdmLog.isEnabled(DEBUG))
							hrdmLog.debug("contactDisconnected : setting contactDisposition to HANDLED because the context says it is HANDLED");
				     		  }
				     		  else if (ccdr.getContactType() == 2) {
					  			  ccdr.setContactDisposition(HANDLED);
					  				if (hrdmLog.isEnabled(DEBUG))
							hrdmLog.debug("contactDisconnected : setting contactDisposition to HANDLED since it is OUTGOING call");
				    		  }
				     		  else {
				     		      int disposition = ev.getRejectReason() ;
						      String abortReason = ev.getAbortReason() ;
						      // ABORTED is recorded only when an abort reason is present;
						      // otherwise the raw reject reason is stored.
						      if (disposition == ABORTED && abortReason != null){
				     		          ccdr.setContactDisposition(ABORTED) ;
						          ccdr.setDispositionReason(abortReason) ;
				     			  if (hrdmLog.isEnabled(DEBUG))
							hrdmLog.debug("contactDisconnected : setting contactDisposition to ABORTED");
				     		      }
				     		      else {	
				     		        // The reject reason is cut to its low 8 bits with the sign
				     		        // kept; for example 200 is stored as -56.
				     		        ccdr.setContactDisposition((short)(byte)disposition);
				     			  if (hrdmLog.isEnabled(DEBUG))
							hrdmLog.debug("contactDisconnected : setting contactDisposition to " + disposition);
				     			}
				     		  }

				     		  // CLEARED, from the event or from an administrator, overrides every
				     		  // disposition chosen above.
				     		  if(ev.getRejectReason() == CLEARED
						     || ((CallContact)ev.getContact()).isClearedByAdmin()){
                                                       ccdr.setContactDisposition(CLEARED) ;
				     		  }

				     		  ccdr.setDisconnected();
			
			// The CCDR is written only once all agents have disconnected.
			if (ccdr.getAgentsDisconnected() && !ccdr.isIVROutbound()) {
				writeCCDRToDatabase(ccdr) ;
		      }
				    }
		          else {
		      if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug("contactDisconnected - Its an IVR Outbound call therefore not writing CCDR in this method");
                          }
	               

           }
			else if (sessionSeqNr > 0) {
			    if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug("contactDisconnected - We can not find CCDR -> decrement sessionSeqNr");
				sessionSeqNr--;
		    } 
			else {
			    hrdmLog.debug("contactDisconnected - We can not find CCDR, sessionSeqNr = 0");
			    // Leaves key at sequence number 0 and ccdr null; the CRDR and ACDR lookups below
			    // still run with that key.
			    break ;
			}
			 }         

			/*
			* Find the CRDRs
			*/
		         ob = getLastCRDR(key);
			 if (ob != null && ob instanceof ContactRoutingDetailRecord){

			     if (hrdmLog.isEnabled(DEBUG)) {
					     hrdmLog.debug("contactDisconnected : WE FOUND the CRDR");
		       }
			     ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) ob;  
			     /*
			     * Find the ACDR
			    */
			     int rsrcID = crdr.getPresentedRsrcID() ;
			     // Uses the sequence number where the CCDR was found, which can be lower than the
			     // one on the event.
			     ACDRKey a_key =  new ACDRKey(contactID, sessionSeqNr, rsrcID);
			     ob = acdrTable.get(a_key);
			     if (ob != null && ob instanceof AgentConnectionDetailRecord){
			         if (hrdmLog.isEnabled(DEBUG)) hrdmLog.debug("contactDisconnected : WE FOUND the ACDR");

				       AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
				    
							   
	    	     // With no entry for the resource in rsrcTable, the ACDR is closed directly; only
	    	     // a ringing ACDR (state 3) gets a ring time.
	    	     if (rsrcTable.get(new Integer(rsrcID)) == null) {
		         if (acdr.getState() == 3) {
		             long startRing = acdr.getStartRingTime();			
		             acdr.setRingTime ((short)((msGMC - startRing) /(1000))); 
		         }		      
		         acdr.setEndDateTime(timestamp); 
		         
         writeACDRToDatabase(acdr);
         removeACDRFromTables(a_key, acdr, rsrcID);

	 if(ccdr != null){
		    // We remove the agent from the oncall list in the ccdr.
		    ccdr.removeConnectedAgent(rsrcID);
		    removeFromListForRsrcID(ccdr,rsrcID);
		 }
		}
	    else if ((acdr.getStateEvent() == true) ||
		     (non_kw_agents.contains(new Integer(rsrcID)) == false )) {
                             if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug ("contactDisconnected - acdr.getStateEvent() returns TRUE or agent is KW");  
          // States 1, 2 and 3 add the time since the last talk, hold or ring start, in whole
          // seconds.
          if (acdr.getState() == 1) {
	    long lastTalkTime = acdr.getLastTalkTime();
	    acdr.increaseTalkTime ((short)((msGMC - lastTalkTime) /(1000)));
          } else if (acdr.getState() == 2) {
	    long lastHoldTime = acdr.getLastHoldTime();
	    acdr.increaseHoldTime ((short)((msGMC - lastHoldTime) /(1000)));
          } else if (acdr.getState() == 3) {
	    long startRing = acdr.getStartRingTime();			
	    acdr.setRingTime ((short)((msGMC - startRing) /(1000)));
          }
          acdr.setEndDateTime(timestamp);
          writeACDRToDatabase(acdr);         
	  removeACDRFromTables(a_key, acdr, rsrcID) ;

	  if(ccdr != null){
                        // We remove the agent from the oncall list in the ccdr.
                            ccdr.removeConnectedAgent(rsrcID);
	                    removeFromListForRsrcID (ccdr, rsrcID);
	        }
	         // and remove RSRC from bucket
                      rsrcTable.remove(new Integer(rsrcID));
                       hrdmLog.debug("RSRC out of table " + removeRSRC++) ;
		       }
		       else {
                        if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug ("contactDisconnected - acdr.getStateEvent() returns FALSE and agent is not KW");  
		        }       		   
			  } // closing if (ob != null where ob instanceof ACDR 
			    else {
			      if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug ("contactDisconnected : WE DIDN'T find the ACDR");  
			    }
                     } //closing if (ob != null where instanceof CRDR
		     else {
		         if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug ("contactDisconnected : WE DIDN'T find the CRDR");
		      }
		 

	        // go through all sessionSeqNr and look for dequeuedall
	       // that maybe didn't get a chance to happen. At which point
	      // we'll close the CRDRs if start queue time is 0.
          	 for(short iterSeqNr = originalSeqNr ; iterSeqNr >= 0 ; iterSeqNr--){
		   key = new CC_CRDRKey(contactID, iterSeqNr) ;
		  
		   ContactRoutingDetailRecord crdr = getLastCRDR(key);
		   if (crdr != null) {
		       // Look to see if crdr start queue time is 0, if so write out
		       if (crdr.getStartQueueTime() == 0) {
		          writeCR_CQDRBucket(key) ;
			  if (hrdmLog.isEnabled(DEBUG))
			     hrdmLog.debug("CRDR, CQDRs out of table " + (removeCRDR++) + ": " +
				   "(" +  contactID + ", " + iterSeqNr + ")")  ;
		        } else { /* else set disconnect flag*/
				crdr.setDisconnected();
	                   }
		     }
		  }	// for sessionSeqNr from originalSeqNr to 0
	  	     
			 return;
                    }
             catch (Exception e) 
              {
                hrdmLog.log("HRDM_EXCEPTION", new Object[] { "contactDisconnected - throws exception ", (Object) e });

              }
	}

} // end of class
