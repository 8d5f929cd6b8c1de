package com.cisco.wf.historicalReporting;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.wf.subsystems.events.ContactConferencedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/*
 *
 * Class: HistoricalReportingDataManager
 *
 * Purpose: Listens to contact, resource and real-time monitor events and collects the data for
 *          historical reporting (call, connection, routing and queue detail records).
 *
 */
public final class HistoricalReportingDataManager implements ContactListener,
		RsrcListener, RmonListener,	OutboundListener, LogLevels, LogRealTimeFailures,
		OutboundIVRListener,Mnemonics,DataStructureMonitor 	
{
  
  /**
   * contactConferenced logs through this without a null check, so it must be set before the first
   * event arrives.
   */
  private static Log hrdmLog = null;
  
  /**
   * Maps an Integer resource ID to a LinkedList of records for that resource.
   */
  private Hashtable rsrcTable = new Hashtable();
  private Hashtable ccdrTable = new Hashtable();
  private Hashtable acdrTable = new Hashtable();
  private Hashtable cqdrTable = new Hashtable();
  
  public static byte ABANDONED = 1;
  public static byte HANDLED = 2;
  
  /**
   * Every connection record created here is stamped with this profile ID.
   */
  private int profileID = 0;
  
  private long createRSRC=0;

  //Key of a CCDR / CRDR: contact ID and session sequence number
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

	public boolean equals(Object obj)
	{
		boolean returntype = false;
		if (obj instanceof CC_CRDRKey)
		{
			CC_CRDRKey cc_crdrObj = (CC_CRDRKey) obj;
			if (cc_crdrObj.getContactID() == contactID && cc_crdrObj.getSessionSeqNr() == sessionSeqNr)
			{
				returntype = true;
			}
		}
		return returntype;
	}

	/**
	 * Every key returns the same hash, so table lookups depend on equals alone; a real hash must
	 * use only contactID and sessionSeqNr to stay consistent with equals.
	 */
	public int hashCode()
	{
		return 1;
	}
  }

  //Key of a CQDR: target ID, target type and queue index
  public class QueueKey
  {
	private int targetID;
	private byte targetType;
	private byte qIndex;

	QueueKey(int targetID, byte targetType, byte qIndex)
	{
		this.targetID = targetID;
		this.targetType = targetType;
		this.qIndex = qIndex;
	}

	public int getTargetID()
	{
		return targetID;
	}

	public byte getTargetType()
	{
		return targetType;
	}

	public byte getQIndex()
	{
		return qIndex;
	}

	public void setQIndex(byte index)
	{
		qIndex = index;
	}

	public boolean equals(Object obj)
	{
		boolean returntype = false;
		if (obj instanceof QueueKey)
		{
			QueueKey queueObj = (QueueKey) obj;
			if (queueObj.getTargetID() == targetID && queueObj.getTargetType() == targetType
					&& queueObj.getQIndex() == qIndex)
			{
				returntype = true;
			}
		}
		return returntype;
	}

	/**
	 * Same constant hash as the other keys, so a key whose qIndex is changed through setQIndex is
	 * still found by equals on all three fields.
	 */
	public int hashCode()
	{
		return 1;
	}
  }

  //Key of an ACDR: contact ID, session sequence number and resource ID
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

	public boolean equals(Object obj)
	{
		if (obj instanceof ACDRKey)
		{
			ACDRKey acdrObj = (ACDRKey) obj;
			if (acdrObj.getContactID() == contactID && acdrObj.getSessionSeqNr() == sessionSeqNr
					&& acdrObj.getRsrcID() == rsrcID)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Constant hash; equality needs contactID, sessionSeqNr and rsrcID all to match, so re-keying
	 * an ACDR means removing it under the old key first.
	 */
	public int hashCode()
	{
		return 1;
	}
  }

  //Bucket is used to store corresponding CRDR list and CQDR table
  public class CR_CQDRBucket
  {
	private LinkedList crdrList = null;
	private Hashtable cqdrTable = null;

	CR_CQDRBucket() {}

	public void setCRDRList(LinkedList crdrList)
	{
		this.crdrList = crdrList;
	}

	public void setCQDRTable(Hashtable cqdrTable)
	{
		this.cqdrTable = cqdrTable;
	}

	public LinkedList getCRDRList()
	{
		return crdrList;
	}

	public Hashtable getCQDRTable()
	{
		return cqdrTable;
	}
  }

  /**
   * Holds this object's lock for the whole update, so the record tables and the consult CCDR
   * lookup change as one step with respect to other synchronized listeners on this instance.
   */
  @Override
  public synchronized void contactConferenced(ContactEvent event) {
		// Any exception is logged and swallowed, so records changed before the failure stay
		// changed and the event is not retried.
		try {
			// cast generic event to ContactConferencedEvent
			ContactConferencedEvent ev = (ContactConferencedEvent) event;

			// get contact related to this event
			com.cisco.wf.subsystems.rmcm.Contact contact = ev.getContact();

			CallEventData ced = event.getCallEventData();
			
			com.cisco.wf.subsystems.rmcm.Contact consultingContact = ev.getConsultContact();
			
			boolean isArbitraryJoin = ced.getArbitraryConfOrTransFlag();

			// Reference comparison: the event is processed only when the surviving contact and the
			// consult contact are different objects.
			if (contact != ev.getConsultContact()) {
				// Offset is the local zone plus daylight offset at the moment of handling, not at
				// the event time; e.g. 3,600,000 ms ahead of GMT is stored later as 60 minutes.
				Calendar calendar = new GregorianCalendar();
				int offset = calendar.get(Calendar.ZONE_OFFSET)
						+ calendar.get(Calendar.DST_OFFSET);

				long msGMC = event.getTime().getTime();
				Timestamp timestamp = new Timestamp(msGMC);
				int contactID = contact.getICDContactID();
				
				int consultingContactID = consultingContact.getICDContactID();
				
				// Sequence numbers are narrowed to short to match the key types; values above
				// 32767 do not fit.
				short consultingSessionSeqNr = (short)getSeqNum(consultingContact);
				
				String contactIDStr = contact.getICDContactIDStr();

				long sessionID = getSessionId(contact);

				short sessionSeqNr = (short) getSeqNum(contact);
				short nodeID = getNodeId(contact);
				hrdmLog.debug("contactConferenced - contactID: " + contactID
						+ ", sessionSeqNr: " + sessionSeqNr + ", sessionID: "
						+ sessionID + ", nodeID: " + nodeID);
				if(isArbitraryJoin)
				{
				  hrdmLog.debug("contactConferenced - This is Arbitrary Conference operation - Simple Join where second call survives");					  
				}

				Object ob = null;

				//Modify the ccdr: IsConference, CallVariable
				ContactCallDetailRecord orig_ccdr = null;
				CC_CRDRKey key = new CC_CRDRKey(contactID,sessionSeqNr);	
				
				//Retrieve original call ccdr a.k.a the call on which the agent
				//pressed conference button				
				ob = ccdrTable.get(key); 
				if (ob != null && ob instanceof ContactCallDetailRecord) 
				{
					orig_ccdr = (ContactCallDetailRecord) ob;
					orig_ccdr.setIsConference(true);

					// retrieve call variables field for ccdr for this 1st call
					setCallVariables(orig_ccdr, contact.getAppContact());
					
					// set conferenced field
					if ((ev.getConferencingResource() != null)
					&& (ev.getConferencingResource() instanceof Resource || ev.getConferencingResource() instanceof String)) 
					{
						orig_ccdr.setConference(true);
					}
				}
				
				//New queue index is the last queue index of the original call CRDR incremented by 1
				byte qIndex = 0;		
				//Retrieve original call crdr
				ContactRoutingDetailRecord orig_crdr = (ContactRoutingDetailRecord)getLastCRDR(key);
				if(orig_crdr != null)
				{
				  //Get IQID from CRDR
				  qIndex = (byte)orig_crdr.getContactRoutingDetailPK().getQIndex();	
				}
				// E.g. a last CRDR index of 3 gives 4; the byte cast means 127 wraps to -128.
				byte newQIndex = (byte)(qIndex + 1);
				
				// -1 means no existing ACDR supplied a dialing list; only then are the dialing
				// list and call result left unset on new ACDRs.
				int dlc = -1;

				AgentConnectionDetailRecord consult_acdr = null;
				ACDRKey a_consult_key = null;

				// Only a Resource conferencing party can own an ACDR; a String party skips the
				// hold-time update entirely.
				if (ev.getConferencingResource() != null 
				     && ev.getConferencingResource() instanceof Resource) 
				{
					int rsrcID = 0;

					// Get resource
					Resource rsrc = (Resource) (Resource) ev.getConferencingResource();

					//Get resourceID
					rsrcID = getNumericID(rsrc.getID());

					ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);

					//Modify the acdr: last talk-time, hold-time, state
					ob = acdrTable.get(a_key);
					if (ob != null && ob instanceof AgentConnectionDetailRecord) 
					{
						AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
						// state 2 = held
						if ((int) acdr.getState() == 2) 
						{
							// update hold time
							long lastHoldTime = acdr.getLastHoldTime();

							acdr
									.increaseHoldTime((short) ((msGMC - lastHoldTime) / 1000));
							acdr.setLastTalkTime(msGMC);
							acdr.setState(1);
						}

						setCallVariables(acdr, contact.getAppContact());
						dlc = acdr.getDialingListID();							
					}
					else 
					{
						// With no ACDR under the original call, an arbitrary join looks for the
						// agent's ACDR under the consult call; that record is closed later in
						// Cases 2 and 4.
						if(isArbitraryJoin)
						{							
							a_consult_key = new ACDRKey(consultingContactID, consultingSessionSeqNr, rsrcID);
							ob = acdrTable.get(a_consult_key);
							if (ob != null && ob instanceof AgentConnectionDetailRecord) {
								consult_acdr = (AgentConnectionDetailRecord) ob;

								if ((int) consult_acdr.getState() == 2) {
									// update hold time
									long lastHoldTime = consult_acdr.getLastHoldTime();

									consult_acdr
											.increaseHoldTime((short) ((msGMC - lastHoldTime) / 1000));
									consult_acdr.setLastTalkTime(msGMC);
									consult_acdr
											.setState(1);
								}

								setCallVariables(consult_acdr, contact.getAppContact());				
								dlc = consult_acdr.getDialingListID();	
							}
						}
					}
				}

				// Handle consult call disposition - modify ccdr - end date & string
				// retrieve call variables field for ccdr for this 2nd call 
				ContactCallDetailRecord consult_ccdr =null;
				CC_CRDRKey consult_key = null;				
				int consultContactID = 0; 
				short consultSessionSeqNr = 0;
				// Stays ABANDONED when no consult CCDR is found for any tried sequence number.
				byte consult_disposition = ABANDONED;
				
				if (ev.getConsultContact() != null) 
				{				    
					consultSessionSeqNr = (short) getSeqNum(ev.getConsultContact());
					Contact consultContact = ev.getConsultContact().getAppContact();
					consultContactID = ev.getConsultContact().getICDContactID();	  

					hrdmLog.debug("contactConferenced - consultContactID: " + consultContactID
					    + ", consultSessionSeqNr: " + consultSessionSeqNr);
								  
					//The sessionSeqNr may not be sequential, so loop down the sessionSeqNr
					//till the consult ccdr record is found
					boolean found = false;
					consult_key = null;
					// Tries the consult sequence number and then each lower one, e.g. 5, 4, 3, and
					// stops at the first CCDR found or after 0, leaving consult_ccdr null in that
					// case.
					while(!found)
					{
					    ob = null;
					    consult_key  = new CC_CRDRKey(consultContactID,consultSessionSeqNr);						
					    ob = ccdrTable.get(consult_key);

					    if (ob != null && ob instanceof ContactCallDetailRecord) 
					    {
					        found = true;
						consult_ccdr = (ContactCallDetailRecord) ob;

						// The consult CCDR is closed at the event time; connect time is whole
						// seconds since its start, e.g. 42,900 ms gives 42.
						consult_ccdr.setEndDateTime(timestamp);

						long start = consult_ccdr.getStartDateTimeMilliSec();
						consult_ccdr.setConnectTime((short) ((msGMC - start) / 1000));
            
						if(consult_ccdr.getIsConference() == true)
						{
						    consult_disposition = HANDLED;
						}
						if(consultContact.getContext() != null && consultContact.getContext().isHandled())
						{
						    consult_disposition = HANDLED;
						}
						else if(consult_ccdr.getContactType() == 2)
						{
						    consult_disposition = HANDLED;
						}
						else
						consult_disposition = ABANDONED;

						consult_ccdr.setContactDisposition((short)HANDLED); 
						setCallVariables(consult_ccdr, consultContact);

						// write consultation - snapshot consult call CCDR record to db
						writeCCDRToDatabase(consult_ccdr);
                                            
					    }
					    else
					    { 
						if(consultSessionSeqNr>0)
						{
						    hrdmLog.debug("contactConferenced - We can not find consult CCDR -> decrement sessionSeqNr");
						    consultSessionSeqNr --;
						} 
						else
						{
						    hrdmLog.debug("contactConferenced - We can not find CCDR, consultSessionSeqNr = 0");
						    break;
						}
					    }
					}
				}
				Object conferencedRsrcObject = ev.getConferencedResource();
				boolean isTransferedRsrcCTIPort = false;
				short contactTypeOrig = 0;
				short contactTypeConsult=0;
				String conferencedRsrc = null;
				// The CTI port check is made only for a String party; a CTI port excludes Case 2.
				if(conferencedRsrcObject instanceof String)
				{
				    conferencedRsrc = (String)conferencedRsrcObject;
				    //Check if this is CTI port
				    isTransferedRsrcCTIPort = RsrcMgr.instance().isCTIPort(conferencedRsrc); 
				}

				contactTypeOrig = orig_ccdr.getContactType();
				contactTypeConsult = consult_ccdr.getContactType();

				//Conferencing Agent A1 gets an IAQ call intiates another call with an agent A2
				//Simple Conference : A2 resource would be available agent.
				if(ev.getConferencedResource() != null && ev.getConferencedResource() instanceof Resource
					&& ((Resource)(Resource)ev.getConferencedResource()).getState() != 1
					&& !ev.getConferencedResource().equals(ev.getConferencingResource())
					&& getLastCRDR(consult_key) == null)
				{
					if(isArbitraryJoin)
					{
						  hrdmLog.debug("Case 1 - This is the case when agent A1 got an IAQ call, initiates a callwith another agent A2 and then joins both the call where C1 survives");						  	
					}
					else
					{
						  hrdmLog.debug("Case 1 - This is the case when agent A1 doing the consult conference to another agent A2");						  						
					}
					// ACDRs are created only when the event contact type is 0 and the resource
					// reports contact extension type 1 or 3 for this contact.
					if (ev.getContactType() == 0) 
					{
						Resource rsrc = (Resource)(Resource)ev.getConferencedResource();
						int contactExtType = rsrc.getContactExtType(contactID);
						if (contactExtType == 1 || contactExtType == 3) 
						{
							int rsrcID = getNumericID(rsrc.getID());
							//Insert new ACDR into the tables

							AgentConnectionDetailRecord acdr = new AgentConnectionDetailRecord(
							             sessionID, sessionSeqNr, nodeID, contactID,
							             rsrcID, profileID, contact.getICDContactIDStr());
							acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
							// The new agent connection gets queue index 0 under the original
							// call's key.
							acdr.getAgentConnectionDetailPK().setQIndex((short)0);    
							acdr.setGmtOffset((short) (offset / 60000));
							if (consult_ccdr == null) 
							{
								// No consultation
								acdr.setLastTalkTime(msGMC);
								acdr.setState(1);
							} 
							else 
							{
								// A handled consult starts the connection as talking (state 1);
								// otherwise it starts as ringing (state 3) from the event time.
								if (consult_disposition == HANDLED)
								{
									// consultation was answered by received
									acdr.setLastTalkTime(msGMC);
									acdr.setState(1);
								} 
								else 
								{
									// consultation was abandoned, re-ringing
									acdr.setStartRingTime(msGMC);
									acdr.setState(3);
								}
							}

							if (dlc != -1) 
							{
								acdr.setDialingListID(dlc);
								acdr.setCallResult((short) 20);
							}
							ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
							// The ACDR is entered in the ACDR tables and in the resource mapping,
							// and the CCDR is then linked to the same resource ID.
							addACDRToTables(a_key, acdr, rsrcID);

							//Maintain a mapping of rsrc and ACDR record
							addACDRtoRsrcTable(new Integer(rsrcID), acdr);                                                    
							// Post-increment: the logged number is the count before this record,
							// and the counter only feeds log lines.
							hrdmLog.debug("RSRC in table "+createRSRC++);

							//Update ccdr
							key = new CC_CRDRKey(contactID,sessionSeqNr);
							ob = ccdrTable.get(key); 
							ContactCallDetailRecord ccdr =null;
							if (ob != null && ob instanceof ContactCallDetailRecord) 
							{
								ccdr = (ContactCallDetailRecord) ob;

								//Call is connected so update connected rsrc id in CCDR to this rsrcID
								ccdr.setConnectedAgent(rsrcID);
								addCCDRtoRsrcTable(new Integer(rsrcID), ccdr);
								//Add this ccdr to List from hash map
								addToListForRsrcID(ccdr,rsrcID);
							}
						}
					}
				}
				else if(ev.getConferencedResource() != null && ev.getConferencedResource() instanceof String && !isTransferedRsrcCTIPort && getLastCRDR(key) == null)
				{
				  hrdmLog.debug("Case 2 - This is the case when agent 1 got a call through Route Point, he initiates a"
				                +" new call,with other agent and then joins the two calls where C2 survives");

				  if(isArbitraryJoin)
				  {
					  hrdmLog.debug("contactConferenced -  this is Join where C2 survives. Contact Type is " + ev.getContactType() );						    
					  // create an ACDR record for the connected agents with gmtoffset
					  // and its time of connection

					  if (ev.getContactType() == 0) 
					  {
							//For each agent in List of agents create hashtable entry
							List connectedAgents = ev.getConnectedAgents();
							Iterator itr = connectedAgents.iterator();

							//getConferencingResource is used to get the real time conference resource
							int conferencingRsrcID = -1;
							if(ev.getConferencingResource() instanceof Resource)
							{
							    Resource conferencingRsrc = (Resource) ev.getConferencingResource();
							    //Get numeric ID
							    conferencingRsrcID = conferencingRsrc.getNumericID();
							}

							hrdmLog.debug(" contactConferenced - Writing ACDR to database for the first agent");
							
							//Writing C1 Connection record to database
							consult_acdr.setEndDateTime(timestamp);
							writeACDRToDatabase(consult_acdr);
							
							//Remove record for the first agent.
							removeACDRFromTables(a_consult_key, consult_acdr, conferencingRsrcID);	
							// Drops the conferencing resource's mapping so the loop below starts
							// it fresh under the surviving call.
							rsrcTable.remove(new Integer(conferencingRsrcID));
							
							while (itr.hasNext()) 
							{
								Object resource = itr.next();
								hrdmLog.debug(" contactConferenced - resource " + resource);
								if (resource instanceof Resource) 
								{
									Resource rsrc = (Resource) resource;

									int rsrcID = getNumericID(rsrc.getID());

									ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
						
									AgentConnectionDetailRecord acdr = null;
									List list = (LinkedList) rsrcTable.get(rsrcID);
									int contactExtType = rsrc.getContactExtType(contactID);
									if (contactExtType == 1 || contactExtType == 3) 
									{
										acdr = new AgentConnectionDetailRecord(
										        sessionID, sessionSeqNr, nodeID, contactID,
										        rsrcID, profileID, contact.getICDContactIDStr());
                      				 
										acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);

										//qIndex set to zero for normal case
										//Set qIndex to -1 for resource being conferenced
										if(rsrcID == conferencingRsrcID)              
										{                                                                                                                     
											acdr.getAgentConnectionDetailPK().setQIndex((short)-1);                                                                                                                               	                               
										}
										else
										{
											acdr.getAgentConnectionDetailPK().setQIndex((short)0);
										}
										acdr.setGmtOffset((short) (offset / 60000));
                      				
										if (consult_ccdr == null) 
										{
											// No consultation
											acdr.setLastTalkTime(msGMC);
											acdr.setState(1);
										} 
										else 
										{
											if (consult_disposition == HANDLED) 
											{
												// consultation was answered by received
												acdr.setLastTalkTime(msGMC);
												acdr.setState(1);
											} 
											else 
											{
												// consultation was abandoned, re-ringing
												acdr.setStartRingTime(msGMC);
												acdr.setState(3);
											}
										}
										if (dlc != -1) 
										{
											acdr.setDialingListID(dlc);
											acdr.setCallResult((short) 20);
										}

										addACDRToTables(a_key, acdr, rsrcID);

										//Maintain a mapping of rsrc and ACDR record
										addACDRtoRsrcTable(rsrcID, acdr);
                            
										hrdmLog.debug("RSRC in table "+createRSRC++);

										//Update ccdr
										key = new CC_CRDRKey(contactID,sessionSeqNr);
										ob = ccdrTable.get(key); 
										ContactCallDetailRecord ccdr =null;
										if (ob != null && ob instanceof ContactCallDetailRecord) 
										{
											ccdr = (ContactCallDetailRecord) ob;
		
											//Call is connected so update connected rsrc id in CCDR to this rsrcID
											ccdr.setConnectedAgent(rsrcID);
											addCCDRtoRsrcTable(rsrcID, ccdr);
											//Add this ccdr to List from hash map
											addToListForRsrcID(ccdr,rsrcID);
										}                                        
									}
								}
							}//while on for each agent connected
								
					  } //end if is control connection

				  } //end if arbitrary join
				} //end if not application
				else if((ev.getConferencedResource() != null && ev.getConferencedResource() instanceof String || (ev.getConferencedResource() != null && ev.getConferencedResource() instanceof Resource))
				        && (contactTypeOrig == 1 || contactTypeOrig == 3)
				        && contactTypeConsult == 3
					&& getLastCRDR(consult_key) != null) 
				{

					if(isArbitraryJoin)
					{
						  hrdmLog.debug("Case 3 - This is the case when agent A1 got an IAQ call, initiates a"+
								" callwith RP which is landed on agent A2 and then he joins the two calls with C1 survives.\n"+
								"Agent A1 can join the call either when it is ringing or when agent A2 picked up the call");					  
					}
					else
					{
						  hrdmLog.debug("Case 3 - This is the case when agent A1 doing the consult conference to Route Point");							  
					}
					// This is second call to RP which is landed on agent A2.
					// Move its CRDR, CQDRs and the ACDR of the agent to the original call
					// with the new queue index
                                  
				  if (consult_ccdr != null) 
				  {
						ob = getLastCRDR(consult_key);
						if (ob != null && ob instanceof ContactRoutingDetailRecord)
						{
							ContactRoutingDetailRecord consult_crdr = (ContactRoutingDetailRecord)ob;
							//Remove the CQDR bucket from hashtable
							CR_CQDRBucket cr_cqdrBucket =removeCR_CQDRBucket(consult_key);

							//C2 consult_crdr changes its sessionID to C1
							consult_crdr.getContactRoutingDetailPK().setSessionID(sessionID);
							//Seq # of C2 changes to # of C1
							consult_crdr.getContactRoutingDetailPK().setSessionSeqNum(sessionSeqNr);
							consult_crdr.setContactID(contactID);
							consult_crdr.setContactIDStr(contactIDStr);

							//Create a new CC_CRDRKey with C1 cotactId & seqNum
							consult_key = new CC_CRDRKey(contactID,sessionSeqNr);
							
							byte origQIndex = (byte)consult_crdr.getContactRoutingDetailPK().getQIndex(); 
                            
							//Add this consult_crdr with consult_key
							addCRDR(consult_key,consult_crdr);
							// The moved CRDR takes the next queue index after the original call's
							// last CRDR, e.g. 4 when the last was 3.
							consult_crdr.getContactRoutingDetailPK().setQIndex((short)newQIndex);
							
							//Retrieve the each queDR in table with consult key
							Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
							if(cqdrTable != null)
							{
								Enumeration e = cqdrTable.keys();
								while(e.hasMoreElements())
								{
									QueueKey qKey = (QueueKey)e.nextElement();
									ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);
									//Set contact ID to C1, session ID & sessionsequenceNr
									consult_cqdr.getContactQueueDetailPK().setSessionID(sessionID);
									consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(sessionSeqNr);
									consult_cqdr.setContactID(contactID);
									consult_cqdr.setContactIDStr(contactIDStr);
									// Every moved CQDR gets the same new queue index as the moved
									// CRDR.
									consult_cqdr.getContactQueueDetailPK().setQIndex((short)newQIndex);
									addCQDR(consult_key,consult_cqdr);
								}
							}
							
							//Retrieve the RSRC id of the agent the consult call was presented to
							int rsrcID = consult_crdr.getPresentedRsrcID();
                        
							// 0 means the consult call was not presented to an agent, so there is
							// no ACDR to move.
							if(rsrcID != 0)
							{
							  hrdmLog.debug("contactConferenced - rsrcID for presented consult is not null");
                        
							  // Uses the consult sequence number at which the consult CCDR was
							  // found, which may be lower than the event's.
							  ACDRKey a_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                        		  
							  //retrieve the consult ACDR
							  ob = acdrTable.get(a_key);
							  if (ob != null && ob instanceof AgentConnectionDetailRecord) 
							  {
								   AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
                                                   
								   //Set sessionId, seqNum to Original Call Values
								   acdr.getAgentConnectionDetailPK().setSessionID(sessionID);
								   acdr.getAgentConnectionDetailPK().setSessionSeqNum(sessionSeqNr);
								   acdr.setContactID(contactID);
								   acdr.getAgentConnectionDetailPK().setQIndex((short)newQIndex);
								   hrdmLog.debug(" contactConferenced - Setting qIndex = " + newQIndex+" for ACDR :"+ acdr);                               

								   //Modify ACDR for RSRCID in tabe
								   removeACDRFromTables(a_key, acdr, rsrcID);
								   a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
								   addACDRToTables(a_key,acdr, rsrcID);
                                                   
								   hrdmLog.debug(" contactConferenced - consult acdr changed to sessionID:"+sessionID
								    +", sessionSeqNum:"+sessionSeqNr +", contactID:"+contactID);
							  }
							  else
							  {                                
								   hrdmLog.debug(" contactConferenced - acdr for rsrcID for presented consult is null");
							  }
							}
							else
							{
							  hrdmLog.debug(" contactConferenced - rsrcID for presented consult is null");
							}
						}
				  } //end consult_ccdr not null
				}	//end if for transfer type call
				else if((ev.getConferencedResource() != null && ev.getConferencedResource() instanceof String
				|| (ev.getConferencedResource() != null && ev.getConferencedResource() instanceof Resource)) && contactTypeOrig == 3
				              && (contactTypeConsult == 1 || contactTypeConsult == 3)
				              && getLastCRDR(consult_key) != null) 
				{
					
					hrdmLog.debug("Case 4 - This is the case when agent A1 got an IAQ call, initiates a"+
								" callwith RP which is landed on agent A2 and then he joins the two calls with C2 survives.\n"+
								"Agent A1 can join the call either when it is ringing or when agent A2 picked up the call");
					if(isArbitraryJoin)
					{
						  hrdmLog.debug("contactConferenced -  this is Join where C2 survives. Contact Type is"+
								  ev.getContactType() );						    

						  // create an ACDR record for the connected agents with gmtoffset
						  // and its time of connection

						  if (ev.getContactType() == 0) 
						  {
								hrdmLog.debug("contactConferenced - Creating ACDR for 2nd agent for Join wheer C2 survives");
								//For each agent in List of agents create hashtable entry
								List connectedAgents = ev.getConnectedAgents();
								Iterator itr = connectedAgents.iterator();

								//getConferencingResource is used to get the real time conference resource
								int conferencingRsrcID = -1;
								if(ev.getConferencingResource() instanceof Resource)
								{
								    Resource conferencingRsrc = (Resource) ev.getConferencingResource();
								    //Get numeric ID
								    conferencingRsrcID = conferencingRsrc.getNumericID();
								}

								hrdmLog.debug("contactConferenced - Writing ACDR for the first agent");
								//Writing C1 Connection record to database
								consult_acdr.setEndDateTime(timestamp);
								writeACDRToDatabase(consult_acdr);
							
								//Remove record for the first agent.
								removeACDRFromTables(a_consult_key, consult_acdr, conferencingRsrcID);
								rsrcTable.remove(new Integer(conferencingRsrcID));
								while (itr.hasNext()) 
								{
									Object resource = itr.next();
									hrdmLog.debug("contactConferenced - resource " + resource);

									if (resource instanceof Resource) 
									{
										Resource rsrc = (Resource) resource;

										int rsrcID = getNumericID(rsrc.getID());
										ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);

										AgentConnectionDetailRecord acdr = null;
										
										List list = (LinkedList) rsrcTable.get(rsrcID);
																			
										// Only resources with no entry in the resource mapping get
										// a new connection record here.
										if(list == null)
										{
											int contactExtType = rsrc.getContactExtType(contactID);
											if (contactExtType == 1 || contactExtType == 3) 
											{
												acdr = new AgentConnectionDetailRecord(
												    sessionID, sessionSeqNr, nodeID, contactID,                                
												    rsrcID, profileID, contact.getICDContactIDStr());
                                                 
												acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
												//qIndex set to zero for normal case
												//Set qIndex to -1 for resource being conferenced
												if(rsrcID == conferencingRsrcID)                                                                               
												{                                                                                       
													acdr.getAgentConnectionDetailPK().setQIndex((short)-1);                                                                                                          
												}
												else
												{
													acdr.getAgentConnectionDetailPK().setQIndex((short)0);                                                                      
												}
												acdr.setGmtOffset((short) (offset / 60000));
        
												if (consult_ccdr == null) 
												{
													// No consultation
													acdr.setLastTalkTime(msGMC);
													acdr.setState(1);
												} 
												else 
												{
													if (consult_disposition == HANDLED) 
													{
														// consultation was answered by received
														acdr.setLastTalkTime(msGMC);
														acdr.setState(1);
													} 
													else 
													{
														// consultation was abandoned, re-ringing
														acdr.setStartRingTime(msGMC);
														acdr.setState(3);
													}
												}

												if (dlc != -1) 
												{
													acdr.setDialingListID(dlc);
													acdr.setCallResult((short) 20);
												}

												addACDRToTables(a_key, acdr, rsrcID);
                       
												//Maintain a mapping of rsrc and ACDR record
												addACDRtoRsrcTable(rsrcID, acdr);
                                  
												hrdmLog.debug("RSRC in table "+createRSRC++);
		                                  	
												//Update ccdr
												key = new CC_CRDRKey(contactID,sessionSeqNr);
												ob = ccdrTable.get(key); 
												ContactCallDetailRecord ccdr =null;
												if (ob != null && ob instanceof ContactCallDetailRecord) 
												{
													ccdr = (ContactCallDetailRecord) ob;

													//Call is connected so update connected rsrc id in CCDR to this rsrcID
													ccdr.setConnectedAgent(rsrcID);
													addCCDRtoRsrcTable(rsrcID, ccdr);

													//Add this ccdr to List from hash map
													addToListForRsrcID(ccdr,rsrcID);
												}                                        
											} 
										}
										else if (acdr != null)
										{
											hrdmLog.debug("contactConferenced - Setting qIndex of "+rsrc +" to "+newQIndex);
											acdr.getAgentConnectionDetailPK().setQIndex((short)newQIndex);
										}
									}
								} //end while
                            
						  } //end if control connection

					} //end if arbitrary join
				} //end else if for demand call to RP
			} //end check for origination of event to conferenceButton press
		}
		catch(Exception e)
		{
			hrdmLog.log("HRDM_EXCEPTION", new Object [] { "contactConferenced - throws exception ", e });		    
		}
	} //end method
}
