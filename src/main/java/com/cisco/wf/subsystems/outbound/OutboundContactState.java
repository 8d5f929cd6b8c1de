/*
 * Keeps the details of live outbound calls in a timed map and, when a call ends, decides whether
 * the customer abandoned it. Other components add, look up and remove entries by outbound contact
 * key. When contactTerminated runs, an IVR campaign call hung up from the remote side, or an agent
 * campaign call with an agent key, has its length compared against the campaign's customer-abandon
 * wait time. If the call counts as abandoned, an update message is posted to the contacts queue, a
 * response event is posted, and the call detail's result is changed. The entry is then removed.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.contact.Contact;
import com.cisco.crs.cluster.config.PropertiesConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.Properties;
import com.cisco.util.TimedEntriesMap;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.events.sip.OutboundSIPResponseEvent;
import com.cisco.wf.subsystems.outbound.msgs.OutboundSIPUpdateContactMsg;
import com.cisco.wf.subsystems.rmcm.AgentOutboundContactKey;
import com.cisco.wf.subsystems.rmcm.OutboundContactKey;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.SIPOutboundDialingListData;

/**
    Maintains the state of outbound calls.

	When a call is disconnected, this state is used to decide whether
	the customer abandoned the call.
*/

public final class OutboundContactState implements Mnemonics, LogLevels 
{
	/**
	 * Maps each outbound contact key to its call info. Each entry is given its own expiry time
	 * when it is put.
	 */
	private TimedEntriesMap<OutboundContactKey, OutboundContactInfo> outboundCallData;
	private static Log obLog                              = null;

    private static final String CAMPAIGN_FOR_CALL                = "CAMPAIGN_FOR_CALL";
    private static OutboundContactState instance                 = null;
    private MsgQ updateContactsMsgQ                              = null;
    /**
     * Stays 0 if the property is missing or cannot be parsed, so adjustCallTimeForAppFWDelay then
     * subtracts nothing.
     */
    private int timeout                                          = 0; //corresponding to com.cisco.contact.timeout in application.properties file, in seconds
    private RIMgr riMgr                                          = null;

	/**
	 * Reads its log and update queue from SubsystemOutbound, so the subsystem must be set up
	 * before the first call to instance().
	 */
	private OutboundContactState ()
	{
		this.outboundCallData = new TimedEntriesMap<OutboundContactKey, OutboundContactInfo>(5);
		obLog      = SubsystemOutbound.getLogObject();
		updateContactsMsgQ = SubsystemOutbound.instance().getUpdateContactsMsgQ();
		riMgr = RIMgr.instance();

		String TIMEOUT_PROP = "com.cisco.contact.timeout";
		PropertiesConfig appPropertyConfig = null;
		Properties appProp = null;
		if (obLog.isEnabled(DEBUG))
			obLog.debug(DEBUG, "OutboundContactState:calculateCallAbandonTime: Reading ["+TIMEOUT_PROP+"] property "); 

		try   
		{
			appPropertyConfig = PropertiesConfig.getPropertiesConfig ("application.properties" ) ; 
			appProp = appPropertyConfig.getProperties() ;
			// A missing property makes valueOf throw, which the catch below logs at debug level
			// only.
			timeout = Integer.valueOf(appProp.getProperty(TIMEOUT_PROP));
			// The property value is divided into seconds with integer division, so 4500 becomes 4.
			timeout = timeout / 1000;
		}
		catch(Exception e)
		{
			if (obLog.isEnabled(DEBUG))
				obLog.debug(DEBUG, "Exception while reading the ["+TIMEOUT_PROP+"] property ."  + e); 
		}
		
		if (obLog.isEnabled(DEBUG))
			obLog.debug(DEBUG, "OutboundContactState:calculateCallAbandonTime: timeout is "+timeout); 

	}

	/**
	 * Creates the single instance lazily under the class lock, so concurrent first callers share
	 * one object.
	 */
	public static synchronized OutboundContactState instance() 
	{
        if (null == instance) 
		{
            instance = new OutboundContactState();
        }
        return instance;
    }

	public void contactTerminated(OutboundContactKey outboundKey, Contact contact, boolean isRemote)	   
	{
        if (obLog.isEnabled(XDEBUG3))
			obLog.debug(XDEBUG3, "OutboundContactState: printing contactTerminated event - " + outboundKey); 

		// A null key is ignored and nothing is looked up or removed.
		if (null == outboundKey)
			return ;

        try 
		{
            OutboundContactInfo obContactInfo = outboundCallData.get(outboundKey);
            if (obContactInfo != null)
			{
                checkForCustomerAbandonedCallAndCleanup(outboundKey, contact, isRemote, obContactInfo);
            }
        }
		catch (Exception e)
		{
            obLog.debug("OutboundContactState: exception in contactTerminated - " + e.getMessage(), e);
        }
    }

	/**
	 * Only calls that match one of the two campaign rules are checked for abandonment. Any other
	 * terminated call simply has its entry dropped.
	 */
	private void checkForCustomerAbandonedCallAndCleanup(OutboundContactKey outboundKey, Contact contact, 
			boolean isRemote, OutboundContactInfo obContactInfo)
	{
        if (isRemoteDisconnectedIVRCampaignCall(isRemote, obContactInfo)
                || isDisconnectedAgentCampaignCall(outboundKey, obContactInfo)) 
		{
            calculateCallAbandonTime (obContactInfo, contact, outboundKey);
        }
		else 
		{
            outboundCallData.remove(outboundKey);
        }
    }

	/**
	 * For agent campaigns, which side disconnected is not considered; only the key type must be an
	 * agent key.
	 */
	private boolean isDisconnectedAgentCampaignCall(OutboundContactKey outboundKey, OutboundContactInfo obContactInfo)
	{
		// campaign type 1: agent campaign
		return (obContactInfo.getCampaignType() ==  1) && (outboundKey instanceof AgentOutboundContactKey);
    }

	/**
	 * For IVR campaigns, only a remote-side disconnect qualifies.
	 */
	private boolean isRemoteDisconnectedIVRCampaignCall(boolean isRemote, OutboundContactInfo obContactInfo)
	{
		// campaign type 0: IVR campaign
        return (obContactInfo.getCampaignType() == 0) && isRemote;
    }

	private void calculateCallAbandonTime(OutboundContactInfo obContactInfo, Contact contact, OutboundContactKey obContactKey)
	{
		// The campaign id comes from the contact session's context. If it is absent, the method
		// returns before the try, so the finally removal does not run and the entry stays until
		// its timer expires.
		Integer campaignId = (Integer)contact.getSession().getContext().get(CAMPAIGN_FOR_CALL);
		if (null == campaignId)
		{
			return;
		}

    	try 
		{
        		if (obLog.isEnabled(XDEBUG))
				obLog.debug(XDEBUG,"OutboundContactState: calculateCallAbandonTime  for campaignId, " + campaignId + ", phoneNumber "+obContactInfo.getPhoneNumber());

			long callstarttime = obContactInfo.getCallStartTime();
			int  dlcID    = obContactInfo.getDialingListConfig().getDialingListID(); 
			SIPCampaignRunningInfo campInfo = obContactInfo.getRunningCampaignInfo();
			// With no running campaign info there is no wait time to compare against. The finally
			// block still removes the entry.
			if (null == campInfo)
				return;

			if (obLog.isEnabled(XDEBUG))
				obLog.debug(XDEBUG, "Entering calculateCallAbandonTime for  " +
					" - campaign id: " + campaignId.intValue() + ", contact : " + contact + 
					", phone no is : " + obContactInfo.getPhoneNumber() +
					" dlcID: " + dlcID);

			long disconnectTime = System.currentTimeMillis();

			// set default
			long calltimeinseconds = 0;
			// The elapsed milliseconds are rounded to the nearest second, for example 12,600 ms
			// gives 13.
			calltimeinseconds = Math.round((disconnectTime - callstarttime) / 1000.0);

			// For non-agent keys the configured timeout is subtracted before the abandon test.
			calltimeinseconds = adjustCallTimeForAppFWDelay(obContactInfo, calltimeinseconds, obContactKey);

            		if (isCallCustomerAbandonedAndNotAnsweringMachine(obContactInfo, campInfo, calltimeinseconds))
			{
				if (obLog.isEnabled(DEBUG))
					obLog.debug(DEBUG,"OutboundContactState:calculateCallAbandonTime: setting this record to customer abandoned for phoneNumber: "+obContactInfo.getPhoneNumber());

				// mark this record as abandoned
				updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(obContactInfo.getDialingListConfig(), null,
						null, null, null,
						null, null, null,
						obContactInfo.getPhoneNumber(), 8, 18));

       				// The response event carries the same result code 18 that the update message
       				// and the call detail receive.
       				SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPResponseEvent(campaignId.intValue(), (byte) 18));

				// Change the call result in OutboundSIPCallDetail also
				SIPOutboundDialingListData dlData = riMgr.getOBContactInfoFromOutboundSIPCallDetail(obContactKey);
				// The call detail may not exist for this key, in which case only the queue update
				// and the event are sent.
				if (dlData != null)
					dlData.setCallResult((byte) 18);
			}
        }
		catch(Exception e)
		{ 
			if (obLog.isEnabled(DEBUG))
				obLog.debug(DEBUG, "OutboundContactState:calculateCallAbandonTime: exception  - " + e.getMessage(), e);
		}
        finally 
		{ 
			// The entry is removed whether marking succeeded, threw, or returned early for missing
			// campaign info.
			outboundCallData.remove(obContactKey);
        }
    }

	private boolean isCallCustomerAbandonedAndNotAnsweringMachine(OutboundContactInfo obContactInfo,SIPCampaignRunningInfo campInfo, long calltimeinseconds)
	{
            	// A call exactly equal to the wait time counts as abandoned: with a wait time of 3
            	// and a call time of 3, this returns true unless an answering machine was
            	// detected.
            	return !obContactInfo.isAnsweringMachine() && ( calltimeinseconds <= campInfo.getCustAbanwaitTime());
	}

	/**
	 * Returns the call time unchanged for agent keys. Otherwise it returns the call time minus the
	 * timeout, unless that would be negative.
	 */
	private long adjustCallTimeForAppFWDelay(OutboundContactInfo obContactInfo, long calltimeinseconds, OutboundContactKey obContactKey)
	{
		/*
		  * Here calltimeinseconds = time difference of calldisconnectTime - callStartTime.
		  * The "com.cisco.contact.timeout" value is deducted from it, unless that makes it negative.
		  */
		
             	//Not applicable for agent outbound contacts
		if (obContactKey instanceof AgentOutboundContactKey)
		{
			if (obLog.isEnabled(DEBUG))
				obLog.debug(DEBUG,"OutboundContactState:adjustCallTimeForAppFWDelay: AgentOutbound contact . Not adjusting calltime for appframeowrk delay. calltime (final) = "+calltimeinseconds+ " phoneNumber:"+obContactInfo.getPhoneNumber()); 
			return calltimeinseconds;
		}

		if (obLog.isEnabled(DEBUG))
			obLog.debug(DEBUG,"OutboundContactState:calculateCallAbandonTime: calltime (original) = "+calltimeinseconds+ " phoneNumber:"+obContactInfo.getPhoneNumber()); 

		// With a timeout of 4, a 10-second call becomes 6, while a 3-second call goes to -1 and is
		// restored to 3.
		calltimeinseconds = calltimeinseconds - timeout;
		if (calltimeinseconds < 0)
			calltimeinseconds = calltimeinseconds + timeout;

		if (obLog.isEnabled(DEBUG))
			obLog.debug(DEBUG,"OutboundContactState:adjustCallTimeForAppFWDelay: calltime (final) = "+calltimeinseconds+ " phoneNumber:"+obContactInfo.getPhoneNumber()); 

		return calltimeinseconds;
	}

    public void stop() 
	{
		// Empties and destroys the map. Calls made after stop() depend on how TimedEntriesMap
		// behaves once destroyed.
		this.outboundCallData.clearAndDestroy();
    }

	public void addToOutboundCallData(OutboundContactKey key, OutboundContactInfo obInfo, long timeToExpireInMillis)
	{
		SubsystemOutbound.instance().logMsg (XDEBUG,"OutboundContactState:addToOutboundCallData Adding Key = "+key +" Value : "+obInfo+"timeToExpire :"+timeToExpireInMillis);
		// The expiry is in milliseconds. Once it passes, the entry is dropped by the map, and
		// contactTerminated then finds nothing to check.
		this.outboundCallData.put(key, obInfo, timeToExpireInMillis );
	}

	public void removeFromOutboundCallData(OutboundContactKey key)
	{
		SubsystemOutbound.instance().logMsg (XDEBUG,"OutboundContactState:removeFromOutboundCallData Removing Key = "+key );
		this.outboundCallData.remove(key);
	}

	public OutboundContactInfo getOBContactInfoFromOutboundCallData(OutboundContactKey key)
	{
		SubsystemOutbound.instance().logMsg (XDEBUG,"OutboundContactState:getOBContactInfoFromOutboundCallData Getting Key = "+key );
		// Uses the two-argument get, unlike the plain get in contactTerminated.
		return this.outboundCallData.get (key, true);
	}

	public boolean containsOutboundContactKey(OutboundContactKey key)
	{
		boolean retVal = false;
		SubsystemOutbound.instance().logMsg (XDEBUG,"OutboundContactState:containsOutboundContactKey Getting Key = "+key );
		// Reports presence through the same lookup as getOBContactInfoFromOutboundCallData, so a
		// key mapped to a null value reads as absent.
		OutboundContactInfo obInfo = this.outboundCallData.get (key, true );
		if (obInfo != null)
		{
			retVal = true;
		}
		return retVal;
	}
}
