/*
 * Runs a background loop that wakes once a minute. It keeps the outbound subsystem's service state
 * in step with its dependencies and, on the master node, starts and stops campaigns by time of
 * day. Each pass first makes sure the config-change listeners are registered and then takes one of
 * three paths. A non-master node only sets its service state. A master for which isOBMasterUp is
 * false goes out of service. Otherwise processCampaigns checks the CTI peripheral, loads the
 * campaigns and compares each campaign's window with the current GMT minute. Starts and stops are
 * posted as messages to SubsystemOutbound's queue rather than done here.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Service;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.log.LogLevels;
import com.cisco.timezone.ClusterTimeZone;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStartCampaignMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStopCampaignMsg;
import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class CheckCampaignStartStop
    extends com.cisco.executor.Thread
    implements LogLevels
{
    private static final String THREAD_NAME = "CheckCampaignStartStop";
    private MsgQ outboundMsgQ = null;
    /**
     * Pause between passes in milliseconds: 60 * 1000 = 60000. An interrupt ends the pause early
     * and triggers an immediate pass.
     */
    private final int INTERVAL = 60 * 1000; //1 minute
    /**
     * setIsShutdown writes this from another thread, and the loop reads it at the top of each
     * pass. volatile makes the write visible to the loop thread without locking.
     */
    private volatile boolean isShutdownTime = false;
    private static CheckCampaignStartStop instance = null;
    /**
     * Set by addConfigListeners when it registers the campaign listener itself. loadCampaigns
     * reads it to force a reload of the campaign list.
     */
    private boolean isCampListAddedHere = false;
    
    private CheckCampaignStartStop()
    {
        // The queue handle is captured once in this constructor, so SubsystemOutbound must already
        // supply its queue the first time instance() runs.
        super(THREAD_NAME, THREAD_NAME, SubsystemOutbound.getLogObject());
        //Get a handle to SubsystemOutbound's msg queue to post campaign start/stop msgs
        outboundMsgQ = SubsystemOutbound.instance().getOutboundMsgQ();
        SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:CheckCampaignStartStop()");
    }

    /**
     * Lazy singleton. The method is synchronized so that two threads calling it first at the same
     * moment cannot build two instances. The thread is not started here; init() does that.
     */
    public static synchronized CheckCampaignStartStop instance() {
        if (instance == null) {
            instance = new CheckCampaignStartStop();
        }
        
        return instance;
    }
    
    public void init() {
        start();
    }
    

    private void loadCampaigns(CampaignMgr cm) {
    	// The first pass loads the campaign list. Later passes reload it from the database only
    	// when isCampListAddedHere shows this object registered the campaign listener, so a list
    	// loaded before the listener existed gets refreshed.
    	if (!cm.isLoadedCampaigns()) //dont load twice
        {
            cm.loadCampaigns();
        }
        else if (isCampListAddedHere)
        {
        	SubsystemOutbound.instance().logMsg(DEBUG,"Reloading campaigns since CampaignConfig Listener was just added");
            cm.reloadCampaigns(); //reload list of campaigns froms DB
        }
    }

    /**
     * The run method. See Thread.run()
     */
    public synchronized void run()
    {
        // The flag is checked only here. After setIsShutdown the loop ends at its next check, up
        // to one INTERVAL later unless the thread is interrupted.
        while (isShutdownTime == false)
        {
            // ThreadDeath, OutOfMemoryError and StackOverflowError are rethrown and end the loop.
            // Every other Throwable is logged at DEBUG, and the loop carries on to the sleep and
            // the next pass.
            try
            {
                // Runs on every pass before any state decision, so a listener that could not be
                // registered earlier is retried once a minute.
                addConfigListeners();

            	// Non-master nodes never start or stop campaigns. They only mirror the state of
            	// the CTI peripheral, the master and database writability.
            	if(!ClusterMsgMgr.instance().isMaster())
                	setSubNodeServiceState();
            	else if(!SubsystemOutbound.instance().isOBMasterUp()) {
            		SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:we are master but DB Publisher is down");
            		SubsystemOutbound.instance().setOutOfService();
            	} else
                	processCampaigns();
            }
            catch (ThreadDeath x) {throw x;}
            catch (OutOfMemoryError x) {throw x;}
            catch (StackOverflowError x) {throw x;}
            catch (Throwable th) {
                // Log all Errors and Exceptions, but don't let thread die.
                SubsystemOutbound.instance().logMsg(DEBUG,"Failure in CheckCampaignStartStop.", th);
            }

            /*At the end of the forever loop, sleep for INTERVAL (ms) */
            try {
                sleep(INTERVAL);
            }
            catch (InterruptedException e) {
                // An interrupt while the shutdown flag is clear is treated as a request for an
                // early pass, and the loop continues at once.
                if(!isShutdownTime) {
                    SubsystemOutbound.instance().logMsg(DEBUG,
                    "CheckCampaignStartStop interrupted to perform check");
                }
            }
        }

        // Reached only by a normal exit from the loop. A rethrown error leaves run() before this
        // point.
        if (isShutdownTime)
        {
            SubsystemOutbound.instance().logMsg(DEBUG,
                "CheckCampaignStartStop is shutdown");
        }
    }//run()


    /**
     * Master path. The CTI peripheral's online state decides what happens. Online means in
     * service, then a campaign load and a start/stop sweep. Offline means out of service with no
     * campaign changes. setState is called only when the state differs, so an unchanged state is
     * not set again every minute.
     */
    private void processCampaigns() {
        SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:we are master and DB Publisher is up");
        int state = SubsystemOutbound.instance().getState();
        SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:OB state: " + state + " and about to check RmCm state");
        if (SubsystemRmCm.instance().isCTIPeripheralOnline()) {
            SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:RmCm is up");
            // 2 = in service
            if(state!=2){
                SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:about to set OB SS state to In service");
                SubsystemOutbound.instance().setState(2);
            }

            CampaignMgr cm = CampaignMgr.instance();

            // Must come before startStopCampaigns, which reads the campaign list from the manager.
            loadCampaigns(cm);

            startStopCampaigns(cm);

        }
        else {
            SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:RmCm is down");
            // even if we are master, we won't try to start/stop campaigns while RmCm is down.
            // 3 = out of service
            if(state!=3) {
                SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:RmCm SS is not in " +
                    "service so Outbound SS will be set to Out of Service");
                SubsystemOutbound.instance().setState(3);
            }
        }
    }

	private void startStopCampaigns(CampaignMgr cm) {
		// Taken once per sweep, so every campaign in this pass is compared with the same minute
		// even if the sweep crosses a minute boundary.
		int curentGMTTimeInMins = getCurrentGMTTimeInMins();

		//pull all campaigns from DB
		List<CampaignConfig> allCampaignConfigsFromDB = cm.getAllCampaigns();  
		SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop: # of campaigns =" +  allCampaignConfigsFromDB.size());
		
		CampaignConfig campaignConfig = null;
		int campaignID = 0;
		int startTime = 0;
		int endTime = 0;
        DialerType dialerType = null;

		// A failure inside the try for one campaign is logged with its id, and the sweep moves on
		// to the next campaign.
		for (int i = 0; i < allCampaignConfigsFromDB.size(); i++){
			campaignConfig = allCampaignConfigsFromDB.get(i);
			
			campaignID = campaignConfig.getCampaignID();
			startTime = campaignConfig.getStartTime();
			endTime = campaignConfig.getEndTime();
            int campaignType = campaignConfig.getCampaignType();
            dialerType = Dialer.getDialerTypeUsingCampaignConfig(campaignType, campaignConfig.getDialerType());
            
            //Exceptions are caught per campaign, so when one campaign has a problem, others can still work.
            try{
                // For an enabled campaign both checks run, start first. Their time conditions are
                // exact complements, so at most one of them acts in a pass.
                if(campaignConfig.isEnabled()) {
                	SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop: ENABLED campaign id="+ campaignID + " startTime=" + startTime +
                		" currentGMTTime=" + curentGMTTimeInMins + " endTime=" + endTime);
                    startCampaignBasedOnTime(cm, curentGMTTimeInMins, campaignConfig, campaignID, startTime, endTime, dialerType);
                    stopCampaignBasedOnTime(cm, curentGMTTimeInMins, campaignConfig, campaignID, startTime, endTime, dialerType);
                }
                //if campaign disabled stop it.
                else {                   
            		//get campaign from active lists and stop it
                	stopCampaign(cm, campaignConfig, campaignID, dialerType);
                }
            }
            catch(Throwable t)
            {
                SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop: ERROR processing campaign id="+ campaignID, t);
            }
		}
	}

	// start campaign based on start time
	private void startCampaignBasedOnTime(CampaignMgr cm, int curentGMTTimeInMins, CampaignConfig campaignConfig,
			int campaignID, int startTime, int endTime, DialerType dialerType) {
		// The start window is start <= now < end, all in GMT minutes. Example with start 780 and
		// end 1020: now 780 or 1000 qualifies, now 1020 does not. If start is not below end, this
		// branch never fires.
		if (((startTime < curentGMTTimeInMins) || (startTime == curentGMTTimeInMins)) && (endTime > curentGMTTimeInMins)){
			OutboundStartCampaignMsg startCampaignMsg = null;
	        
			// A campaign that is already active is left alone, so its start message is not posted
			// again on every pass.
			if(cm.isActiveCampaign(campaignID))
	          //campaign has already been started, skip over it
	              return;
			
	        // IVR dialer campaigns need the application trigger. Without it nothing is posted or
	        // stored, and the start is tried again on each later pass while the window lasts.
	        if(dialerType==DialerType.IVR_DIALER){
	          String triggerDN = campaignConfig.getApplicationTrigger();
	          if (triggerDN != null) {
                      startCampaignMsg = new OutboundStartCampaignMsg(campaignID, dialerType, triggerDN);
	          } else {
	              SubsystemOutbound.instance().logMsg(DEBUG, "CheckCampaignStartStop:" +
	              " NOT posting OutboundStartCampaignMsg and " +
	              " NOT adding this campaign in internal hashtables" +
	              " for campaignID:" + campaignID + ", dialerType:" + dialerType +
	              " because triggerDN is null");
	              
	          }
	        } else {
	        	startCampaignMsg = new OutboundStartCampaignMsg(campaignID, dialerType);
	        }
	
			// The order is fixed: active records are reset to Unknown first, then the start
			// message is queued, then the config goes into the manager's in-memory tables.
			if(startCampaignMsg!=null) {
				//Set the campaign's active records to Unknown before starting it
				CMgrUtil.setActiveRecordsToUnknown(campaignID);
				SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop: Post OutboundStartCampaignMsg for campaignID:"+campaignID
				    + ", dialerType:" + dialerType);
				outboundMsgQ.post(startCampaignMsg);
				
				cm.addCampaignConfigToMemory(campaignConfig);
				SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop: added to all tables and Lists, id="+campaignID);
			}
		}
	}

	//stop campaign based on end time
	private void  stopCampaignBasedOnTime(CampaignMgr cm, int curentGMTTimeInMins,
			CampaignConfig campaignConfig, int campaignID, int startTime, int endTime, DialerType dialerType) {
		// Stops when now >= end or now < start, the complement of the start window. With start 780
		// and end 1020, now 1020 or 700 stops the campaign.
		if ((endTime < curentGMTTimeInMins || endTime == curentGMTTimeInMins) || (startTime > curentGMTTimeInMins)){
			stopCampaign(cm, campaignConfig, campaignID, dialerType);
		}
	}

	private void stopCampaign(CampaignMgr cm, CampaignConfig campaignConfig,
			int campaignID, DialerType dialerType) {
		// An inactive campaign is skipped, so nothing is removed or posted for it.
		if(!cm.isActiveCampaign(campaignID))
		  //campaign is not active, skip it
			return; 
		
		// The campaign is removed from memory before its stop message is posted.
		cm.removeCampaignConfigFromMemory(campaignConfig);
		SubsystemOutbound.instance().logMsg(DEBUG, "CheckCampaignStartStop: removed from lists and tables,"
				+ " id="+campaignID);

		//post msg that the campaign has stopped.
		OutboundStopCampaignMsg stopCampaignMsg = new OutboundStopCampaignMsg(campaignID, dialerType);
		SubsystemOutbound.instance().logMsg(DEBUG, "CheckCampaignStartStop: post campaign stopped msg for campaignID:" 
		    + campaignID + ", dialerType:" + dialerType);
		outboundMsgQ.post(stopCampaignMsg);
	}

	/**
	 * Returns the current time in minutes from GMT midnight, shifted so it falls within the
	 * primary time zone's day. The server's local minute of day comes from a default-zone
	 * calendar, and gmtOffset starts as the server's raw offset in minutes.
	 */
	private int getCurrentGMTTimeInMins(){
		ClusterTimeZone clustertz = new ClusterTimeZone();
		TimeZone primary_tz = clustertz.getPrimaryTimezone();
		int primaryGmtOffset = primary_tz.getRawOffset()/(1000*60);   // -5 * 60 for Central Time

		TimeZone server_tz = TimeZone.getDefault();
        
		GregorianCalendar cal = new GregorianCalendar();
		int curentTimeInMins = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

		int gmtOffset = server_tz.getRawOffset()/(1000*60);

		// On the database publisher node only raw offsets are used. On other nodes the branch
		// below yields true GMT when the primary zone is not in daylight time, and true GMT plus
		// the primary's DST savings when it is. Example: primary in daylight time with 60 minutes
		// of savings, server at raw offset 0 with no DST: gmtOffset = 0 - 60 = -60, so local 12:00
		// (720) gives 780.
		if (!Cluster.getCluster().getLocalNode().isDBPublisherNode())
		{
			/*
	          [Daylight Time, Use Daylight Time = true]
	          [Standard Time, Use Daylight Time = true]
	          [Daylight Time, Use Daylight Time = false]
	          [Standard Time, Use Daylight Time = false]
			*/
			if (primary_tz.useDaylightTime() && primary_tz.inDaylightTime(new Date()))
			{
				//primary is in daylight times
				if (server_tz.useDaylightTime() && server_tz.inDaylightTime(new Date()))
				{
					gmtOffset = gmtOffset + (server_tz.getDSTSavings()-primary_tz.getDSTSavings())/(1000*60);
				}
				else
					gmtOffset = gmtOffset - primary_tz.getDSTSavings()/(1000*60);
			}
			else
			{
				if (server_tz.useDaylightTime() && server_tz.inDaylightTime(new Date()))
				{
					//include the server's daylight saving
					gmtOffset = gmtOffset + server_tz.getDSTSavings()/(1000*60);
				}
			}
		}

		int curentGMTTimeInMins = curentTimeInMins - gmtOffset;
		// The negated primary offset is the GMT minute of midnight in the primary zone, and the
		// result is moved by one day to fall between that value and one day later. Example: a
		// primary raw offset of -300 gives 300; a raw GMT value of 0 is below 300, so 1440 is
		// returned.
		primaryGmtOffset = -primaryGmtOffset;
	    if(curentGMTTimeInMins < primaryGmtOffset)
	    	{
	    	curentGMTTimeInMins = curentGMTTimeInMins + 24 * 60;
	    	}
	    else if(curentGMTTimeInMins > (24 * 60 + primaryGmtOffset))
	    	{
	    	   curentGMTTimeInMins = curentGMTTimeInMins - 24 * 60;
	    	}
	    
	    return curentGMTTimeInMins;

	}
	
    /**
     * Non-master path. The node is in service only when the CTI peripheral is online, the master
     * is up and the database can be written. If any of these fails, it is set out of service.
     */
    private void setSubNodeServiceState() {
    	SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:we are NOT master");
	
        if (SubsystemRmCm.instance().isCTIPeripheralOnline()) {
	        SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:RmCm is up");
	        //If the Master subsystem is down, we also should not be running.
	        if (!SubsystemOutbound.instance().isOBMasterUp() || !ClusterMsgMgr.instance().canWriteToDatabase()) {
	        	SubsystemOutbound.instance().setOutOfService();
	        } else {
	            SubsystemOutbound.instance().setInService();
	        }
        } else {
    	    SubsystemOutbound.instance().logMsg(DEBUG,"CheckCampaignStartStop:RmCm is down");
            SubsystemOutbound.instance().setOutOfService();
        }
    }
    
    private void addConfigListeners() {
        // Nothing to do once both listeners exist. Otherwise the flag is cleared and the local
        // node's service tree is walked down to the database manager. Each missing listener is
        // added only when that database manager service is present.
        if (CampaignMgr.instance().isCampListenerAdded() && SubsystemOutbound.instance().isOBListenerAdded()) {
            return;
        }
    	
    	//reset it, just in case added next time
    	isCampListAddedHere = false;
    	Cluster theCluster = Cluster.getCluster();
        if (theCluster != null)
        {
        	
            Service cvd = theCluster.getLocalNode().getService("Cisco Unified CCX Cluster View Daemon");
            if (cvd != null) {
                Service mgr = cvd.getChild("Manager Manager");
                Service dbMgr = (mgr != null) ? mgr.getChild("Database Manager") : null;

                //Register listeners for config change notification only if the DB Manager service is present.
                if (dbMgr != null) {
                    if (!CampaignMgr.instance().isCampListenerAdded()) {
                        CampaignMgr.instance().addCampListener(); 
                        isCampListAddedHere = true; //used in loadCampaigns to force a reload
                    }
                    if (!SubsystemOutbound.instance().isOBListenerAdded()) {
                        SubsystemOutbound.instance().addOBListener();
                        //forcefully reload OBSubsystem config now that the listener is added
                        SubsystemOutbound.instance().logMsg(DEBUG,"Reloading OutboundSubsystemConfig since the listener was just added");
                        SubsystemOutbound.instance().reloadConfig();
                    }
                }
            } else {
                // This is logged only when the cluster view service itself is missing. A missing
                // manager or database manager child skips registration without a log line.
                SubsystemOutbound.instance().logMsg(DEBUG,
                "CampaignConfig or OutboundSubsystemConfig listener was not registered since DB Manager service is down. Will retry in one minute.");
            }
        }
    }

    /**
     * Sets an indicator that this thread is being shut down.
     */
    public void setIsShutdown( )
    {
        // This does not interrupt the thread, so the loop sees the flag only at its next check.
        isShutdownTime = true;
    }

    /**
     * Returns the module information.
     */
    public static String getModuleInfo()
    {
        return THREAD_NAME;
    }
}
