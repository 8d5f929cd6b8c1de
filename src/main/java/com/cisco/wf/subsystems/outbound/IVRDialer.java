/*
 * Drives outbound IVR campaigns on top of the SIP dialer. It sizes each dialing iteration from
 * licensed and dedicated ports, and batches the chosen contacts into one gateway call request.
 * When call progress analysis reports a result, it counts the outcome, updates the dialing list
 * and transfers answered calls to the campaign's trigger DN. Per-campaign port limits are kept in
 * the cluster license under the key "CAMP_ID_KEY#" plus the campaign ID: starting a campaign sets
 * that count to the dedicated ports, and stopping it sets the count to 0. beginNewDialOutIteration
 * decides how many contacts to fetch, dialOutContacts places them, and the CPA handlers call
 * transferToIVR, which spends one port of the iteration per transfer.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignStartedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPContact;
import com.cisco.wf.subsystems.events.sip.OutboundSIPResponseEvent;
import com.cisco.wf.subsystems.outbound.msgs.OutboundPlaceGWCallsReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundSIPUpdateContactMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStartCampaignMsg;
import com.cisco.wf.subsystems.outbound.sip.CPAStatusCode;
import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.IVROutboundContactKey;
import com.cisco.wf.subsystems.rmcm.OutboundContactKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

public class IVRDialer extends SIPDialer {
	/**
	 * Created eagerly in the static initializer, so instance() returns the same object on every
	 * call and the private constructor runs once per class loading.
	 */
	private static final IVRDialer instance;

	static {
		instance = new IVRDialer();
	}

	private IVRDialer() {
                SubsystemOutbound.instance().logMsg(XDEBUG, "IVRDialer:IVRDialer()");
	}

	public static IVRDialer instance() {
		return instance;
	}

	/**
	 * Builds one GWCall per contact accepted by findValidContact, across all campaigns in the map,
	 * and sends them all in a single OutboundPlaceGWCallsReqMsg. Any exception is only logged, so
	 * the caller gets no signal that the batch was not posted.
	 */
	public void dialOutContacts(Map<Integer, List<OutboundContactInfo>> campaignMap) {
		try {
			List<OutboundContactInfo> contactsToCall = new ArrayList<OutboundContactInfo>(3);
			Set<Integer> campaignIDs = campaignMap.keySet();
			GWCall gwCall = null;
			//create a list of GWCall for this dialin iteration and make a single request to GW
			ArrayList<GWCall> gwCalls = new ArrayList<GWCall> (3);
			// Collects dialing list IDs separated by two spaces; it is read only by the debug line
			// after the post.
			StringBuilder dlcIDs = new StringBuilder();
			for (int campaignID : campaignIDs) {
				if (obLog.isEnabled(DEBUG))
					obLog.debug("IVRDialer:dialOutContacts() campaignID:" + campaignID);

				// Contacts of a campaign that has no running info are not dialed, and that
				// campaign's counters are left untouched.
				SIPCampaignRunningInfo ivrCampInfo = getSIPCampaignInfo(campaignID);
				if (ivrCampInfo == null) {
					if (obLog.isEnabled(DEBUG)) {
						obLog.debug("IVRDialer:dialOutContacts() - Campaign not in runningIVRCampaigns internal map.");
					}
                                continue;
				}
				List<OutboundContactInfo> infos = campaignMap.get(campaignID);
				int numContactsPerIteration = 0;

				for (OutboundContactInfo obContactInfo : infos) {

					if (obLog.isEnabled(DEBUG))
						obLog.debug("IVRDialer:dialOutContacts() - ObInfo:" + obContactInfo.toString());
					
					// Only contacts that pass this check are counted, mapped and dialed; rejected
					// ones are simply dropped from this iteration.
					boolean retValue = findValidContact(obContactInfo);

					if (retValue) {
						contactsToCall.add(obContactInfo);
						numContactsPerIteration++;
						//create an instance of GWCall with actual data
						String campCallingNum = ivrCampInfo.getCampaignCallingNum();
						gwCall = new GWCall(campCallingNum, obContactInfo.getPhoneNumber(),
								obContactInfo.getDialingListConfig().getDialingListID(), -1, DialerType.IVR_DIALER);
                                          // Attaching the running info lets transferToIVR and the
                                          // counter updates reach the campaign from the contact
                                          // alone.
                                          obContactInfo.setRunningCampaignInfo(ivrCampInfo);
						// Stored so the contact can be found again from its GWCall after the batch
						// request is posted.
						gwCallToOBContactInfo.put(gwCall, obContactInfo);
						gwCalls.add(gwCall);
						dlcIDs.append(obContactInfo.getDialingListConfig().getDialingListID()).append("  ");
						
						int custRNATimeout = ivrCampInfo.getRingNoAnswerTime();
						// A zero or negative ring-no-answer time falls back to 15 seconds, and the
						// value is then converted to milliseconds. For example, 0 becomes 15000
						// and 30 becomes 30000.
						if (custRNATimeout <= 0) {
							if (obLog.isEnabled(DEBUG))
								obLog.debug("IVRDialer:dialOutContacts(): since customerRNATimeout = " + custRNATimeout + ", "
										+ "setting its value to 15 ");
							custRNATimeout = 15;
						}

						custRNATimeout = custRNATimeout * 1000;
						gwCall.setCustRNATimeout(custRNATimeout);
					}
				}

				//update the running campaign info for numContactsDialledPerIteration
				ivrCampInfo.incrementNumContactsDialedInCurrentIteration(numContactsPerIteration);
				// Both counters grow by the number of contacts accepted for this campaign only.
				// numContactsTried later feeds the pending-call estimate in
				// beginNewDialOutIteration.
				ivrCampInfo.incrementNumContactsTried(numContactsPerIteration);
			}

			//post all gateway calls of this iteration to dialerMsgQ in a single message
			if (obLog.isEnabled(DEBUG))
				obLog.debug("IVRDialer:dialOutContacts() - Dialing out " + contactsToCall.size() + " contacts for campaignIDs:"
						+ campaignIDs);

			// Posted even when gwCalls is empty, as happens when every campaign was skipped or
			// every contact rejected.
			dialerMsgQ.post(new OutboundPlaceGWCallsReqMsg(gwCalls));
			if(obLog.isEnabled(DEBUG))
				obLog.debug("IVRDialer:dialOutContacts(): posted OutboundPlaceGWCallsReqMsg for dlcIDs: "+dlcIDs.toString());				
		} catch (Exception e) {
			obLog.log("CAUGHT_EXCEPTION", new Object[] { "IVRDialer:dialOutContacts() - throws exception ", e });
		}
	}

    /**
     * Sets the license count for the campaign key to the given port total. A missing license or a
     * negative count leaves the license unchanged. 0 is accepted, which is how ports are released.
     */
    protected void updateLicenseCount(int campaignID, int ports) {
		if (obLog.isEnabled(DEBUG)) {
			obLog.debug("SIPDialer:updateLicenseCount() campaignID:" + campaignID + ", ports:" + ports);
		}
		License lic = Cluster.getCluster().getLicense();
		if ((null != lic) && (ports >= 0)) {
			// For campaign 42 the key is "CAMP_ID_KEY#42", the same form built in
			// getAvailablePortsForCampaign and updateConfigInfoForRunningCampaign.
			String campaignKey = "CAMP_ID_KEY#" + campaignID;
			lic.configureLicenseCountForCampaign(campaignKey, ports);
		}
    }
    
    @Override
    protected void removeFromDataStructuresWhileCampaignStop(int campaignID)
    {
    	// Runs before the superclass cleanup, so the campaign's license count is set to 0 as part
    	// of stopping it.
    	updateLicenseCount(campaignID, 0);//release the licensed ports of this campaign
    	super.removeFromDataStructuresWhileCampaignStop(campaignID);
    }
	
    /**
     * Spends one port of the current iteration to transfer an analysed call to the campaign's
     * trigger DN. With no port left, the call is recorded as a non-live outcome and disconnected
     * instead. A null contact is only logged, and a contact without running campaign info leads to
     * no action.
     */
    protected void transferToIVR(GWCall gwCall, OutboundContactInfo obContactInfo, String callID) {

        if (obContactInfo!=null) {
            if (obLog.isEnabled(XDEBUG)) {
		obLog.debug(XDEBUG, "IVRDialer:transferToIVR() for gwCall: " + gwCall);
            }
            int campaignID = obContactInfo.getDialingListConfig().getCampaignID();
            DialingListConfig dlcConfig = obContactInfo.getDialingListConfig();
            int dlcID = dlcConfig.getDialingListID();
            String phoneNumber = obContactInfo.getPhoneNumber();
            CPAStatusCode cpaStatusCode = gwCall.getCPAStatusCode();
            int availablePorts = 0;

            SIPCampaignRunningInfo ivrCampInfo = obContactInfo.getRunningCampaignInfo();

            if (ivrCampInfo != null) {
		// The per-iteration count is lowered to the license permits when those are fewer; for
		// example, 4 per iteration with 2 permits gives 2. The count is not raised in this block.
		availablePorts = ivrCampInfo.getNumAvailablePortsPerIteration();
		if (obLog.isEnabled(DEBUG)) {
                    obLog.debug(DEBUG, "IVRDialer:transferToIVR(): availablePorts = " + availablePorts);
                }
                //Get number of ports for IVR campaigns from License table.
                int actualAvailablePort = getAvailablePortsForCampaign(campaignID, ivrCampInfo);
                //choose the lesser number of ports for  an iteration, between licensesAPI and availablePorts per iteration
                if (actualAvailablePort < availablePorts) {
			ivrCampInfo.setNumAvailablePortsPerIteration(actualAvailablePort);
			availablePorts = actualAvailablePort;
                    if (obLog.isEnabled(DEBUG)) {
                        obLog.debug(DEBUG, "IVRDialer:transferToIVR(): setCallsPerIteration = " + actualAvailablePort);
                    }
                }

		try {
                    // With at least one port, one is taken before the transfer; for example, 2
                    // becomes 1, and the next transfer in this iteration sees the lower number.
                    if(availablePorts >= 1) {
                        ivrCampInfo.decrementNumAvailablePortsPerIteration(1);

			// Answering machine calls that reach the transfer post a response event with code 3,
			// the answering machine result named in this file's handler comments.
			if(isAnsweringMachineCall(cpaStatusCode)) {
	                        SubsystemOutbound.getEventQueue().postEvent(
	                        		new OutboundSIPResponseEvent(campaignID, (byte) 3));
			}
	        byte callResult = getCallResultFromCPAStatusCodeForTransferToIVR(cpaStatusCode);
            // The key comes from the campaign ID and phone number, via createKeyForOutboundData.
            OutboundContactKey obKey = createKeyForOutboundData(obContactInfo);

	                // The transfer flag is set only after sendTransferReqToGateway returns; if
	                // that call throws, the catch block below handles the contact instead.
	                sendTransferReqToGateway(gwCall, ivrCampInfo.getTriggerDN(),
	                                                   obContactInfo, callResult, obKey);
                    //Set the TransferToCUCM flag for this gwCall.
                    gwCall.setTransferToCUCM(GWCall.TRANSFER_TO_CUCM_TYPE.TRANSFER_TO_IVR);
                    } else {
                        processwhenNoIVRPortsAreAvailiable(gwCall, obContactInfo,
                                                           callID, campaignID, dlcID,
                                                           phoneNumber, cpaStatusCode, ivrCampInfo);
                    }

                } catch (Exception e) {
                    //log a debug statement: caught an exception - e
                    if(obLog.isEnabled(XDEBUG)) {
                        obLog.debug(XDEBUG, "IVRDialer:transferToIVR(): caught an exception - " + e);
                    }

                    // Any failure during the transfer first marks the contact for retry and then
                    // disconnects the gateway call.
                    updateDataStructuresAndMarkContactsForRetry(obContactInfo, callID, campaignID, dlcID, phoneNumber, gwCall);
                    postCallDisconnectEventAndCleanUp (gwCall);
                }
            }

        } else {
            obLog.log("GWCALL_NOT_FOUND", new Object[] { gwCall });
        }
    }

    /*This method is called when the transfer request was about to made
     * but there were not ports available .
     */
    private void processwhenNoIVRPortsAreAvailiable(GWCall gwCall, OutboundContactInfo obContactInfo,
                                                    String callID, int campaignID, int dlcID,
                                                    String phoneNumber, CPAStatusCode cpaStatusCode,
                                                    SIPCampaignRunningInfo ivrCampInfo) {

        // Counts the call as non-live voice, then takes one of two paths. An answering machine
        // call is reported to IEF with result 3. Any other call updates campaign statistics and
        // gives the dialing list status 8 and result 16 before the IEF event. Both paths end by
        // disconnecting the call.
        if (obLog.isEnabled(DEBUG)) {
            obLog.debug(DEBUG, "IVRDialer:processwhenNoIVRPortsAreAvailiable(): no port available to transfer this call: "
                                   + gwCall.toString());
        }

        ivrCampInfo.incrementNonLiveVoiceCalls(1, dlcID);
        if(isAnsweringMachineCall(cpaStatusCode)) {
        //Post an event to IEF for statistics update
            postIEFEvent(campaignID, dlcID, callID, phoneNumber, (byte) 3);
        } else
        {
        //update campaign statistics
        updateCampaignStatisticsAndHalfHourData(obContactInfo, false);
        //update dialinglist and Post event to IEF for statistics update
        updateDialingListAndPostIEFEvent (obContactInfo, callID, campaignID, dlcID,
                                                  phoneNumber, 8,
                                                  16);
        }
        // The disconnect is shared by both branches, so the gateway call is released even though
        // no transfer took place.
        postCallDisconnectEventAndCleanUp (gwCall);
    }

    /**
     * Returns how many contacts to fetch for the next iteration: license ports, capped at the
     * dedicated ports, minus calls still awaiting an outcome, times the current lines per port.
     * Example: 10 permits and 6 dedicated ports give 6. With 20 tried, 8 live and 9 non-live, 3
     * calls are pending, leaving 3 ports. At 1.5 lines per port the result is (int) 4.5 = 4. An
     * unknown campaign gives 0.
     */
    @Override
	public int beginNewDialOutIteration(int campaignID) {

    	int numContacts = 0;

		//get the SIPCampaignInfo
	        SIPCampaignRunningInfo ivrCampInfo = getSIPCampaignInfo(campaignID);
                if (ivrCampInfo == null) {
                    SubsystemOutbound.instance().logMsg(DEBUG,
                                                   "IVRDialer:beginNewDialOutIteration " +
                                                   " No IVR campaign at this time. for campaignID :" + campaignID );
                    return numContacts;
                }

    	int availablePorts = getAvailablePortsForCampaign(campaignID, ivrCampInfo);
    	// The stored per-iteration count is the license value before the dedicated-port cap and
    	// the pending-call reduction; transferToIVR spends ports from it.
    	ivrCampInfo.setNumAvailablePortsPerIteration(availablePorts);
        if (obLog.isEnabled(DEBUG)) {
            obLog.debug("IVRDialer:beginNewDialOutIteration - setNumAvailablePortsPerIteration = "+availablePorts+" for campaignID:"+campaignID);
        }
		int dedicatedPorts = ivrCampInfo.getDedicatedPorts();
		if(availablePorts > dedicatedPorts) {
			if (obLog.isEnabled(DEBUG)) {
			    obLog.debug("IVRDialer:beginNewDialOutIteration - availablePorts is greater than dedicatedPorts. AvailablePorts = "+availablePorts+",DedicatedPorts = "+dedicatedPorts);
			}
			availablePorts = dedicatedPorts;
		}

		float linesPerPort = getCurrentLinesPerResource(ivrCampInfo);
		// Stored on the campaign info as well as used below for this iteration's contact count.
		ivrCampInfo.setPredictiveLPP(linesPerPort);

		int liveVoiceCalls = ivrCampInfo.getLiveVoiceCalls();
		int nonVoiceCalls = ivrCampInfo.getNonLiveVoiceCalls();
		int numContactsTried = ivrCampInfo.getNumContactsTried();
		//calls tried whose outcome (live voice or non-live voice) is still pending
		int expectedCalls = numContactsTried - (liveVoiceCalls + nonVoiceCalls);

		if (obLog.isEnabled(DEBUG)) {
		    obLog.debug("IVRDialer:beginNewDialOutIteration campaignID: " + campaignID + " numContactsTried="+numContactsTried+",liveVoiceCalls="+liveVoiceCalls+",nonVoiceCalls="+nonVoiceCalls+",availablePorts="+availablePorts+" expectedCalls="+expectedCalls);
		}
    	// Pending calls are subtracted from the ports. The ports become 0 when pending calls reach
    	// or exceed them: 5 ports with 7 pending gives 0, and 5 with 2 pending gives 3. A pending
    	// count of zero or less leaves the ports unchanged.
    	if(expectedCalls > 0) {
    		if(expectedCalls >= availablePorts) {
    			availablePorts = 0;
    		} else {
    			availablePorts = availablePorts - expectedCalls;
    		}
	    	if (obLog.isEnabled(DEBUG)) {
		        obLog.debug("IVRDialer:beginNewDialOutIteration campaignID: "+campaignID+" expectedCalls = "+expectedCalls + " availablePorts = "+availablePorts);
		}
    	}
    		// The cast truncates toward zero, so a product below 1, such as 0.8, fetches no
    		// contacts.
    		numContacts = (int) (availablePorts * linesPerPort);
    		
    	return numContacts;
	}
    
    /**
     * Returns the license permits currently available for the campaign key, or 0 when ivrCampInfo
     * is null. If the dedicated ports exceed the licensed count, that count is raised to the
     * dedicated ports before permits are read. For example, 5 dedicated and 3 licensed set the
     * count to 5.
     */
    public int  getAvailablePortsForCampaign(int campaignID, SIPCampaignRunningInfo ivrCampInfo) {
		int availablePorts = 0;
    	if (ivrCampInfo != null) {
	    	int  dedicatedPorts = ivrCampInfo.getDedicatedPorts();
                int licensedPorts =  Cluster.getCluster().getLicense().get("CAMP_ID_KEY#" + campaignID);
	    	if (obLog.isEnabled(XDEBUG)) {
	    		obLog.debug(XDEBUG,"IVRDialer:getAvailablePortsForCampaign() - number of ports dedicated for campaignID " + campaignID + " is " + dedicatedPorts);
                    obLog.debug(XDEBUG,"IVRDialer:getAvailablePortsForCampaign() - number of ports configured in license table for campaignID " + campaignID + " is " + licensedPorts);
	    	}
                   
	    	// This only ever raises the count; a licensed count at or above the dedicated ports is
	    	// left as it is.
	    	if(dedicatedPorts > licensedPorts) {
                    //IVR Uses CAMP_ID_KEY# for campaignKey
	 	       Cluster.getCluster().getLicense().configureLicenseCountForCampaign("CAMP_ID_KEY#" + campaignID, dedicatedPorts);
	    	}

                int licensePermits = Cluster.getCluster().getLicense().getAvailablePermits("CAMP_ID_KEY#" + campaignID);

	    	// The value returned is the permits figure, not the dedicated or licensed count.
	    	availablePorts = licensePermits;
    	}
   	if (obLog.isEnabled(XDEBUG)) {
    		obLog.debug(XDEBUG,"IVRDialer:getAvailablePortsForCampaign() - number of available ports returned from licensing API for campaignID " + campaignID + " is " + availablePorts);
    	}
    	return availablePorts;
    }
    
    /**
     * Starts an IVR campaign once its config is found. It sets the license count to the dedicated
     * ports and registers the campaign. It then builds and stores the running info, starts the
     * half-hour report timer and the contact requestor, and posts a started event. Synchronized,
     * so two calls on this instance cannot overlap.
     */
    @Override
	public synchronized void processOutboundStartCampaignMsg(OutboundStartCampaignMsg msg) {
	TimerTask reportTask = null;
            // Records whether the license count was set, so the rollback undoes the CampaignConfig
            // and license changes only when they may have been made.
            boolean licenceUpdated = false;
	int campaignID = msg.getCampaignID();
        String triggerDN = msg.getTrigger();

		SubsystemOutbound.instance().logMsg(DEBUG,
				"IVRDialer:prepareForProcessingOutboundStartCampaignMsg(): campaignID:"
						+ campaignID + ", trigger:" + triggerDN);

		try {
			CampaignConfig campaignConfig = CampaignConfig.getCampaign(campaignID);
			
			if (campaignConfig == null ) {
				SubsystemOutbound.instance().logMsg(DEBUG,
						"IVRDialer:prepareForProcessingOutboundStartCampaignMsg(): campaign not getting started as config is null for campaignID:"
								+ campaignID + ", trigger:" + triggerDN);
				
				// Returning here leaves the license, CampaignConfig and runningCampaigns
				// untouched, so nothing needs to be rolled back.
				return;
			} 		 

                                updateLicenseCount(campaignID, campaignConfig.getDedicatedPorts());
                                licenceUpdated = true;
			
			    CampaignConfig.addCampaign(campaignID);

					// create an instance of SIPDialer's running campaign info
					SIPCampaignRunningInfo campInfo = new SIPCampaignRunningInfo(campaignID, triggerDN, DialerType.IVR_DIALER);

					// 1. update config info for this running campaign
					populateCampaignRunningInfo(campaignConfig, campInfo
							.getCampaignID(), campInfo);

					// Registered before the report timer and contact requestor start, so a failure
					// in either still leaves an entry for the rollback to remove.
					runningCampaigns.put(campInfo.getCampaignID(), campInfo);			
					// 2. initiate  report timer task to update the half-hour
					// trunk utilization data.
					reportTask = initiateHalfHourReportData(
							campaignConfig, campaignID, campInfo
									.getCurrentLPP());

					// 3. invoke the contact requestor to start fetching
					// outbound contacts.
					checkAndStartContactRequestor();
					  SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPCampaignStartedEvent(msg.getCampaignID()));
		} catch (Exception exp) {
			// The rollback undoes each step that may have run: the active campaign entry, the
			// report timer and the running info. Once the license was set, it also removes the
			// CampaignConfig entry and sets the license count back to 0.
			obLog.log("CAUGHT_EXCEPTION", new Object[] {
					"SIPDialer:prepareForProcessingOutboundStartCampaignMsg(): throws exception ",
					exp });
			// roll back or clean up
			CampaignMgr campMgr = CampaignMgr.instance();
			int campid = msg.getCampaignID();

			if (campMgr.isActiveCampaign(campid)) {
				campMgr.removeFromActiveCampaigns(campid);
			}

			if (reportTask != null) {
				reportTask.cancel();
			}
                        runningCampaigns.remove(campid);//If the new campaign was started, it would have been added in the above method. Hence remove it.
                         if (licenceUpdated) {
                            CampaignConfig.removeCampaign(campid);
                            updateLicenseCount(campid, 0);  
                        }                              
		}
	}
    
        /*
     * Updates the running campaign info with the IVR specific
     * configuration (trigger and dedicated ports) read from campaignConfig.
     */
    @Override
    public void updateConfigInfoForRunningCampaign(CampaignConfig campaignConfig, SIPCampaignRunningInfo sipCampInfo) {
        // Reapplies the IVR-specific settings after the superclass update: trigger DN, dedicated
        // ports and the license count. The license step uses the same null and negative checks as
        // updateLicenseCount.
        super.updateConfigInfoForRunningCampaign(campaignConfig, sipCampInfo);
        int campaignID = sipCampInfo.getCampaignID();
        sipCampInfo.setTriggerDN(campaignConfig.getApplicationTrigger());
        int ports = campaignConfig.getDedicatedPorts();
        sipCampInfo.setDedicatedPorts(ports);
        License lic = Cluster.getCluster().getLicense();
        if ((null != lic) && (ports >= 0)) { 
            lic.configureLicenseCountForCampaign("CAMP_ID_KEY#"+campaignID, ports);
        }
    }

	@Override
	protected void populateCampaignRunningInfo(CampaignConfig campaignConfig,
			int campaignID, SIPCampaignRunningInfo campInfo) {

		// Adds the trigger DN and dedicated ports, which beginNewDialOutIteration,
		// getAvailablePortsForCampaign and transferToIVR read from the running info.
		super.populateCampaignRunningInfo(campaignConfig, campaignID, campInfo);
		campInfo.setTriggerDN(campaignConfig.getApplicationTrigger());
		campInfo.setDedicatedPorts(campaignConfig.getDedicatedPorts());		
	}
        
        /*
         * IVR campaigns transfer the answering machine call to IVR only
         * when that treatment is selected in the campaign configuration.
         */
    @Override
    protected void handleAnsMachineTerminationToneCPAResultEvent(GWCall gwCall, OutboundContactInfo obContactInfo,
            int dlcID, String callID, int campaignID, SIPCampaignRunningInfo ivrCampInfo) {
        // Stops the termination-tone thread first. After that, only a treatment value of 0, which
        // the log text calls transfer to IVR, closes the contact as an answering machine and
        // transfers the call. Any other treatment leaves the call untouched by this override.
        if (obLog.isEnabled(DEBUG))
            obLog.debug("IVRDialer:handleAnsMachineTerminationTone: Answering Machine Termination Tone detected for dlcID: " + dlcID);

        interruptAsmTermToneThread(gwCall);

        byte ansMachToneTreatment = ivrCampInfo.getAnsweringMcTreatment();
        if (ansMachToneTreatment == 0)
            {
                if (obLog.isEnabled(DEBUG))
                    obLog.debug("IVRDialer:handleAnsMachineTerminationTone: Transfer to IVR is selected in campaign configuration" );

                //update the dialinglist with:
                    // callstatus = Closed (3) and callresult = Answering Machine (3)
                    if (obLog.isEnabled(DEBUG))
                        obLog.debug("IVRDialer:handleAnsMachineTerminationTone: Posting  OutboundSIPUpdateContactMsg with callstatus = 3(Closed), callresult = 3(Answering Machine) for dlcID: " + dlcID);

                    // A null contact skips the dialing-list update, but transferToIVR is still
                    // called and logs the missing contact.
                    if(obContactInfo != null) {
                    	updateContactsMsgQ.post(
                    			new OutboundSIPUpdateContactMsg(obContactInfo.getDialingListConfig(), null, null, null,
                                                                    null, null, null, null, obContactInfo.getPhoneNumber(),
                                                                    3,
                                                                    3));
                    }

            // Called after the dialing-list update is posted. transferToIVR then posts its own
            // answering machine response event, because the CPA status is an answering machine
            // result.
            transferToIVR(gwCall, obContactInfo, callID);
        }
    }

    /*
     * Again overriding since the case of handling live human speech is different
     * for the IVR campaign
     */
    @Override
    protected void handleLiveSpeachCPAResultEvent(GWCall gwCall, OutboundContactInfo obContactInfo,
            int dlcID, String callID, int campaignID, String phoneNumber) {
        if (obLog.isEnabled(DEBUG))
            obLog.debug("IVRDialer:handleLiveSpeachEvent: Live Human Speech detected");

            // update the dialinglist with callstatus = Closed(3),
            // callresult = LiveHumanSpeech(1)
            if (obLog.isEnabled(DEBUG))
                obLog.debug("IVRDialer:handleLiveSpeachEvent: Posting  OutboundSIPUpdateContactMsg with callstatus = 3(Closed), callresult = 1(LiveHumanSpeech) for dlcID: " + dlcID);
            if(obContactInfo != null) {
           updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(obContactInfo
                   .getDialingListConfig(), null, null, null, null,
                   null, null, null, phoneNumber, 3,
                   1));
            }
                // The response event with code 1 is posted even when the contact is null, and
                // before the transfer starts.
                SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPResponseEvent(campaignID, (byte) 1));

            // transfer to IVR
            transferToIVR(gwCall, obContactInfo, callID);
    }

    /*
     * Again overriding since the case of handling low volume is different
     * for the IVR campaign
     */
    @Override
    protected void handleLowVolumeCPAResultEvent(GWCall gwCall, OutboundContactInfo obContactInfo,
            int dlcID, String callID, int campaignID, String phoneNumber, SIPCampaignRunningInfo ivrCampInfo) {
            if (obLog.isEnabled(DEBUG))
                obLog.debug("IVRDialer:handleLowVolumeEvent: Low Volume detected");

            boolean isLowVolumeHandledAsVoice = ivrCampInfo.isLowVolumeHandledAsVoice();
            // Low volume follows the live-speech path when the campaign treats it as voice.
            // Otherwise the call is counted as non-live, the dialing list gets status 8 and result
            // 17, and the call is disconnected.
            if (isLowVolumeHandledAsVoice) { //treat low voice as live voice
                    if (obLog.isEnabled(DEBUG))
                        obLog.debug("IVRDialer:handleLowVolumeEvent: Handle Low Volume as Voice is true");
                    // if isLowVolumeHandledAsVoice is TRUE, update the dialinglist with:
                        // callstatus = Closed(3), callresult = LiveHumanSpeech(1)
                        if (obLog.isEnabled(DEBUG))
                            obLog.debug("IVRDialer:handleLowVolumeEvent: Posting  OutboundSIPUpdateContactMsg with callstatus = 3(Closed), callresult = 1(Low Volume) for dlcID: " + dlcID);
                        
                        if(obContactInfo != null) {
                        	updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(obContactInfo.getDialingListConfig(), null,
                                        null, null, null, null, null, null,
                                        phoneNumber, 3, 1));
                        }
                        SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPResponseEvent(campaignID, (byte) 1));

                    // transfer call
                    transferToIVR(gwCall, obContactInfo, callID);
                } else { // if it is FALSE, update the dialinglist with: callstatus = Completed(8), callresult = LOWVOLUME(17)
                    if (obLog.isEnabled(DEBUG))
                        obLog.debug("IVRDialer:handleLowVolumeEvent: Handle Low Volume as Voice is false for dlcID: "+dlcID);

                   ivrCampInfo.incrementNonLiveVoiceCalls(1, dlcID);
                   //update dialinglist and Post event to IEF for statistics update
                   updateDialingListAndDisconnectCall(gwCall, obContactInfo, (byte) 8, (byte) 17);
                   // The IEF event carries the same result code 17 that was written to the dialing
                   // list.
                   postIEFEvent(campaignID, dlcID, callID, phoneNumber,  (byte) 17);
                }
    }

    @Override
    protected OutboundSIPContact createOutboundSIPContact(String callID)
    {
        OutboundSIPContact outboundSIPContact = new OutboundSIPContact(callID);
        // Every SIP contact created through this dialer carries contact type 7.
        outboundSIPContact.setSIPContactType(7);
        return outboundSIPContact;
    }

    @Override
    protected OutboundContactKey createKeyForOutboundData(OutboundContactInfo obContactInfo)
    {
        // Outbound data for IVR calls is keyed by the contact's campaign ID and phone number.
        int campaignID = obContactInfo.getDialingListConfig().getCampaignID();
        String phoneNumber = obContactInfo.getPhoneNumber();
        return new IVROutboundContactKey(campaignID, phoneNumber);
    }

    /**
     * The empty body means this dialer takes no action when the gateway call disconnects before a
     * transfer is in progress.
     */
    @Override
    protected void handleGatewayCallDisconnectBeforeTransferInProgress(OutboundContactInfo obContactInfo, SIPCampaignRunningInfo campInfo, int dlcID, CPAStatusCode cpaStatusCode){

    }

    /**
     * Counts the CPA outcome of a transferred call against the contact's running campaign info and
     * dialing list; a null contact changes no counter.
     */
    @Override
    protected void updateCallCountersForTransferResponse(GWCall gwCall, OutboundContactInfo obContactInfo) {
      if (obContactInfo==null) {
        SubsystemOutbound.instance().logMsg(DEBUG, "IVRDialer::updateCallCountersForTransferResponse: obContactInfo is null. Not incrementing Call Counters.");
        return;
      }
      SIPCampaignRunningInfo ivrCampInfo = obContactInfo.getRunningCampaignInfo();
      CPAStatusCode cpaStatusCode = gwCall.getCPAStatusCode();
      DialingListConfig dlc = obContactInfo.getDialingListConfig();
      updateCallCounterValue(ivrCampInfo, cpaStatusCode, dlc.getDialingListID());
    }

    private void updateCallCounterValue(SIPCampaignRunningInfo ivrCampInfo, CPAStatusCode cpaStatusCode, int dlcID)
    {
      // An answering machine call counts as non-live only under treatment 0, the treatment that
      // transfers it. Otherwise the call counts as live when isLiveVoiceCall holds. In every
      // remaining case neither counter changes.
      if(isAnsweringMachineCall(cpaStatusCode) && ivrCampInfo.getAnsweringMcTreatment() == 0) {
        ivrCampInfo.incrementNonLiveVoiceCalls(1, dlcID);
        SubsystemOutbound.instance().logMsg(DEBUG, "IVRDialer::updateCallCounterValue: incremented NonLiveVoice call number for dlcID: " + dlcID);
      }
      else if (isLiveVoiceCall(cpaStatusCode, ivrCampInfo)) {
        ivrCampInfo.incrementLiveVoiceCalls(1, dlcID);
        SubsystemOutbound.instance().logMsg(DEBUG, "IVRDialer::updateCallCounterValue: incremented LiveVoice call number for dlcID: " + dlcID);
      }
    }

    @Override
    protected void handleGatewayCallRemoteDisconnectBeforeTransferComplete (
         SIPCampaignRunningInfo campInfo, CPAStatusCode cpaCode, DialingListConfig dlc,
         String callID, String phoneNumber){
      SubsystemOutbound.instance().logMsg(DEBUG, "IVRDialer::handleGatewayCallDisconnectWhileTransferIsInProgress()");

      // Counters are updated first. Then, for an answering machine call under treatment 0, the
      // dialing list gets status 8 (Completed) and result 3 (Answering Machine), and an IEF event
      // with result 3 is posted.
      updateCallCounterValue(campInfo, cpaCode, dlc.getDialingListID());

      if(isAnsweringMachineCall(cpaCode) && campInfo.getAnsweringMcTreatment() == 0)
      {
          int campaignID = dlc.getCampaignID();
        int dlcID = dlc.getDialingListID();
        updateContactsMsgQ.post(
            new OutboundSIPUpdateContactMsg(dlc, null, null, null, null, null, null, null, phoneNumber,
                                            8, 3));
        postIEFEvent(campaignID, dlcID, callID, phoneNumber, (byte) 3);
      }
    }

    @Override
    protected long getExpiryTime()
    {
      // Fixed at 60000 milliseconds for this dialer, whatever the campaign.
      long expiryTime = 60000; //1 min
      SubsystemOutbound.instance().logMsg(XDEBUG, "IVRDialer::getExpiryTime: expiryTime in milli sec " + expiryTime);
      return expiryTime;
    }

    /**
     * Returns true for live human speech, and for every status when the campaign treats low volume
     * as voice, because the flag alone satisfies the OR.
     */
    protected boolean isLiveVoiceCall(CPAStatusCode cpaStatusCode, SIPCampaignRunningInfo ivrCampInfo)
    {
      boolean isLowVolumeHandledAsVoice = ivrCampInfo.isLowVolumeHandledAsVoice();
      return (isLowVolumeHandledAsVoice || cpaStatusCode == CPAStatusCode.LiveHumanSpeech);
    }

}
