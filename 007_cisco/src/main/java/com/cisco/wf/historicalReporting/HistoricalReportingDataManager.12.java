package com.cisco.wf.historicalReporting;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.session.SessionContext;
import com.cisco.wf.subsystems.events.ContactDataChangedEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.ICDCallDataParameters;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class HistoricalReportingDataManager implements
		ContactListener, RsrcListener, RmonListener, OutboundListener, 
		LogLevels, LogRealTimeFailures,
		OutboundIVRListener, Mnemonics, DataStructureMonitor 
{

	// member variables.
	private static Log hrdmLog = null;
	
	/**
	 * Maps each CC_CRDRKey to its CR_CQDRBucket. Every key hashes to 1, so each lookup compares
	 * the key against every entry with equals.
	 */
	private Hashtable crdrTable = new Hashtable(); // key is CC_CRDRKey
	private Hashtable cqdrTable = new Hashtable(); // key is QueueKey
	
	private long removeCRDR = 0;
	
	/**
	 * Identifies one contact session as the pair (contact ID, session sequence number). It is used
	 * as the key of crdrTable.
	 */
	public class CC_CRDRKey
	{
		private short sessionSeqNr;
		private int contactID;	
		
		CC_CRDRKey( int cID, short sID )
		{
			contactID = cID;
			sessionSeqNr = sID;
		}
		public long getContactID()
		{
			return contactID;
		}
		public short getSessionSeqNr()
		{
			return sessionSeqNr;
		}
		public boolean equals( Object obj )
		{
			boolean returntype = false;
			CC_CRDRKey cc_crdrObj;
			
			if( obj instanceof CC_CRDRKey )
			{
				cc_crdrObj = (CC_CRDRKey) obj;
				
				// Two keys match only when both the contact ID and the session sequence number
				// agree.
				if( cc_crdrObj.getContactID() == contactID && cc_crdrObj.getSessionSeqNr() == sessionSeqNr ) 
					returntype = true;			
			}
			return returntype;
		}
		/**
		 * A constant hash keeps hashCode consistent with equals for any field values, but every
		 * key lands in the same hash slot.
		 */
		public int hashCode() {
			return 1;
  		}
	}

	/**
	 * Identifies a queue entry by target ID, target type and queue index. All three must match in
	 * equals.
	 */
	public class QueueKey
	{
		private int targetID;
		private byte targetType;
		private byte qIndex;

		QueueKey( int tID, byte tType, byte qIdx )
		{
			targetID = tID;
			targetType = tType;
			qIndex = qIdx;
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
		
		/**
		 * The queue index takes part in equals. Changing it on a key already stored in a table
		 * means later lookups with the old values no longer find that entry.
		 */
		public void setQIndex( byte index )
		{
			qIndex = index;
		}

		public boolean equals( Object obj )
		{
			boolean returntype = false;
			QueueKey queueObj;

			if( obj instanceof QueueKey )
			{
				queueObj = (QueueKey) obj;
				if( queueObj.getTargetID() == targetID && queueObj.getTargetType() == targetType &&
					queueObj.getQIndex() == qIndex ) returntype = true;
			}
			return returntype;
		}
		/**
		 * Constant hash, as in CC_CRDRKey, so a lookup relies only on equals.
		 */
		public int hashCode() {
			return 1;
		}
	}

	/**
	 * Per-session holder for the routing records and the queue records. Both start null and are
	 * set only through the setters.
	 */
	public class CR_CQDRBucket
	{
		private LinkedList crdrList = null;			// Members SHOULD be ContactRoutingDetailRecord's
		private Hashtable cqdrTable = null;			// key is QueueKey object...each item SHOULD be ContactQueueDetailRecord

		CR_CQDRBucket() {}

		public void setCRDRList( LinkedList crdrList )
		{
			this.crdrList = crdrList;
		}

		public void setCQDRTable( Hashtable cqdrTable )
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

	/* 
	 * This method sets the Application Name, ApplicationID and 
	 * ApplicationTaskID data members of the ccdr object
	 * from the Contact object
	 *
	 */
	private void setApplicationInfo( ContactCallDetailRecord ccdr, Contact contact )
	{		
		try
		{
			hrdmLog.debug("setApplicationInfo");

			/* Set the Application ID, name and Task ID */
			int appID = contact.getApplication().getCfg().getId();
			hrdmLog.debug("setApplicationInfo - appID= " + appID);
			long appTaskID = contact.getTask().getId();
			hrdmLog.debug("setApplicationInfo - appTaskID= " + appTaskID);
			String appName = contact.getApplication().getName();
			hrdmLog.debug("setApplicationInfo - appName= " + appName);

			// All three values are read before any setter runs. A failure in any read leaves none
			// of the fields set, and the failure is only logged at debug level.
			ccdr.setApplicationID(appID);
			ccdr.setApplicationName(appName);
			ccdr.setApplicationTaskID(appTaskID);
		}
		catch(Exception e)
		{
			hrdmLog.debug("setApplicationInfo - throws exception " + e);
		}
	}
		
	/* 
	 * This method sets the custom specified call (session context) variables
	 * from the Contact into the given ccdr object
	 */
	private void setCustomerSpecifiedVariables( ContactCallDetailRecord ccdr, Contact contact )
	{
		SessionContext context = contact.getSession().getContext();
		Object ob;
		String str;

		if( context != null )
		{
			// GET ALL THE SESSION CONTEXT VARS
			ob = context.get(new String("_ccdrVar1"));
			// String.valueOf turns a missing variable into the text "null". The check below
			// therefore also skips a variable whose actual value is "null" in any letter case.
			str = String.valueOf(ob);
			hrdmLog.debug("setCustomerSpecifiedVariables - _ccdrVar1:" + str);
			if( !str.equalsIgnoreCase("null") )
			{
				ccdr.setCustomVariable1(str);				
			}
			ob = context.get(new String("_ccdrVar2"));
			str = String.valueOf(ob);
			hrdmLog.debug("setCustomerSpecifiedVariables - _ccdrVar2:" + str);
			if( !str.equalsIgnoreCase("null") )
			{
				ccdr.setCustomVariable2(str);				
			}
			ob = context.get(new String("_ccdrVar3"));
			str = String.valueOf(ob);
			hrdmLog.debug("setCustomerSpecifiedVariables - _ccdrVar3:" + str);
			if( !str.equalsIgnoreCase("null") )
			{
				ccdr.setCustomVariable3(str);				
			}
			ob = context.get(new String("_ccdrVar4"));
			str = String.valueOf(ob);
			hrdmLog.debug("setCustomerSpecifiedVariables - _ccdrVar4:" + str);
			if( !str.equalsIgnoreCase("null") )
			{
				ccdr.setCustomVariable4(str);				
			}
			ob = context.get(new String("_ccdrVar5"));
			str = String.valueOf(ob);
			hrdmLog.debug("setCustomerSpecifiedVariables - _ccdrVar5:" + str);
			if( !str.equalsIgnoreCase("null") )
			{
				ccdr.setCustomVariable5(str);				
			}
		}
		else
			hrdmLog.debug("setCustomerSpecifiedVariables - context = null");		
	}

	/* 
	 * This method sets the custom specified call variables
	 * from the Contact into the given ccdr object
	 */
	private void setCallVariables( ContactCallDetailRecord ccdr, Contact contact )
	{
		CallDataContext dataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), contact.getImplId().toString());

		// Slots 4 through 13 fill custom variables 1 through 10. Slot 3 fills the caller-entered
		// digits and slot 14 the account number. A null slot leaves the existing field unchanged.
		String value = dataContext.getVariable(4);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar1:" + value);
			ccdr.setCustomVariable1(value);
		}
		value = dataContext.getVariable(5);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar2:" + value);
			ccdr.setCustomVariable2(value);
		}
		value = dataContext.getVariable(6);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar3:" + value);
			ccdr.setCustomVariable3(value);
		}
		value = dataContext.getVariable(7);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar4:" + value);
			ccdr.setCustomVariable4(value);
		}
		value = dataContext.getVariable(8);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar5:" + value);
			ccdr.setCustomVariable5(value);
		}
		value = dataContext.getVariable(9);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar6:" + value);
			ccdr.setCustomVariable6(value);
		}
		value = dataContext.getVariable(10);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar7:" + value);
			ccdr.setCustomVariable7(value);
		}
		value = dataContext.getVariable(11);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar8:" + value);
			ccdr.setCustomVariable8(value);
		}
		value = dataContext.getVariable(12);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar9:" + value);
			ccdr.setCustomVariable9(value);
		}
		value = dataContext.getVariable(13);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar10:" + value);
			ccdr.setCustomVariable10(value);
		}
		value = dataContext.getVariable(3);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _callerEnteredDigits:" + value);
			ccdr.setCallerEnteredDigits(value);
		}
		value = dataContext.getVariable(14);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _accountNumber:" + value);
			ccdr.setAccountNumber(value);
		}
	}

	/* 
	 * This method sets the custom specified call variables
	 * from the data changed event into the given ccdr object
	 */
	private void setCallVariables( ContactCallDetailRecord ccdr, ContactDataChangedEvent ev )
	{
		// Only non-null event fields overwrite the record, so a data-changed event can update some
		// variables and leave the rest as they were.
		String value = ev.getCallVar1();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar1:" + value);
			ccdr.setCustomVariable1(value);
		}
		value = ev.getCallVar2();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar2:" + value);
			ccdr.setCustomVariable2(value);
		}
		value = ev.getCallVar3();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar3:" + value);
			ccdr.setCustomVariable3(value);
		}
		value = ev.getCallVar4();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar4:" + value);
			ccdr.setCustomVariable4(value);
		}
		value = ev.getCallVar5();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar5:" + value);
			ccdr.setCustomVariable5(value);
		}
		value = ev.getCallVar6();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar6:" + value);
			ccdr.setCustomVariable6(value);
		}
		value = ev.getCallVar7();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar7:" + value);
			ccdr.setCustomVariable7(value);
		}
		value = ev.getCallVar8();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar8:" + value);
			ccdr.setCustomVariable8(value);
		}
		value = ev.getCallVar9();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar9:" + value);
			ccdr.setCustomVariable9(value);
		}
		value = ev.getCallVar10();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar10:" + value);
			ccdr.setCustomVariable10(value);
		}
		value = ev.getCED();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _callerEnteredDigits:" + value);
			ccdr.setCallerEnteredDigits(value);
		}
		value = ev.getAcctNum();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _accountNumber:" + value);
			ccdr.setAccountNumber(value);
		}
	}

	/* 
	 * This method sets the call wrapup data
	 * from the Contact's call data into the given acdr object
	 */
	private void setCallVariables( AgentConnectionDetailRecord acdr, Contact contact )
	{
		CallDataContext dataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), contact.getImplId().toString());

		// we really only want the WrapupData value.
		String value = dataContext.getVariable(15);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _wrapupData:" + value);
			acdr.setCallWrapupData(value);
		}
	}

	/* 
	 * This will set the Call Wrapup Data field of the ACDR from the string passed in
	 */
	private void setCallVariables( AgentConnectionDetailRecord acdr, String wrapupData )
	{
		// Both null and empty wrapup data leave the existing ACDR field unchanged.
		if( wrapupData != null )
		{
			if( !wrapupData.equalsIgnoreCase("") )
			{
				hrdmLog.debug("setCallVariables - _wrapupData:" + wrapupData);
				acdr.setCallWrapupData(wrapupData);
			}
		}
	}

	/* 
	 * This method sets the campaign ID data member of the ccdr object
	 * from the Contact object
	 *
	 */
	private void setCampaignID( ContactCallDetailRecord ccdr, Contact contact )
	{		
		hrdmLog.debug("setCampaignID being called ");


		CallDataContext dataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), contact.getImplId().toString());
		String value = dataContext.getExpVariable("BACampaignID");
		if( value != null )
		{
			hrdmLog.debug("setCampaignID " + value);
			// A value that is not a decimal integer makes parseInt throw NumberFormatException.
			// This method does not catch it.
			ccdr.setCampaignID(Integer.parseInt(value));
		}
		else
		{
			// A missing campaign ID is logged and the field is left unchanged.
			hrdmLog.log("HRDM_ERROR", new Object[]{"setCampaignID() - BACampaignID value is NULL"});
		}
	}

	/* 
	 * This method sets the DialingListID data member of the acdr object
	 * from the Contact object
	 *
	 */
	private void setDialingListID( AgentConnectionDetailRecord acdr, Contact contact )
	{		
		hrdmLog.debug("setDialingListID being called ");

		CallDataContext dataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), contact.getImplId().toString());
		String value = dataContext.getExpVariable("BADialedListID");
		if( value != null )
		{
			hrdmLog.debug("setDialingListID " + value);
			// As with the campaign ID, a non-numeric value throws NumberFormatException out of
			// this method.
			acdr.setDialingListID(Integer.parseInt(value));
		}
		else
		{
			hrdmLog.log("HRDM_ERROR", new Object[]{"setDialingListID() - BADialedListID value is NULL"});
		}
	}

	/* 
	 * This method figures out the ContactType that this contact should have.
	 *
	 *	@param originatorType is the RSrcID.Type of the originator
	 *	@param destinationType is the RsrcID.type of the destination
	 *
	 *	@return the contact type (1 = incoming, 2 = outgoing, 3 = internal or unknown)
	 *
	 */
	private byte findContactType( int originatorType, int destinationType )
	{
		// originatorType / destinationType
		// 0 = AGENT
		// 1 = DEVICE
		// other = unknown

		hrdmLog.debug("findContactType - origType= " + originatorType + "  destType= " + destinationType);
		
		// Codes 0 and 1 count as agent or device. Every other value counts as unknown.
		if( originatorType == 0 || originatorType == 1 )
		{
			hrdmLog.debug("findContactType - origType = agent or device");
			// origType is AGENT or DEVICE
			if( destinationType == 0 || destinationType == 1 )
			{	// destType is AGENT or DEVICE
				hrdmLog.debug("findContactType - destType = agent or device -> INTERNAL");
				return 3;
			}
			else
			{
				// destType is UNKNOWN
				hrdmLog.debug("findContactType - destType = unknown -> OUTGOING");
				return 2;
			}
		}
		else
		{	// unknown originatorType
			hrdmLog.debug("findContactType - origType = unknown");
			if( destinationType == 0 || destinationType == 1 )
			{
				hrdmLog.debug("findContactType - destType = agent or device -> INCOMING");
				return 1;
			}
		}

		// Neither side is an agent or device; this should never happen.
		hrdmLog.debug("findContactType - destType = unknown -> SHOULD NOT HAPPEN");
		// Both sides unknown falls back to 3, the same value used for internal.
		return 3;
	}

	/* 
	 * This method figures out the ContactType that this contact should have.
	 *
	 *	@param originatorType is the Rsrc.type of the originator
	 *	@param destinationType is the Rsrc.type of the destination
	 *
	 *	@return the contact type (1 = incoming, 2 = outgoing, 3 = internal or unknown)
	 *
	 */
	private byte findContactType( byte originatorType, byte destinationType )
	{
		// originatorType
		// 1 = AGENT
		// 2 = DEVICE
		// 3 = UNKNOWN
		// other = unknow...this should never happen
		// destinationType
		// 1 = AGENT
		// 2 = DEVICE
		// 3 = UNKNOWN
		// other = unknow...this should never happen

		int origType = 0;
		int destType = 0;

		// Converts the 1/2/3 codes to the 0/1/2 codes the int overload expects. Any other value
		// keeps 0 and is treated as an agent. For example, (3,1) becomes (2,0), which gives 1,
		// incoming. (1,3) becomes (0,2), which gives 2, outgoing.
		if( originatorType == 1 ) origType = 0;
		if( originatorType == 2 ) origType = 1;
		if( originatorType == 3 ) origType = 2;

		if( destinationType == 1 ) destType = 0;
		if( destinationType == 2 ) destType = 1;
		if( destinationType == 3 ) destType = 2;

		return( findContactType(origType, destType) );		
	}

	public ContactRoutingDetailRecord getLastCRDR( CC_CRDRKey crdrKey )
	{
		// The isEnabled check skips building the message string when XDEBUG logging is off.
		if( hrdmLog.isEnabled( XDEBUG ) )
			hrdmLog.debug(XDEBUG, "HRDM.getLastCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">)" );

		CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
		if( bucket != null )
		{
			LinkedList crdrList = bucket.getCRDRList();

			if( crdrList != null )
			{
				ContactRoutingDetailRecord crdr = null;
				try
				{
					// An empty list throws here instead of returning null. The catch turns that
					// into a logged null result.
					crdr = (ContactRoutingDetailRecord) crdrList.getLast();
				}
				catch( NoSuchElementException e )
				{
					hrdmLog.log( "HRDM_EXCEPTION", new Object[]{e} );
					return null;
				}
				return crdr;
			}
			else
			{
				if( hrdmLog.isEnabled( XDEBUG ) )
					hrdmLog.debug(XDEBUG, "HRDM.getLastCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning null because crdrList was null" );
				return null;
			}
		}
		else
		{
			if( hrdmLog.isEnabled( XDEBUG ) )
				hrdmLog.debug(XDEBUG, "HRDM.getLastCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning null because CR_CQDRBucket was null" );
			return null;
		}
	}

	public boolean removeCRDR( CC_CRDRKey crdrKey, ContactRoutingDetailRecord crdr )
	{
		if( hrdmLog.isEnabled( XDEBUG ) )
			hrdmLog.debug(XDEBUG, "HRDM.removeCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">)" );

		CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
		if( bucket != null )
		{
			LinkedList crdrList = bucket.getCRDRList();

			if( crdrList != null )
			{
				// Removes the first element equal to crdr. Returns false if none matches. The
				// bucket stays in crdrTable even when its list becomes empty.
				return crdrList.remove( crdr );
			}
			else
			{
				if( hrdmLog.isEnabled( XDEBUG ) )
					hrdmLog.debug(XDEBUG, "HRDM.removeCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning false because crdrList was null" );
				return false;
			}
		}
		else
		{
			if( hrdmLog.isEnabled( XDEBUG ) )
				hrdmLog.debug(XDEBUG, "HRDM.removeCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning false because CR_CQDRBucket was null" );
			return false;
		}
	}

	public byte addCRDR( CC_CRDRKey crdrKey, ContactRoutingDetailRecord crdr )
	{
		if (hrdmLog.isEnabled( XDEBUG ) )
			hrdmLog.debug(XDEBUG, "HRDM.addCRDR(<" +
				crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">, " +
				crdr.getStartDateTime() + ")" );

		byte qIndex;
		
		CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
		if( bucket != null )
		{
			LinkedList crdrList = bucket.getCRDRList();

			// A bucket can exist without a list. The first record added then starts the list at
			// index 1.
			if( crdrList == null )	// We must create the crdrList...it doesn't exist yet
			{
				crdrList = new LinkedList();
				qIndex = 1;		// This crdr is the first one, index = 1
				// Set the index of this CRDR
				crdr.getContactRoutingDetailPK().setQIndex((short)qIndex);
				crdrList.add(crdr);
				bucket.setCRDRList(crdrList);
				return qIndex;
			}

			// We already have a crdrList
			ContactRoutingDetailRecord lastCRDR = getLastCRDR( crdrKey );

			if( lastCRDR != null )
				qIndex = (byte) (lastCRDR.getContactRoutingDetailPK().getQIndex() + 1);
			else
				qIndex = 1;		// the list is empty

			// Set the index of this CRDR
			crdr.getContactRoutingDetailPK().setQIndex((short)qIndex);
			crdrList.add(crdr);
			bucket.setCRDRList(crdrList);
		}
		else
		{
			// Bucket does not exist...need to create it
			bucket = new CR_CQDRBucket();
			LinkedList crdrList = new LinkedList();
			qIndex = 1;		// This crdr is the first one, index = 1
			// Set the index of this CRDR
			crdr.getContactRoutingDetailPK().setQIndex((short)qIndex);
			crdrList.add(crdr);
			bucket.setCRDRList(crdrList);
			crdrTable.put(crdrKey, bucket);
		}
		return qIndex;
	}

	public ContactQueueDetailRecord getCQDR( CC_CRDRKey crdrKey, int targetID, byte targetType, byte qIndex )
	{
		if( hrdmLog.isEnabled( XDEBUG ) )
			hrdmLog.debug(XDEBUG, "HRDM.getCQDR(<" +
				crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + "," + 
				targetID + "," + targetType + "," + qIndex + ">)" );

		CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
		if( bucket != null )
		{
			Hashtable cqdrTable = bucket.getCQDRTable();

			if( cqdrTable != null )
			{
				// A fresh key built from the three values finds the stored record through
				// QueueKey.equals.
				QueueKey qKey = new QueueKey( targetID, targetType, qIndex );
				ContactQueueDetailRecord cqdr  = (ContactQueueDetailRecord) cqdrTable.get(qKey);
				return cqdr;
			}
			else
			{
				hrdmLog.debug("HRDM.getCQDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning null because the cqdrTable is null" );
				return null;
			}
		}
		else
		{
			hrdmLog.debug("HRDM.getCQDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning null because the CR_CQDRBucket is null" );
			return null;
		}
	}
}
