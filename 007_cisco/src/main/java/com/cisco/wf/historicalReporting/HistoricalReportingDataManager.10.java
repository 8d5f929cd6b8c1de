package com.cisco.wf.historicalReporting;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.persistence.entities.RemoteMonitoringDetailRecord;
import com.cisco.wf.subsystems.events.ContactBadCallEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactOriginatedEvent;
import com.cisco.wf.subsystems.events.ContactSessionChangedEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Historical Reporting Data Manager listens to contact events and keeps the detail records of the contacts up to date.
 * 
 */
public final class HistoricalReportingDataManager implements ContactListener, 
RsrcListener, RmonListener, OutboundListener, LogLevels, LogRealTimeFailures, OutboundIVRListener, 
Mnemonics, DataStructureMonitor{

	private static Log hrdmLog = null;
	private Hashtable ccdrTable = new Hashtable();
	private Hashtable crdrTable = new Hashtable();
	private Hashtable acdrTable = new Hashtable();
	private Hashtable rmonRecordTable = new Hashtable();

	/**
	 * Key for ccdrTable and crdrTable: contact ID plus session sequence number. The session ID is
	 * not part of the key.
	 */
	public class CC_CRDRKey {
		private short sessionSeqNr;
		private int contactID;

		CC_CRDRKey(int contactID, short sessionSeqNr) {
			this.contactID = contactID;
			this.sessionSeqNr = sessionSeqNr;
		}
		public long  getContactID(){
			return contactID;
		}
		public short getSessionSeqNr() {
			return sessionSeqNr;
		}

		public boolean equals(Object obj){
			boolean returntype=false;
			if(obj instanceof CC_CRDRKey ){
				CC_CRDRKey cc_crdrObj=(CC_CRDRKey)obj;
				if(cc_crdrObj.getContactID()==contactID
						&& cc_crdrObj.getSessionSeqNr()==sessionSeqNr){

					returntype=true;						
				}
			}
			return returntype;

		}
		/**
		 * A constant hash keeps equal keys in the same Hashtable bucket. A different hashCode may
		 * use only fields that equals compares.
		 */
		public int hashCode() { return 1; }
	}
	public class QueueKey{
		private int targetID;
		private byte targetType;
		private byte qIndex;

		QueueKey(int targetID,byte targetType,byte qIndex){
			this.targetID=targetID;
			this.targetType=targetType;
			this.qIndex=qIndex;
		}
		public int getTargetID() {
			return targetID;
		}
		public byte getTargetType(){
			return targetType;
		}
		public byte getQIndex() {
			return qIndex;
		}
		/**
		 * Changing qIndex on a key already stored in a table changes which lookups match it.
		 */
		public void setQIndex(byte index){
			qIndex=index;
		}

		public boolean equals(Object obj){
			boolean returntype=false;
			if(obj instanceof QueueKey ){
				QueueKey queueObj=(QueueKey)obj;
				if(queueObj.getTargetID()==targetID 
						&& queueObj.getTargetType()==targetType
						&& queueObj.getQIndex()==qIndex){

					returntype=true;						
				}
			}
			return returntype;

		}
		public int hashCode() { return 1; }
	}
	/**
	 * Key for acdrTable: contact ID, session sequence number and resource ID, so one contact
	 * session can hold one acdr per resource.
	 */
	public class ACDRKey{
		private short sessionSeqNr;
		private int  rsrcID;
		private int contactID;

		ACDRKey(int contactID, short sessionSeqNr, int rsrcID) {
			this.contactID = contactID;
			this.sessionSeqNr = sessionSeqNr;
			this.rsrcID = rsrcID;
		}
		public short getSessionSeqNr() {
			return sessionSeqNr;
		}
		public int getContactID(){
			return contactID;
		}
		public int getRsrcID() {
			return rsrcID;
		}

		public boolean equals(Object obj){
			if(obj instanceof ACDRKey ){
				ACDRKey acdrObj=(ACDRKey)obj;
				if(acdrObj.getContactID()==contactID
						&& acdrObj.getSessionSeqNr()==sessionSeqNr && acdrObj.getRsrcID()==rsrcID){

					return true;						
				}
			}
			return false;

		}

		public int hashCode() { return 1; }
	}
	/**
	 * Key for rmonRecordTable: start time and session ID, with no sequence number.
	 */
	public class RMONKey{
		private long startTime;
		private long sessionId;
		public RMONKey(long startTime,long sessionId){
			this.startTime=startTime;
			this.sessionId=sessionId;
		}
		public boolean equals(Object obj){
			if(obj instanceof RMONKey){
				RMONKey rmonkey=(RMONKey)obj;
				if(rmonkey.startTime==startTime && rmonkey.sessionId==sessionId)
					return true;
			}
			return false;
		}
		public long getStartTime(){
			return startTime;
		}
		public int hashCode() {
			return 1;
		}
	}

	/**
	 * Holds the crdr list and the cqdr table of one contact session. Both stay null until set.
	 */
	public class CR_CQDRBucket {

		private LinkedList crdrList=null;
		private Hashtable cqdrTable=null;
		CR_CQDRBucket () {
		}
		public void setCRDRList(LinkedList crdrList){
			this.crdrList=crdrList;
		}
		public void setCQDRTable(Hashtable cqdrTable){
			this.cqdrTable=cqdrTable;
		}
		public LinkedList getCRDRList(){
			return this.crdrList;
		}
		public Hashtable getCQDRTable(){
			return this.cqdrTable;
		}
	}
	/**
	 * Moves the stored records of a contact from the old session ID and sequence number
	 * to the new ones. Nothing is done when the session ID stays the same and the
	 * sequence number grows.
	 * @param event the session changed event
	 */	
	public synchronized void contactSessionChanged(ContactEvent event)  {

		ContactSessionChangedEvent ev = (ContactSessionChangedEvent) event;
		long newSessionID = ev.getNewSession().getId();
		long oldSessionID = ev.getOldSession().getId();

		// The cast keeps the low 16 bits, so a sequence number of 40000 becomes -25536.
		short oldSessionSeqNr = (short) ev.getOldSeqNum();
		short newSessionSeqNr = (short) ev.getNewSeqNum();
		int contactID = ev.getContact().getICDContactID();

		hrdmLog.debug("contactSessionChanged, contactID: " + contactID + " old session ID:" + oldSessionID
				+ " old Seq No:" + oldSessionSeqNr + " new Session ID:" + newSessionID 
				+ " new Seq No:" + newSessionSeqNr);

		// A sequence number that grows within the same session leaves every record in place. Any
		// other change, including a lower number or a new session ID, moves the records. The
		// comparison uses the short values after the cast.
		if ((newSessionID == oldSessionID) && (oldSessionSeqNr < newSessionSeqNr)) {
			hrdmLog.debug("Not processing contactSessionChanged because old and new sessionIDs are same and old seq number is less than new seq number");
			return;
		}

		boolean foundCCDR = false;
		CC_CRDRKey key = null;
		Object ob = null;
		int connAg[] =null;
		int presAg  = -1;

		// This key keeps the old sequence number even after the ccdr is moved below, so the crdr
		// lookup that follows still finds the routing records under their old key.
		key = new CC_CRDRKey(contactID,oldSessionSeqNr);
		ob = ccdrTable.get(key);
		if(ob!=null && ob instanceof ContactCallDetailRecord){
			foundCCDR = true;
			hrdmLog.debug("contactSessionChanged : We found the CCDR based on " +
					"contactID=" + contactID + " seqNum=" + oldSessionSeqNr);

			ContactCallDetailRecord ccdr = (ContactCallDetailRecord)ob;
			double existingSessionID=ccdr.getContactCallDetailPK().getSessionID();
			short existingSeqNum=ccdr.getContactCallDetailPK().getSessionSeqNum();
			// The record is changed only when its primary key still holds the old session ID and
			// sequence number.
			if(existingSessionID==oldSessionID && existingSeqNum==oldSessionSeqNr){
				hrdmLog.debug("contactSessionChanged : The ccdr found have matching session ID and seq No");
				if(oldSessionID!=newSessionID){
					hrdmLog.debug("contactSessionChanged : Setting the session ID for the ccdr, from: "+oldSessionID+" to: "+newSessionID);
					ccdr.getContactCallDetailPK().setSessionID(newSessionID);
				}
				/**
				 * Store the ccdr under the new sequence number key
				 */
				if(oldSessionSeqNr!= newSessionSeqNr){
					hrdmLog.debug("contactSessionChanged : Setting the seq no for the ccdr, from: " + oldSessionSeqNr +
							" to: " + newSessionSeqNr);

					ccdr.getContactCallDetailPK().setSessionSeqNum(newSessionSeqNr);
					hrdmLog.debug("contactSessionChanged : Updating ccdr table key, contactID:" + contactID +
							" oldSeqNum:" + oldSessionSeqNr + " newSeqNum:" + newSessionSeqNr);
					// The old entry is removed before the new key is stored, so only one entry for
					// this ccdr remains.
					ccdrTable.remove(key);
					ccdrTable.put(new CC_CRDRKey(contactID, newSessionSeqNr),ccdr);
				}
			}
			// The connected agents are read after the ccdr has been updated. They decide which
			// acdrs are moved below.
			connAg = ccdr.getConnectedAgents();

		}
		ob=getLastCRDR(key);
		if(ob!=null && ob instanceof ContactRoutingDetailRecord){
			hrdmLog.debug("contactSessionChanged : We found the CRDR for " +
					"contactID=" + contactID + " seqNum=" + oldSessionSeqNr);

			replaceCR_CQDRs(contactID,oldSessionID,oldSessionSeqNr,newSessionID,newSessionSeqNr);
			ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) ob;
			presAg = crdr.getPresentedRsrcID();
		}

		// Resources whose acdrs may have to be moved: connected agents and the presented resource
		Vector rsrcs =  new   Vector();
		if (connAg != null) {
			for (int i = 0; i<connAg.length;i++){
				rsrcs.addElement(new Integer(connAg[i]));
			}
		}
		// The presented resource is added only if it is not already among the connected agents, so
		// each acdr is moved at most once. When no crdr was found, -1 is still added and looked
		// up.
		if(! rsrcs.contains(new Integer(presAg)) ){
			rsrcs.addElement(new Integer(presAg));
		}

		for(int j=0;j<rsrcs.size();j++){
			int id=((Integer)rsrcs.elementAt(j)).intValue();
			ACDRKey a_key=new ACDRKey(contactID,oldSessionSeqNr,id);
			ob = acdrTable.get(a_key);
			if(ob!=null && ob instanceof AgentConnectionDetailRecord){
				AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
				double existingSessionID=acdr.getAgentConnectionDetailPK().getSessionID();
				short existingSeqNum=acdr.getAgentConnectionDetailPK().getSessionSeqNum();
				if(existingSessionID==oldSessionID && existingSeqNum==oldSessionSeqNr){
					hrdmLog.debug("The acdr found have matching session ID and seq No");
					if(oldSessionID!=newSessionID){
						hrdmLog.debug("contactSessionChanged : Setting the session ID for the acdr, from: "+oldSessionID+" to: "+newSessionID);
						acdr.getAgentConnectionDetailPK().setSessionID(newSessionID);
					}
					if(oldSessionSeqNr!=newSessionSeqNr){
						hrdmLog.debug("contactSessionChanged : Setting the seq no for the acdr, from: "+oldSessionSeqNr+" to: "+newSessionSeqNr);
						acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
						hrdmLog.debug("contactSessionChanged : Updating acdr table key, contactID:"+contactID+" oldSeqNum:"+oldSessionSeqNr+" newSeqNum:"+newSessionSeqNr);
						acdrTable.remove(a_key);
						acdrTable.put(new ACDRKey(contactID,newSessionSeqNr,id),acdr);
					}
				}
			}
		}

		// Rmon records are keyed by start time and session ID, not by sequence number. A new
		// sequence number only updates the record, while a new session ID also moves it to a new
		// key.
		Enumeration e=rmonRecordTable.keys();
		while(e.hasMoreElements()){
			RMONKey rmonKey=(RMONKey)e.nextElement();
			RemoteMonitoringDetailRecord rmonRec=(RemoteMonitoringDetailRecord)rmonRecordTable.get(rmonKey);
			double existingSessionID=rmonRec.getRemoteMonitoringDetailPK().getSessionId();
			short existingSeqNum=rmonRec.getSessionSeqNum();
			if(existingSessionID==oldSessionID && existingSeqNum==oldSessionSeqNr){
				hrdmLog.debug("The rmonrecord found have matching session ID and seq No");
				if(oldSessionSeqNr!=newSessionSeqNr){
					hrdmLog.debug("contactSessionChanged : Setting the seq no for the rmon record, from: "+oldSessionSeqNr+" to: "+newSessionSeqNr);
					rmonRec.setSessionSeqNum(newSessionSeqNr);
				}
				if(oldSessionID!=newSessionID){
					hrdmLog.debug("contactSessionChanged : Setting the session ID for the rmon record, from: "+oldSessionID+" to: "+newSessionID);
					rmonRec.getRemoteMonitoringDetailPK().setSessionId(newSessionID);
					hrdmLog.debug("contactSessionChanged : Updating rmon table key, contactID:"+contactID+" oldSessionID:"+oldSessionID+" newSessionID:"+newSessionID);
					rmonRecordTable.remove(rmonKey);
					rmonRecordTable.put(new RMONKey(rmonKey.getStartTime(),newSessionID), rmonRec);
				}
			}	
		}
	}
	/**
	 * The caller reaches this only after getLastCRDR found a crdr for the same old key. The crdr
	 * list and the cqdr table of that bucket are updated in place.
	 */
	private void replaceCR_CQDRs(int contactID,long oldSessionID,short oldSessionSeqNr,long newSessionID,short newSessionSeqNr){

		CC_CRDRKey key = new CC_CRDRKey(contactID,oldSessionSeqNr);
		LinkedList crdrList=((CR_CQDRBucket)crdrTable.get(key)).getCRDRList();
		boolean updateKey=false;
		if(crdrList!=null){
			ContactRoutingDetailRecord crdr = null;
			int size=crdrList.size();
			for (int i=0; i<size; i++){
				crdr = (ContactRoutingDetailRecord)crdrList.get(i);
				double existingSessionID=crdr.getContactRoutingDetailPK().getSessionID();
				short existingSeqNum=crdr.getContactRoutingDetailPK().getSessionSeqNum();
				if(existingSessionID==oldSessionID && existingSeqNum==oldSessionSeqNr){
					hrdmLog.debug("contactSessionChanged : The crdr found have matching session ID and seq No");
					if(oldSessionID!=newSessionID){
						hrdmLog.debug("contactSessionChanged : Setting the session ID for the crdr, from: "+oldSessionID+" to: "+newSessionID);
						crdr.getContactRoutingDetailPK().setSessionID(newSessionID);
					}
					if(oldSessionSeqNr!=newSessionSeqNr){
						hrdmLog.debug("contactSessionChanged : Setting the seq no for the crdr, from: "+oldSessionSeqNr+" to: "+newSessionSeqNr);
						crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
						updateKey=true;
					}
				}
			}
		}
		Hashtable cqdrTable=((CR_CQDRBucket)crdrTable.get(key)).getCQDRTable();
		// QueueKey holds no session data, so the cqdr entries keep their keys and only their
		// primary keys are changed.
		Enumeration queueKeys=cqdrTable.keys();
		while(queueKeys.hasMoreElements()){
			QueueKey qKey=(QueueKey)queueKeys.nextElement();
			ContactQueueDetailRecord cqdr=(ContactQueueDetailRecord)cqdrTable.get(qKey);
			double existingSessionID=cqdr.getContactQueueDetailPK().getSessionID();
			short existingSeqNum=cqdr.getContactQueueDetailPK().getSessionSeqNum();
			if(existingSessionID==oldSessionID && existingSeqNum==oldSessionSeqNr){
				hrdmLog.debug("contactSessionChanged : The cqdr found have matching session ID and seq No");
				if(oldSessionID!=newSessionID){
					hrdmLog.debug("contactSessionChanged : Setting the session ID for the cqdr, from: "+oldSessionID+" to: "+newSessionID);	
					cqdr.getContactQueueDetailPK().setSessionID(newSessionID);						
				}
				if(oldSessionSeqNr!=newSessionSeqNr){
					hrdmLog.debug("contactSessionChanged : Setting the seq no for the cqdr, from: "+oldSessionSeqNr+" to: "+newSessionSeqNr);
					cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
				}					
			}
		}
		// The bucket is moved only when a crdr's sequence number changed, because the key holds
		// contact ID and sequence number but no session ID. The cqdr table moves along inside the
		// bucket.
		if(updateKey){
			hrdmLog.debug("contactSessionChanged : Updating crdr table key, contact:"+contactID+" oldSeqNum: "+oldSessionSeqNr+" newSeqNum:"+newSessionSeqNr);
			CR_CQDRBucket bucket=(CR_CQDRBucket)crdrTable.get(key);
			crdrTable.remove(key);
			crdrTable.put(new CC_CRDRKey(contactID, newSessionSeqNr),bucket);
		}
	}

	/**
	 * Updates the called numbers of the ccdr of an originated contact.
	 */
	public synchronized void contactOriginated(ContactEvent event) {
		try {
			// Determine times
			Calendar calendar = new GregorianCalendar();
			int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
			long msGMC = event.getTime().getTime();
			Timestamp timestamp = new Timestamp(msGMC);

			/**
			 * Cast to a more specialized ContactEvent
			 */
			ContactOriginatedEvent ev=(ContactOriginatedEvent)event;
			com.cisco.contact.Contact contact= ev.getContact().getAppContact();
			int contactID = ev.getContact().getICDContactID();
			// A contact that is not a CallContact throws here, and the catch below logs the
			// exception.
			com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)contact;

			long sessionID= getSessionId(ev.getContact());
			short sessionSeqNr= (short)getSeqNum(ev.getContact());
			short nodeID= getNodeId(ev.getContact());

			if(hrdmLog.isEnabled(DEBUG))
				hrdmLog.debug("contactOriginated - contactID: " + contactID + ", sessionSeqNr: " + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID);

			ContactCallDetailRecord	ccdr = null;
			CC_CRDRKey key = new CC_CRDRKey(contactID,sessionSeqNr);
			Object ob=ccdrTable.get(key);
			if(ob!=null && ob instanceof ContactCallDetailRecord){
				ccdr=(ContactCallDetailRecord)ob;

				// Take the called number from the event for the originator and destination types below
				if(ccdr.getOriginatorType()== 1 && ((ev.getDestinationType()== 2) || (ev.getDestinationType()== 1))) {
					if(hrdmLog.isEnabled(DEBUG))
						hrdmLog.debug("contactOriginated - calledNumber is "+ev.getDestinationNumber());
					setCalledNumber(ccdr, ev.getDestinationNumber());
					if(hrdmLog.isEnabled(DEBUG))
						hrdmLog.debug("contactOriginated - Setting origCalledNr");
					String origCalledNr = callContact.getOriginalCalledNumber();
					// The original called number is set only while the ccdr still holds none and
					// the call supplies one, so a first value is never overwritten.
					if (ccdr.getOrigCalledNumber().equalsIgnoreCase("") && origCalledNr != null){
						hrdmLog.debug("valid origCalledNr="+origCalledNr);
						ccdr.setOrigCalledNumber(origCalledNr);	
					}
				}
			}
		} catch (Exception e) {
			hrdmLog.log ("HRDM_EXCEPTION", new Object[] {"contactOriginated - throws exception ", e});
		}
	}

	public synchronized void contactBadCall(ContactEvent event){
		try{
			ContactBadCallEvent ev = (ContactBadCallEvent)event;
			com.cisco.wf.subsystems.rmcm.Contact icdContact = ev.getContact();
			com.cisco.contact.Contact contact = icdContact.getAppContact();
			int contactID = icdContact.getICDContactID();
			short sessionSeqNr = (short)getSeqNum(icdContact);
			if (hrdmLog.isEnabled(DEBUG)) {
				long sessionID = getSessionId(icdContact);
				short nodeID = getNodeId(icdContact);
				hrdmLog.debug("contactBadCall - contactID: " + contactID + ", sessionSeqNr: " + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID);
			}
			CC_CRDRKey cc_crdrkey=new CC_CRDRKey(contactID, sessionSeqNr);
			// Only the ccdr stored under the current sequence number gets the bad call tag. When
			// none is found, the event is only logged.
			ContactCallDetailRecord ccdr=(ContactCallDetailRecord)ccdrTable.get(cc_crdrkey);
			if(ccdr != null){
				ccdr.setBadCallTag(ev.getTag());
				
				Object resource   = ev.getRsrc();
				// The resource name is used only in the log line, and it is empty when the
				// resource is null or not a String.
				String rsrcName = (resource!=null && resource instanceof String)? (String)resource : "";
				
				hrdmLog.debug("contactBadCall - " + rsrcName + " updated bad call tag in ccdr to '" + ev.getTag() + "'");
			}
			else{
				hrdmLog.debug("contactBadCall - couldn't not retrieve ccdr");
			}
			
		}
		catch (Exception e) {
			hrdmLog.log ("HRDM_EXCEPTION", new Object[] {"contactBadCall - throws exception ", e});
		}
	}

}
