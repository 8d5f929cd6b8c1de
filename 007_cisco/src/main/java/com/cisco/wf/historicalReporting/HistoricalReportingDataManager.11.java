package com.cisco.wf.historicalReporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.MonitoredResourceDetailRecord;
import com.cisco.persistence.entities.RemoteMonitoringDetailRecord;
import com.cisco.wf.subsystems.events.ContactDataChangedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EndMonitoringEvent;
import com.cisco.wf.subsystems.events.InitMonitoringEvent;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundFailureEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonEvent;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.StartMonitoringCallEvent;
import com.cisco.wf.subsystems.events.StartMonitoringEvent;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;

/**
 * Records historical reporting data from contact, resource, remote-monitoring and outbound events.
 * It keeps open call detail, agent connection and remote-monitoring records in hashtables keyed by
 * the inner key classes. The event handlers that touch those tables are synchronized on this
 * instance.
 */
public final class HistoricalReportingDataManager implements ContactListener, RsrcListener, RmonListener,
                                                OutboundListener, LogLevels,
                                                LogRealTimeFailures, OutboundIVRListener, Mnemonics, DataStructureMonitor
{
   private static Log             hrdmLog   = null;
   
   /**
    * Maps CC_CRDRKey (contact ID plus session sequence number) to ContactCallDetailRecord.
    */
   private Hashtable               ccdrTable      = new Hashtable();
   /**
    * Maps ACDRKey (contact ID, session sequence number and resource ID) to
    * AgentConnectionDetailRecord.
    */
   private Hashtable               acdrTable      = new Hashtable();
   /**
    * Maps RMONKey (init-monitoring time plus session ID) to RemoteMonitoringDetailRecord. An entry
    * stays here from initMonitoring until endMonitoring finds it.
    */
   private Hashtable               rmonRecordTable = new Hashtable();

   private int                     profileID = 0;
   private long                    createRSRC = 0;
   
   /**
    * Lookup key for ccdrTable. Two keys are equal only when both the contact ID and the session
    * sequence number match.
    */
   public class CC_CRDRKey
   {
      private short                   sessionSeqNr;
      private int                     contactID;
   
      // Start Contrustor
      CC_CRDRKey(int contactID, short sessionSeqNr)
      {
         this.contactID = contactID;
         this.sessionSeqNr = sessionSeqNr;
      }
   
      /**
       * Returns the int contact ID widened to long. The comparison in equals widens the other side
       * too, so values compare exactly.
       */
      public long getContactID()
      {
         return contactID;
      }
      
      public short getSessionSeqNr()
      {
         return sessionSeqNr;
      }
      
      public boolean equals(Object obj)
      {
         boolean returntype = false;
         
          if(obj instanceof CC_CRDRKey)
          {
             CC_CRDRKey cc_crdrObj = (CC_CRDRKey) obj;
             if( (cc_crdrObj.getContactID() == contactID) && 
                     (cc_crdrObj.getSessionSeqNr() == sessionSeqNr) )
              returntype = true;
          }

         return returntype;   
      }
      
      /**
       * A constant hash is consistent with equals, since equal keys always hash alike. Every key
       * lands in the same bucket, so each lookup compares the probe against stored keys with
       * equals.
       */
      public int hashCode()
      {
          return 1;
      }
   }

   /**
    * Lookup key for acdrTable. Equality needs contact ID, session sequence number and resource ID
    * all to match, so one contact can hold one record per resource.
    */
   public class ACDRKey
   {
      private short     sessionSeqNr;
      private int       rsrcID;
      private int       contactID;

      ACDRKey(int a_contactID, short a_sessionSeqNr, int a_rsrcID)
      {
         contactID    = a_contactID;
         sessionSeqNr = a_sessionSeqNr;
         rsrcID       = a_rsrcID;
      }

      public short getSessionSeqNr()
      {
         return(sessionSeqNr);
      }
      
      public int getContactID()
      {
         return(contactID);
      }
   
      public int getRsrcID()
      {
         return(rsrcID);
      }

      public boolean equals(Object obj)
      {
          if(obj instanceof ACDRKey)
          {
             ACDRKey acdrObj = (ACDRKey) obj;
             if(   (acdrObj.getContactID()    == contactID)    && 
                   (acdrObj.getSessionSeqNr() == sessionSeqNr) && 
                   (acdrObj.getRsrcID()       == rsrcID)
               )
            return(true);
          }

          return(false);
      }

      /**
       * Constant hash, as in CC_CRDRKey: consistent with equals, with every entry sharing one
       * bucket.
       */
      public int hashCode()
      {
         return 1;
      }
   }
   
   /**
    * Lookup key for rmonRecordTable. initMonitoring, startMonitoring, startMonitoringCall and
    * endMonitoring must all build it from the same init time in milliseconds and the same session
    * ID to reach the same record.
    */
   public class RMONKey
   {
      private long startTime;
      private long sessionId;
      
      public RMONKey(long startTime, long sessionId)
      {
         this.startTime = startTime;
         this.sessionId = sessionId;
      }
      
      public boolean equals(Object obj)
      {
         if(obj instanceof RMONKey)
           {
            RMONKey rmonkey = (RMONKey) obj;
            if( (rmonkey.startTime == this.startTime) &&
                (rmonkey.sessionId == this.sessionId) )
               return true;
         }
            
         return false;
      }

      public long getStartTime()
      {
        return(startTime);
      }

      /**
       * Constant hash, consistent with equals, which compares both start time and session ID.
       */
      public int hashCode()
      {
        return 1;
      }
   }
   
   // Implements the ContactListener interface
   public synchronized void contactDataChanged(ContactEvent event)
   {
      // Every exception, including a ClassCastException from an event of another type, is logged
      // and not rethrown to the event source.
      try {
           ContactDataChangedEvent ev = (ContactDataChangedEvent) event;
           
           com.cisco.wf.subsystems.rmcm.Contact icdContact 
              = (com.cisco.wf.subsystems.rmcm.Contact) ev.getContact();
           
           icdContact.getAppContact();
           int contactID = icdContact.getICDContactID();
           // The sequence number is narrowed to short the same way everywhere keys are built. For
           // example, 70000 becomes 4464 (70000 - 65536), so lookups only agree if every caller
           // truncates alike.
           short sessionSeqNr = (short)getSeqNum( icdContact );
           
           if (hrdmLog.isEnabled(DEBUG))
           {
              long sessionID = getSessionId(icdContact);
              short nodeID = getNodeId( icdContact );
              hrdmLog.debug("contactDataChanged - contactID: " + contactID +
                                          ", sessionSeqNr: " + sessionSeqNr +
                                          ", sessionID: " + sessionID +
                                          ", nodeID: " + nodeID);
           }
           
           // Find the entry in ccdr table
           CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
           
           ContactCallDetailRecord ccdr = (ContactCallDetailRecord)ccdrTable.get(key);
           
           if (ccdr != null)
           {
              // Pull all the extensions variables and stuff them into
              // the call detail record
              setCallVariables(ccdr, ev);
              hrdmLog.debug("contactDataChanged - updated call variables in ccdr");
           } else
           {
              hrdmLog.debug("contactDataChanged - couldn't not retrieve ccdr");
           }
           
           Object resource = (Object)ev.getResource();

           // Non resource events don't get added to agent connections
           if (resource == null) return;
           
           // Determine whether the variables are set in all connected agents:
           // always for a non-agent resource, and for an agent only while its
           // connection has not been marked as disconnected.
           boolean setAllConnectedAgents = false;
           
           if (!(resource instanceof Agent))
           {
              setAllConnectedAgents = true;
           } else
           {
              // It's an agent - find the agent connection
              int agentID = ((Agent)resource).getNumericID();
              // An agent with no connection record gets nothing: the flag stays false, so neither
              // the agent nor the other connected agents are updated.
              AgentConnectionDetailRecord acdrForChecking = getACDR(new Integer(agentID));
              
              if (acdrForChecking != null)
              {
                setAllConnectedAgents = ! (acdrForChecking.getDisconnected());
                
                if (!setAllConnectedAgents)
                {
                   // A disconnected agent only gets its own record updated, with the agent work
                   // wrap-up data rather than the general wrap-up data.
                   setCallVariables(acdrForChecking, ev.getAgentWorkWrapupData());
                   hrdmLog.debug("contactDataChanged - updated call variables in acdr for agent-" + agentID);
                }
              }
           }
           
           if (setAllConnectedAgents && ccdr != null)
           {
                  int[] connectedAgents = ccdr.getConnectedAgents();
                  
                  for(int i = 0; i < connectedAgents.length; i++)
                  {
                            AgentConnectionDetailRecord acdr = getACDR(new Integer(connectedAgents[i]));
                            
                            setCallVariables(acdr, ev.getWrapupData());
                            hrdmLog.debug("contactDataChanged - updated call variables in acdr for agent-" + connectedAgents[i]);
                  }
           }
           
           if (ccdr != null)
           {
              // Runs only when a contact record exists. setCallResult reads the event resource,
              // which the null check above guarantees is present.
              setCallResult(event);
           }

       } catch (Exception e)
       {
          hrdmLog.log("HRDM_EXCEPTION", new Object[] {"contactDataChanged - throws exception ", e});
       }
   }	

   /**
    * Maps the "BAResponse" expanded variable to a call result code on the agent connection record
    * for this contact, sequence number and resource. Not synchronized itself; contactDataChanged
    * calls it while holding the lock. Exceptions reach the caller, and a null resource throws.
    * Nothing changes when no matching record or no BAResponse exists.
    */
   public void setCallResult(ContactEvent event)
   {
         ContactDataChangedEvent ev = (ContactDataChangedEvent) event;
           
         com.cisco.wf.subsystems.rmcm.Contact icdContact 
               = (com.cisco.wf.subsystems.rmcm.Contact) ev.getContact();
           
         int contactID = icdContact.getICDContactID();
         short sessionSeqNr = (short)getSeqNum( icdContact );
           
         Resource rsrc = (Resource)ev.getResource();
         int rsrcID = getNumericID( rsrc.getID() );           
          
         // Get the ACDR given its key
         ACDRKey a_key = new ACDRKey( contactID, sessionSeqNr, rsrcID );
         
         Object ob = acdrTable.get(a_key);
         if ((ob != null) && (ob instanceof AgentConnectionDetailRecord))
         {
              AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord)ob;
              
              Map eccs = ev.getExpVars();
              
              // A present key with a null value throws at the first equals below.
              if ((eccs != null) && eccs.containsKey("BAResponse"))
              {
                 // Found the resource ID and BA Response, set the values in ACDR now
                 String baResponse = (String) eccs.get("BAResponse");
                       
                 if (hrdmLog.isEnabled(DEBUG))
                 {
                    hrdmLog.debug("contactDataChanged - BAResponse:" + baResponse);
                 }
                   
                 // Check to see the call type
                 if (baResponse.equals("Accept"))
                 {
                   acdr.setCallResult( (short) 1 );        
                   // Only an accepted response puts the record in the resource table and marks the
                   // contact record as originated by this resource.
                   addACDRtoRsrcTable(new Integer(rsrcID), acdr);

                   // createRSRC is post-incremented, so it counts accepted responses and the log
                   // shows the count before this one.
                   hrdmLog.debug("RSRC in table " + createRSRC++ );
                       
                   // Update the ContactCallDetailRecord
                   CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
                   ob = ccdrTable.get(key);

                   // Save the originator ID and DN
                   CallEventData ced = event.getCallEventData();
                   if (ob != null && (ob instanceof ContactCallDetailRecord))
                   {
                      ContactCallDetailRecord ccdr = (ContactCallDetailRecord)ob;
                      ccdr.setOriginatorType( (short) 1 );
                      ccdr.setOriginatorID  ( rsrcID                     );
                      if(ced == null)
                      {
                         // With no call event data the originator DN is set to an empty string.
                         setOriginatorDN(ccdr, "");
                      }
                      else
                      {
                         // Set DN to the called device
                         setOriginatorDN(ccdr, ced.getCalledDevice());
                      }
                   }
                 }
                 else if (baResponse.equals("Reject"))
                 {
                       acdr.setCallResult( (short) 9 );
                 }
                 else if (baResponse.equals("Skip"))
                 {
                       acdr.setCallResult( (short) 9 );
                 }
                 else if (baResponse.equals("Reject-Close"))
                 {
                       acdr.setCallResult( (short) 10 );
                 }
                 else if (baResponse.equals("Skip-Close"))
                 {
                       acdr.setCallResult( (short) 10 );
                 }
                 else if (baResponse.equals("Cancel Reservation"))
                 {
                       acdr.setCallResult( (short) 9 );
                 }
                 else if (baResponse.contains("REX_VOICE"))
                 {
                       acdr.setCallResult( (short) 1 );
                 }
                 else if (baResponse.contains("REX_FAX"))
                 {
                       acdr.setCallResult( (short) 2 );
                 }
                 else if (baResponse.contains("REX_ANS_MACHINE"))
                 {
                       acdr.setCallResult( (short) 3 );
                 }
                 else if (baResponse.contains("REX_INVALID"))
                 {
                       // Reclassified only while the outbound call has not connected to the
                       // customer. The same rule applies to the NOT_HOME, WRONG_NUMBER and BUSY
                       // branches.
                       if(!(acdr.isOBConnectedToCustomer()) )
                         acdr.setOBReclassified();
                       
                       acdr.setCallResult( (short) 4 );
                 }
                 else if (baResponse.contains("DO_NOT_CALL"))
                 {
                       acdr.setCallResult( (short) 5 );
                 }
                 else if (baResponse.contains("SKIP NOT_HOME"))
                 {
                       if(!(acdr.isOBConnectedToCustomer()) )
                         acdr.setOBReclassified();
                       
                       acdr.setCallResult( (short) 7 );
                 }
                 else if (baResponse.contains("SKIP WRONG_NUMBER"))
                 {
                       if(!(acdr.isOBConnectedToCustomer()) )
                          acdr.setOBReclassified();
                    
                      acdr.setCallResult( (short) 6 );
                 }
                 else if (baResponse.contains("BUSY"))
                 {
                       if(!(acdr.isOBConnectedToCustomer()) )
                         acdr.setOBReclassified();
                       
                       acdr.setCallResult( (short) 11 );
                 }
                 else if (baResponse.contains("Callback Cancel"))
                 {
                    acdr.setCallResult( (short) 1 );
                 }
                 
                 else if (baResponse.contains("Callback"))
                 {
                    acdr.setCallResult( (short) 8 );
                 }
              }
         }
   }
   
   /**
    * Creates the remote-monitoring record and stores it under its init time and session ID. A
    * second init with the same key replaces the earlier record without writing it out.
    */
   public synchronized void initMonitoring(RmonEvent evt)
   {
      hrdmLog.debug("HRDM:RMON: initMonitoring()");
     
      InitMonitoringEvent event = (InitMonitoringEvent) evt;
      
      // Calculate time zone + DST difference from GMT in minutes
      Calendar calendar =  new GregorianCalendar();

      int offset = calendar.get(Calendar.ZONE_OFFSET) +
                   calendar.get(Calendar.DST_OFFSET);
      // Converts the zone plus DST offset from milliseconds to minutes. For example, UTC-5 with
      // DST gives -18000000 + 3600000 = -14400000 ms, or -240 minutes. The offset is taken when
      // the event is handled, not from the event's time.
      short gmtOffset = (short) ( offset / (60 * 1000) );
      
      long initMonitoringTime = event.getInitMonitoringTime().getTime();
      int supervisorId = event.getRemoteUserId();
      String remoteUserName = event.getRemoteUserName();
      long sessionId = event.getSessionId();
      int sequenceNumber = event.getSequenceNumber();
      int origMonitoredId = event.getOrigMonitoredId();
      int origMonitoredIdType = event.getOrigMonitoredIdType(); 

      short nodeID  = getNodeId( evt.getContact() );

      // record has not been added to table
      RMONKey rmonkey = new RMONKey(initMonitoringTime, sessionId) ;
      hrdmLog.debug("HRDM:RMON: initMonitoring(): rmonkey " + initMonitoringTime + " / " + sessionId);
      
      RemoteMonitoringDetailRecord record =
            new RemoteMonitoringDetailRecord (
                  remoteUserName,
                  supervisorId,
                  initMonitoringTime,
                  gmtOffset,
                  origMonitoredId,
                  origMonitoredIdType,
                  sessionId,
                  sequenceNumber,
                  profileID,
                  nodeID    );
      
      rmonRecordTable.put(rmonkey, record);
      hrdmLog.debug("HRDM:RMON: initMonitoring() 2: " + record.toString());
   }
   
   /**
    * Stores the start-monitoring request time in the matching record's key object. A missing
    * record is only logged, and the event is dropped.
    */
   public synchronized void startMonitoring(RmonEvent evt)
   {
      hrdmLog.debug("HRDM:RMON: startMonitoring()");

      StartMonitoringEvent  event = (StartMonitoringEvent) evt;

      // Calculate time zone + DST difference from GMT in minutes
      Calendar calendar =  new GregorianCalendar();

      int offset = calendar.get(Calendar.ZONE_OFFSET) +
                   calendar.get(Calendar.DST_OFFSET);

      short gmtOffset = (short) ( offset / (60 * 1000) );

      long initMonitoringTime    = event.getInitMonitoringTime().getTime();
      long startMonitoringReqTime = event.getStartMonitoringReqTime().getTime();
      event.getRemoteUserId();
      long sessionId              = event.getSessionId();

      RMONKey rmonkey = new RMONKey(initMonitoringTime, sessionId);
      hrdmLog.debug("HRDM:RMON: startMonitoring(): rmonkey " + initMonitoringTime + " / " + sessionId);
      
      Object obj = rmonRecordTable.get( rmonkey );
      
      if( (obj == null) || !(obj instanceof RemoteMonitoringDetailRecord) )
      {
         hrdmLog.debug("HRDM: startMonitoring() 3: no record found: " + rmonkey);
         return;
      }
      else
      {
         RemoteMonitoringDetailRecord rmonrec = (RemoteMonitoringDetailRecord) obj;
         rmonrec.getRemoteMonitoringDetailPK().setStartMonitoringReqTime(startMonitoringReqTime);
         hrdmLog.debug("HRDM: startMonitoring() 2: " + rmonrec.toString());
         return;
      }
   }
   
   public synchronized void startMonitoringCall(RmonEvent evt)
   {
      hrdmLog.debug("HRDM:RMON: startCallMonitoring()");

      StartMonitoringCallEvent event = (StartMonitoringCallEvent) evt;

      // Calculate time zone + DST difference from GMT in minutes
      Calendar calendar =  new GregorianCalendar();
      int offset = calendar.get(Calendar.ZONE_OFFSET) +
                   calendar.get(Calendar.DST_OFFSET);

      short    gmtOffset                = (short) ( offset / (60 * 1000) );

      long     initMonitoringTime       = event.getInitMonitoringTime().getTime();
      long     startMonitoringCallTime  = event.getStartMonitoringCallTime().getTime();
      long     sessionId                = event.getSessionId();
      int      monitoredRsrcId          = event.getMonitoredRsrcId();
      long     monitoredSessionId       = event.getMonitoredSessionId();
      int      monitoredSequenceNumber  = event.getMonitoredSequenceNumber();         
      String   monitoredExt             = event.getMonitoredExt();                    

      // Stays -1 when no remote-monitoring record matches. The monitored resource record is still
      // queued with that value.
      long     startMonitoringReqTime   = -1;

      RMONKey rmonkey = new RMONKey(initMonitoringTime, sessionId);
      
      short nodeID = getNodeId( evt.getContact() );

      Object obj = rmonRecordTable.get(rmonkey);
      
      if ( (obj != null) && (obj instanceof RemoteMonitoringDetailRecord) )
      {
         RemoteMonitoringDetailRecord rmonrec = (RemoteMonitoringDetailRecord) obj;
         startMonitoringReqTime = rmonrec.getRemoteMonitoringDetailPK().getStartMonitoringReqTimePrivate();
         // The monitored session ID is only set on an existing record. It is written out later by
         // endMonitoring.
         rmonrec.setMonitoredSessionId( monitoredSessionId );
      }
      else
      {
         hrdmLog.debug("HRDM: startMonitoringCall(): no record found: " + rmonkey);
      }

      MonitoredResourceDetailRecord record = new MonitoredResourceDetailRecord (
                                                                sessionId,
                                                                startMonitoringReqTime,
                                                                startMonitoringCallTime,
                                                                gmtOffset,
                                                                monitoredRsrcId,
                                                                monitoredExt,
                                                                monitoredSequenceNumber,
                                                                profileID,
                                                                nodeID
                                                             );
      DumpRecordToQueue(record);
   }
   
   /**
    * Completes and queues the remote-monitoring record, then drops it from the tables. Without a
    * matching record nothing is queued.
    */
   public synchronized void endMonitoring(RmonEvent evt)
   {
      hrdmLog.debug("HRDM:RMON: endMonitoring()");

      EndMonitoringEvent event = (EndMonitoringEvent) evt;

      // Calculate time zone + DST difference from GMT in minutes
      Calendar calendar =  new GregorianCalendar();

      int offset = calendar.get(Calendar.ZONE_OFFSET) +
                   calendar.get(Calendar.DST_OFFSET);

      short gmtOffset = (short) (offset / (60 * 1000));

      long initMonitoringTime    = event.getInitMonitoringTime().getTime();
      long sessionId             = event.getSessionId();
      // A session ID of -1 is only logged. The lookup still proceeds with it.
      if (sessionId == -1)
      {
     	hrdmLog.debug("HRDM:RMON: endMonitoring(): sessionId is -1: " + evt);
      }
      long endMonitoringTime     = event.getEndMonitoringTime().getTime();
      int cause                  = event.getCause();

      RMONKey rmonkey = new RMONKey(initMonitoringTime, sessionId);

      RemoteMonitoringDetailRecord record = null;
            
      Object obj = rmonRecordTable.get( rmonkey );

      if((obj == null) || !(obj instanceof RemoteMonitoringDetailRecord))
      {
         hrdmLog.debug("HRDM:RMON: endMonitoring(): Rmon record is null: " + rmonkey);
         return;
      }

      record = (RemoteMonitoringDetailRecord)obj;

      record.setEndMonitoringTime(new Timestamp(endMonitoringTime));
      record.setCause ( (short) cause );

      // Queued before removal, so the finished record is handed on before it leaves the table.
      DumpRecordToQueue(record);
      
      removeRMONRFromTables(rmonkey, record);
   }

   public void outboundAllocateRsrcsResp(OutboundEvent event)  {}

   public void outboundAllocateRsrcResp(OutboundEvent event)
   {
   }
   
   public void outboundCleanCallIDReq            (OutboundEvent event)   {}
   public void outboundAddCallIDReq              (OutboundEvent event)   {}

   public void outboundReserveRsrcsResp(OutboundEvent event)
   {
   }

   /****************************************************************************/
   /*                     Campaign Events                                      */
   /****************************************************************************/

   public void outboundCampaignStarted (OutboundEvent event) { }

   public void outboundCampaignStopped (OutboundEvent event) { }

   public void outboundCampaignAdded   (OutboundEvent event) { }

   public void outboundCampaignModified(OutboundEvent event) { }

   public void outboundCampaignDeleted (OutboundEvent event) { }

   /****************************************************************************/
   /*                     OutboundIVR Events                                   */
   /****************************************************************************/

   public void outboundBAResponse      (OutboundEvent event) { }

   /**
    * Marks the agent connection of a failed outbound place-call request as failed with call result
    * 4, the same code REX_INVALID uses. Only OutboundPlaceCallReqMsg originals are handled; others
    * are ignored. Exceptions such as an unknown contact are logged, not rethrown.
    */
   public synchronized void outboundFailureEvent(OutboundEvent event) {
       try {
           OutboundFailureEvent ev = (OutboundFailureEvent)event;
           hrdmLog.debug("outboundFailureEvent");
           Object originalMsg = (Object)ev.getOriginalMsg();
           int contactID = -1;
           CC_CRDRKey key;

           if (originalMsg instanceof OutboundPlaceCallReqMsg) {
               OutboundPlaceCallReqMsg placeCallReqMsg = (OutboundPlaceCallReqMsg)originalMsg;
               String rsrcIDstr = placeCallReqMsg.getRsrcID();
               ICDCall icdCall = (ICDCall)placeCallReqMsg.getICDCall();
               com.cisco.wf.subsystems.rmcm.Contact icdContact = ContactMgr.getRmCmContact(icdCall.getCallId().toString());
               int sessionSeqNr = (int)icdContact.getSeqNum();
               contactID = icdContact.getICDContactID();
               int rsrcID = getNumericID( rsrcIDstr ); 

               hrdmLog.debug("outboundFailureEvent - CallContactID:" + contactID +
                                          ", sessionSeqNr:" + sessionSeqNr +
                                          ", rsrcID:" + rsrcIDstr +
                                          ", rsrcID:" + rsrcID);

               ContactCallDetailRecord ccdr = null;
               // Narrowed to short as in the other key builders, so the key matches records stored
               // from contact events.
               key = new CC_CRDRKey( contactID, (short)sessionSeqNr  );

               Object ob = ccdrTable.get(key);
               if((ob != null) && (ob instanceof ContactCallDetailRecord))
               {
                   ccdr = (ContactCallDetailRecord) ob;
                   hrdmLog.debug("outboundFailureEvent - found CCDR");
                   // Only outbound contacts get their agent connection marked.
                   if (ccdr.isOutbound()) {
                       AgentConnectionDetailRecord acdr = null;
                       ACDRKey a_key = new ACDRKey( contactID, (short)sessionSeqNr, rsrcID ); 
                       ob = acdrTable.get(a_key);
                       if((ob != null) && (ob instanceof AgentConnectionDetailRecord))
                       {
                           hrdmLog.debug("outboundFailureEvent - found ACDR and set callResult to INVALID");
                           acdr = (AgentConnectionDetailRecord) ob;
                           acdr.setOBFailure();
                           acdr.setCallResult((short) 4);
                       } else {
                           hrdmLog.debug("outboundFailureEvent - found no ACDR");
                       }
                   } else {
                       hrdmLog.debug("outboundFailureEvent - not outbound call");
                   }
               }
           }
       } catch(Exception e) {
           hrdmLog.log("HRDM_EXCEPTION", new Object[] {"outboundFailureEvent - throws exception ", e});
       }
   }
}
