/*
 * Keeps the outbound subsystem's in-memory picture of campaigns and uses it to serve dialers and
 * apply call outcomes to contact records. It mirrors every campaign config in allCampaigns, tracks
 * which campaigns are running, maps CSQs to the campaigns assigned to them, and caches undialled
 * contacts per campaign. A config listener and reloadCampaigns keep the mirror current and
 * announce added, modified and deleted campaigns on either the RmCm or the Outbound event queue.
 * Dialer requests draw contacts from the cache, and update messages rewrite a contact's call
 * status and result before posting it to the save queue. The intended sequence is instance(),
 * which runs init(), then online()/offline() as the subsystem changes state, and destroy() at the
 * end.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigIOException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.events.OutboundCampaignAddedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignDeletedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignModifiedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignAddedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignDeletedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignModifiedEvent;
import com.cisco.wf.subsystems.outbound.msgs.OutboundCSQAddedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundEsdDeletedEventMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundGetContactsReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundGetContactsRespMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundRecallContactsMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundSaveContactMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStopCampaignMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundUpdateContactMsg;
import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wfapi.WFTracingLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.ArrayUtils;

/**
 * Shared single instance built lazily by instance(). Lifecycle methods (init, online, offline,
 * addCampListener, isCampListenerAdded, destroy) synchronize on the object, while the collections
 * are each guarded by their own ReentrantLock below.
 */
public class CampaignMgr implements LogLevels, Mnemonics, DataStructureMonitor
{
    // one hour, in milliseconds
    private static final long DEFAULT_CALLBACK_DELAY = 3600000L;
    /**
     * Queue for dialer replies, recall messages and CSQ-added messages; offline() and
     * configDeleted post stop messages through SubsystemOutbound's queue getter instead of this
     * field.
     */
    private MsgQ obMsgQ = null;
    /**
     * processOutboundUpdateContactMsg posts every contact it finishes updating here as an
     * OutboundSaveContactMsg.
     */
    private MsgQ saveContactsMsgQ = null;
    private Log obLog = null;
    public WFTracingLog trace 	= null;
    private static CampaignMgr instance = null;
    /**
     * Contacts read for each campaign ID and not yet handed out. getContactsFromMemory consumes
     * each list from the front and removes a campaign's entry once its list is empty, so callbacks
     * and retries inserted at index 0 are served first. Guarded by campaignToContactsTableLock.
     */
    private Hashtable<Integer,List<DialingListConfig>> campaignToContactsTable = null;
    private ReadContactsThread readContactsThread = null;
    /**
     * IDs of running campaigns. addToActiveCampaigns checks before adding, so an ID appears at
     * most once. Guarded by activeCampaignsLock in the methods that mutate it.
     */
    private List<Integer> activeCampaigns = null;
    /**
     * Every known campaign config keyed by ID, running or not. It is a LinkedHashMap, so
     * getAllCampaigns returns campaigns in first-insertion order, and re-putting an existing ID
     * keeps its original position. An empty map makes reloadCampaigns fall back to a full load.
     */
    private LinkedHashMap<Integer,CampaignConfig> allCampaigns = null;
    /**
     * Round-robin list of active campaigns whose dialer type is 1 or 2. This class only touches it
     * while holding sipCampaignIDListLock.
     */
    private final SIPCampaignIDCircularList sipCampaignIDList = new SIPCampaignIDCircularList();
    /**
     * Maps a CSQ ID to the IDs of campaigns assigned to it. It is filled only for campaigns of
     * type 1 as they become active. Lists can contain repeated IDs or become empty, and
     * getCampaignIdList filters out both.
     */
    private Hashtable<Integer,List<Integer>> CSQToCampaignsTable = null;
    private CMgrUtil cmUtil = null;
    private SetUnknownToPending setUnknownToPending = null;
    /**
     * Set true only after loadCampaigns, or a reload that returned campaigns, completes without an
     * exception. An empty reload or a failed read leaves the value unchanged.
     */
    private boolean isCampaignsLoaded = false;
    /**
     * Records whether addCampListener registered campaignConfigListener, so init() registers it
     * only once.
     */
    private boolean isCampListener = false;

      /**
       * Each lock guards the collection with the matching name. The nesting seen in this class is:
       * csqToCampaignsTableLock before activeCampaignsLock or allCampaignsLock; allCampaignsLock
       * before activeCampaignsLock; campaignToContactsTableLock before allCampaignsLock. Keep that
       * order when adding code that holds two locks.
       */
      private final ReentrantLock allCampaignsLock = new ReentrantLock();
      private final ReentrantLock csqToCampaignsTableLock = new ReentrantLock();
      private final ReentrantLock activeCampaignsLock = new ReentrantLock();
      private final ReentrantLock sipCampaignIDListLock = new ReentrantLock();
      private final ReentrantLock campaignToContactsTableLock = new ReentrantLock();

    /**
     * Reads the log, trace object and both message queues from SubsystemOutbound, so that
     * subsystem must be able to supply them before the first instance() call.
     */
    private CampaignMgr()
    {
        obLog = SubsystemOutbound.getLogObject();
        trace = SubsystemOutbound.instance().getTraceObject();
        obMsgQ = SubsystemOutbound.instance().getOutboundMsgQ();
        saveContactsMsgQ = SubsystemOutbound.instance().getSaveContactsMsgQ();
        // Field initializers, including the locks and campaignConfigListener, have already run at
        // this point, so init() can register the listener and take the locks.
        init();
    }

    /**
     * Synchronized on the class, so two threads calling first at the same time still build only
     * one object. Nothing resets instance, so after destroy() this keeps returning the same
     * object.
     */
    public static synchronized CampaignMgr instance()
    {
        if (instance == null)
            instance = new CampaignMgr();
        return instance;
    }

    /**
     * Returns the shared list itself, not a copy; callers that walk it should hold the same lock
     * this class uses.
     */
    public SIPCampaignIDCircularList getSipCampaignIDList(){
        return sipCampaignIDList;
    }

    /**
     * Takes the campaign ID from the event header and resolves it through allCampaigns. An ID not
     * held in memory yields null, which makes configDeleted skip all cleanup. For that reason it
     * must run before deleteFromAllCampaigns removes the entry.
     */
    private CampaignConfig getDeletedCampaign(Log obLog, ConfigEvent event) {
        int campaignID	= event.getHeader().getInt("campaignID");
        if (obLog.isEnabled(DEBUG))
            obLog.debug("CampaignMgr.getDeletedCampaign() : campaignID = "+campaignID);

        CampaignConfig deletedCampaign = getCampaignConfig(campaignID);
        if (obLog.isEnabled(DEBUG))
            obLog.debug("CampaignMgr.getDeletedCampaign: Deleted campaign is:"+deletedCampaign);
        return deletedCampaign;
    }

    /**
     * Runs once from the constructor. It creates the collections with small initial capacities,
     * registers the config listener, and loads campaigns only when RmCm reports the CTI peripheral
     * online.
     */
    private final synchronized void init()
    {
        if(obLog.isEnabled(XDEBUG3))
            obLog.debug(XDEBUG3,"CampaignMgr.init()");
        cmUtil = new CMgrUtil();
        campaignToContactsTable = new Hashtable<Integer, List<DialingListConfig>>(2);
        activeCampaigns = new ArrayList<Integer>(1);
        allCampaigns    = new LinkedHashMap<Integer, CampaignConfig>();
        CSQToCampaignsTable = new Hashtable<Integer, List<Integer>>(3); // this is a hash used for keeping a mapping of csq to campaigns
        // we need this listener only for campaigns
        if(!isCampListenerAdded()){
            // Registered before any load, so config changes that arrive after loading are not
            // missed by the mirror.
            addCampListener();
        }

        // With the peripheral offline, allCampaigns stays empty. A later reloadCampaigns then sees
        // the empty map and performs a full load.
        if (SubsystemRmCm.instance().isCTIPeripheralOnline()) {
            loadCampaigns();
        } else {
            isCampaignsLoaded = false;
        }
    }

    /**
     * Called when outbound comes online
     */
    public synchronized void online()
    {
        if (obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG,"CampaignMgr: online()");
        // ReadContactsThread hands back a shared instance that init() prepares here; offline()
        // later flags and interrupts it and drops this reference.
        readContactsThread = ReadContactsThread.instance();
        readContactsThread.init();
        try{
            // Going by the log text, this resets contacts whose call status is ACTIVE to UNKNOWN.
            // A failure is only logged, and online() still starts SetUnknownToPending.
            CMgrUtil.setActiveRecordsToUnknown();
            if (obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG,"CampaignMgr.online(): Successfully set ACTIVE contacts CallStatus to UNKNOWN");
        }catch(Exception ex){
            if (obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG,"CampaignMgr.online(): Cannot update ACTIVE contacts CallStatus to UNKNOWN",ex);
        }
        // offline() and destroy() cancel this worker and clear the reference.
        setUnknownToPending = new SetUnknownToPending();
        if (obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG,"CampaignMgr: online() finished");
    }

    /**
     * Called when outbound goes offline: stops the worker threads
     * and all active campaigns.
     */
    public synchronized void offline()
    {
        if (obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG,"CampaignMgr: offline()");

        // stop readContactsThread
        if(readContactsThread != null){
            // The shutdown flag is set before the interrupt, and the reference is then dropped.
            // online() obtains the thread again from ReadContactsThread.instance().
            readContactsThread.setIsShutdown();
            readContactsThread.interrupt();
        }
        readContactsThread = null;
        if (setUnknownToPending != null) {
            setUnknownToPending.cancel();
        }
        setUnknownToPending = null;
        if (obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG,"CampaignMgr: offline() - stopped setUnknownToPending thread");
        // stop all campaigns
        int number_active_campaigns =  activeCampaigns.size();
        if (obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG,"CampaignMgr: offline() - number of active campaigns: " + number_active_campaigns);
        Integer campaignID = null;
        // The IDs and dialer types are copied into parallel arrays so the stop messages can still
        // be built after the list is cleared.
        int[] campIDs = new int[number_active_campaigns];
        DialerType[] dialerTypes = new DialerType[number_active_campaigns];
        int intDialerType = 0;
        for(int i=0; i < number_active_campaigns;i++){
            campaignID = activeCampaigns.get(i);
            campIDs[i] = campaignID;
            try{
                // The config is read from the store, not from allCampaigns. If the read throws,
                // dialerTypes[i] stays null and the stop message for that campaign carries a null
                // dialer type.
                CampaignConfig config = CampaignConfig.getCampaign(campaignID.intValue());
                intDialerType = config.getDialerType();
                dialerTypes[i] = Dialer.getDialerTypeUsingCampaignConfig(config.getCampaignType(), intDialerType);

            }catch(ConfigException ce)
            {
                if(obLog.isEnabled(DEBUG))
                    obLog.debug(DEBUG, "Error retreiving CampaignConfig object ",ce);
            } catch (IOException e) {
                if(obLog.isEnabled(DEBUG))
                    obLog.debug(DEBUG, "Import error for CampaignConfig object ",e);
            } catch (ClassNotFoundException cnfe) {           
                if(obLog.isEnabled(DEBUG))
                    obLog.debug(DEBUG, "Cannot load class CampaignConfig object ",cnfe);
            }
        }

        // Clearing happens before posting, so getCampaignIdList already reports no active
        // campaigns while the stop messages are being processed.
        activeCampaigns.clear();
        OutboundStopCampaignMsg stopCampaignMsg = null;
        for(int j=0;j < number_active_campaigns;j++){
            stopCampaignMsg = new OutboundStopCampaignMsg(campIDs[j], dialerTypes[j]);
            SubsystemOutbound.instance().getOutboundMsgQ().post(stopCampaignMsg);
            if (obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG,"CampaignMgr: offline() - send OutboundStopCampaignMsg for campaignID " + campIDs[j] + "dialerType " + dialerTypes[j]);
        }
        if (obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG,"CampaignMgr: offline() - stopped active campaigns");

        if (obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG,"CampaignMgr: offline() finished");
    }	

    /**
     * Holds allCampaignsLock across the whole read. Each campaign is stored and then announced: a
     * direct-preview campaign (type 1 with dialer type 0) goes to the RmCm queue as
     * OutboundCampaignAddedEvent, and every other campaign goes to the Outbound queue as
     * OutboundSIPCampaignAddedEvent. If an exception occurs partway through, the campaigns already
     * stored and announced stay, and isCampaignsLoaded is unchanged.
     */
    public void loadCampaigns()
    {
        allCampaignsLock.lock();
        try{
            Config[] campaignConfigs = CampaignConfig.getAllCampaigns();
            int size = campaignConfigs.length;
            CampaignConfig cc = null;
            for(int i=0;i<size;i++){
                cc = (CampaignConfig)campaignConfigs[i];
                allCampaigns.put(cc.getCampaignID(),cc);

                if(obLog.isEnabled(DEBUG)){
                    obLog.debug(DEBUG, "CampaignMgr.loadCampaigns(): about to post campaignAddedEvent for campaignName="+cc.getCampaignName());
                }
                if(isDirectPreviewCampaign(cc)){
                    SubsystemRmCm.getEventQueue().postEvent(new OutboundCampaignAddedEvent(cc.getCampaignID(),cc.getCampaignName()));
                }
                else{
                    SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPCampaignAddedEvent(cc.getCampaignID(),cc.getCampaignName(),cc.getDialerType(),cc.getCampaignType()));
                }
            }
            isCampaignsLoaded = true;  // all campaigns were read successfully
        }catch (IOException ioe){
            if (obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG,"Import error for CampaignConfig object ",ioe);
        } catch (ClassNotFoundException cnfe) {
            if (obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "Cannot load class CampaignConfig object ",cnfe);
        } catch (ConfigIOException cioe) {
           if (obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "I/O error occured while retreiving CampaignConfig object from datastore ",cioe);
        } catch (ConfigNotFoundException e) {
        } catch(ConfigException ce){	  
            if (obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "Error retreiving CampaignConfig object ",ce);
        }finally{
            allCampaignsLock.unlock();
        }

    }

    /**
     * Brings allCampaigns in line with the store and posts one event for each difference. With an
     * empty mirror it falls back to loadCampaigns, which announces every campaign as added.
     */
    public void reloadCampaigns()
    {
        if(isAllCampaignsNotLoaded()){    // we have no idea if this change different (deletion or addition campaign)
            loadCampaigns();              // so handle it in regular way
        } else{
            try{
                Config[] latestCampaigns = CampaignConfig.getAllCampaigns();
                if(latestCampaigns != null && latestCampaigns.length != 0){
                    // Deletions are handled first, and additions are then checked against the old
                    // mirror. If the mirror were replaced before postCampaignAddedEvent ran, every
                    // campaign would already match and no added event would be posted.
                    postCampaignDeletedEvent(latestCampaigns);
                    //now process loaded arrays for configurations havent existed in memory and post appropriate event
                    for(int i=0;i<latestCampaigns.length;i++){
                        // Each call scans the whole mirror for one incoming campaign, so the
                        // reload costs campaigns in store × campaigns in memory comparisons.
                        postCampaignAddedEvent(latestCampaigns,i);
                    }
                    // Update all campaigns pointer with the latest loaded campaigns
                    for(int i=0;i<latestCampaigns.length;i++){
                        CampaignConfig cc = (CampaignConfig)latestCampaigns[i];
                        // Runs only after both comparisons, so existing IDs get their newer config
                        // in place, keeping their position in the LinkedHashMap, and new IDs are
                        // appended.
                        replaceCampaignInAllCampaigns(cc);
                    }
                    isCampaignsLoaded = true;  // all campaigns were read successfully
                }else{
                    // we get no campaigns from cache this means we have to remove all campaigns we have.
                    //since allCampaigns represents what configurations recently added
                    postCampaignDeletedEvent();
                }

            }catch (IOException ioe){
                if (obLog.isEnabled(DEBUG))
                    obLog.debug(DEBUG,"Import error for CampaignConfig object ",ioe);
            } catch (ClassNotFoundException cnfe) {
                if (obLog.isEnabled(DEBUG))
                    obLog.debug(DEBUG, "Cannot load class CampaignConfig object ",cnfe);
            } catch (ConfigIOException cioe) {
                if (obLog.isEnabled(DEBUG))
                    obLog.debug(DEBUG, "I/O error occured while retreiving CampaignConfig object from datastore ",cioe);
            }catch(ConfigException ce){	  
                if (obLog.isEnabled(DEBUG))
                    obLog.debug(DEBUG, "Error retreiving CampaignConfig object ",ce);
            }

        }
    }

    /**
     * True for a null or empty map. The lock keeps the size read consistent with concurrent puts
     * and removes.
     */
    private boolean isAllCampaignsNotLoaded() {
        boolean bRet = false;
        allCampaignsLock.lock();
        try{
            bRet = ( allCampaigns == null || (allCampaigns != null && allCampaigns.size() == 0));
        }finally{
            allCampaignsLock.unlock();
        }
        return bRet;
    }

    /**
     * Posts deleted events for campaigns in memory but absent from latestCampaigns. Example:
     * memory {1,2,3} and store {2,3,4} gives one deletion, campaign 1. Campaign 4 is handled by
     * postCampaignAddedEvent.
     */
    private void postCampaignDeletedEvent(Config[] latestCampaigns) {
        List<CampaignConfig> deletedCamps = new ArrayList<CampaignConfig>(1);
        allCampaignsLock.lock();
        try{
            //First, go through all campaigns we have (in memory) and if we can not find them in latest campaigns we loaded, this means these campagns configurations are deleted and need to be cleaned up
            Iterator<CampaignConfig> iter = allCampaigns.values().iterator();
            while(iter.hasNext()){
                boolean isMatch = false;
                CampaignConfig campConfig = iter.next();
                for(int i=0;i<latestCampaigns.length;i++){
                    if (campConfig.getCampaignID() == ((CampaignConfig)latestCampaigns[i]).getCampaignID()){
                        isMatch = true;
                        break;
                    }
                }// end for loop
                if(!isMatch){        // this campaign is not among the latest campaigns, so we need to post event and clean up
                    deletedCamps.add(campConfig);
                }
            }///end while loop
            if(deletedCamps.size() > 0){   // means we have deleted campaigns, so delete them from allCampaigns so we have correct campaigns
                Iterator del_iter = deletedCamps.iterator() ;
                while(del_iter.hasNext()){
                    CampaignConfig delCamp = (CampaignConfig)del_iter.next();
                    // deleteFromAllCampaigns takes allCampaignsLock again while this thread
                    // already holds it; ReentrantLock allows this. The entry is removed before the
                    // event is posted, so listeners that look the campaign up no longer find it.
                    deleteFromAllCampaigns(delCamp);  // cleanup allcamapigns before posting any event
                    if (obLog.isEnabled(DEBUG)){
                        obLog.debug(DEBUG, "CampaignMgr.postCampaignDeletedEvent(): about to post campaignDeletedEvent for campaignName="+delCamp.getCampaignName());
                    }
                    if(isDirectPreviewCampaign(delCamp))
                    {
                        SubsystemRmCm.getEventQueue().postEvent(new OutboundCampaignDeletedEvent(delCamp.getCampaignID(),delCamp.getCampaignName()));
                    }
                    else{
                        SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPCampaignDeletedEvent(delCamp.getCampaignID(),delCamp.getCampaignName()));
                    }
                }

            }
        }finally{
            allCampaignsLock.unlock();
        }
    }

    /**
     * Checks one incoming campaign by ID against the mirror and posts an added event only when it
     * is not there. It does not store the campaign; reloadCampaigns does that afterwards.
     */
    private void postCampaignAddedEvent(Config[] latestCampaigns, int i) {
        CampaignConfig campConfig = (CampaignConfig)latestCampaigns[i];
        boolean isMatch = false;
        allCampaignsLock.lock();
        try{
            Iterator<CampaignConfig> itera = allCampaigns.values().iterator();
            for(;itera.hasNext();){
                if (campConfig.getCampaignID() == itera.next().getCampaignID()) {
                    isMatch = true;
                    break;
                }
            }  // end for loop
            if(!isMatch){              // mean this is new campaign has been loaded
                if(obLog.isEnabled(DEBUG)){
                    obLog.debug(DEBUG, "CampaignMgr.postCampaignAddedEvent(): about to post campaignAddedEvent for campaignName="+campConfig.getCampaignName());
                }
                if(isDirectPreviewCampaign(campConfig)){
                    SubsystemRmCm.getEventQueue().postEvent(new OutboundCampaignAddedEvent(campConfig.getCampaignID(),campConfig.getCampaignName()));
                    // Returning inside the try still runs the finally block, so the lock is
                    // released on this path too.
                    return;
                }
                SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPCampaignAddedEvent(campConfig.getCampaignID(),campConfig.getCampaignName(),campConfig.getDialerType(),campConfig.getCampaignType()));
            }
        }finally{
            allCampaignsLock.unlock();
        }
    }

    /**
     * Posts a deleted event for every campaign in memory and removes them all.
     */
    private void postCampaignDeletedEvent() {
        // Used when the store returns no campaigns at all. Every mirrored campaign is announced as
        // deleted and removed, which leaves the map empty so the next reload performs a full load.
        allCampaignsLock.lock();
        try{
            Iterator<Map.Entry<Integer,CampaignConfig>> allcamps_iter = allCampaigns.entrySet().iterator();
            while(allcamps_iter.hasNext()){
                Map.Entry<Integer,CampaignConfig> camEntry = allcamps_iter.next();
                CampaignConfig campConfig = camEntry.getValue();
                if (obLog.isEnabled(DEBUG)){
                    obLog.debug(DEBUG, "CampaignMgr.postCampaignDeletedEvent(): about to post campaignDeletedEvent for campaignName="+campConfig.getCampaignName());
                }
                if(isDirectPreviewCampaign(campConfig))
                {
                    SubsystemRmCm.getEventQueue().postEvent(new OutboundCampaignDeletedEvent(campConfig.getCampaignID(),campConfig.getCampaignName()));
                }
                else{
                    SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPCampaignDeletedEvent(campConfig.getCampaignID(),campConfig.getCampaignName()));
                }
                // Removing through the entry iterator is the only way to shrink the map during
                // this loop without a ConcurrentModificationException.
                allcamps_iter.remove();
            }
        }finally{
            allCampaignsLock.unlock();
        }
    }

    /**
     * Registers the listener for campaign configuration changes.
     */
    public synchronized void addCampListener()
    {
        try
        {
            // If registration throws ConfigException, the flag stays false so isCampListenerAdded
            // reports the failure; nothing here retries.
            CampaignConfig.addConfigListener(CampaignConfig.class, 
                    campaignConfigListener);
            isCampListener = true;
            if(obLog.isEnabled(DEBUG))
                obLog.debug("CampaignConfig Listener successfully added");
        }catch(ConfigException ce)
        {
            isCampListener = false;
            if(obLog.isEnabled(DEBUG))  
                obLog.debug(DEBUG, "Error adding CampaignConfig Listener -- exception : ",ce);
        }
    }

    /**
     * Reports isCampaignsLoaded; see that field for when it becomes true.
     */
    public boolean isLoadedCampaigns(){
        return isCampaignsLoaded;
    }

    public synchronized boolean isCampListenerAdded()
    {
        return isCampListener;
    }

    /**
     * Passes straight through to SubsystemOutbound and only adds trace logging.
     */
    public int getCSQAllocation(int csqID)
    {
        int perct = SubsystemOutbound.instance().getCSQAllocPerct(csqID);
        if(obLog.isEnabled(XDEBUG3))  
            obLog.debug(XDEBUG3,"CampaignMgr.getCSQAllocation(): percentage="+perct);
        return perct;
    }

    /**
     * Returns null for a campaign that is not in allCampaigns; otherwise returns whatever the
     * config's getCSQIDs gives.
     */
    public int[] getCSQIdList(int campaignID)
    {
        if(obLog.isEnabled(XDEBUG3))  
            obLog.debug(XDEBUG3,"CampaignMgr.getCSQIdList(): for campaignID "+campaignID);
        int[] csqList = null;
        CampaignConfig campaignConfig = getCampaignConfig(campaignID);
        if (campaignConfig != null)
            csqList = campaignConfig.getCSQIDs();
        return csqList;
    }

    /**
     * A null dialer type disables the dialer filter in isDialerTypeMatching, so every active
     * campaign on the CSQ qualifies.
     */
    public int[] getCampaignIdList(int csqID) {
        return getCampaignIdList(csqID, null);
    }

    /*It returns a campID only if :-
     * 1.it is ACTIVE campaign and
     * 2.the csqID passed is assigned to that campaign
     */
    public int[] getCampaignIdList(int csqID, DialerType dialerType)
    {
        if(obLog.isEnabled(XDEBUG3))  
            obLog.debug(XDEBUG3,"CampaignMgr.getCampaignIdList(): for csqID "+csqID);
        // Example: CSQ 5 maps to [10, 11, 10], only 10 is active, and dialerType is null. Campaign
        // 10 is taken once, 11 is skipped, and the result is {10}. When nothing qualifies, the
        // method returns null rather than an empty array.
        int numActive = 0;
        int[] camps		= null;
        Integer icsqID = new Integer(csqID);

        // The CSQ lock is held throughout. activeCampaignsLock is taken briefly for each ID, and
        // isDialerTypeMatching takes allCampaignsLock, which matches the lock nesting noted at the
        // lock fields.
        csqToCampaignsTableLock.lock();
        try{
            List<Integer> campsList = CSQToCampaignsTable.get(icsqID);          // get all the campaigns related to this CSQ
            if (campsList != null)
            {
                if(obLog.isEnabled(XDEBUG3))  
                    obLog.debug(XDEBUG3,  "CampaignMgr.getCampaignIdList(): # of campaigns in CSQToCampaignsTable for this csq= "+campsList.size());
                List<Integer>activeCampsList = new ArrayList<Integer>(campsList.size());
                int size = campsList.size();
                for(int i=0;i<size; i++)
                {
                    Integer icampaignID = campsList.get(i);
                    boolean isCampActive = false;
                    activeCampaignsLock.lock();
                    try{
                        isCampActive = activeCampaigns.contains(icampaignID);
                    }finally{
                        activeCampaignsLock.unlock();
                    }
                    if (isCampActive) {                                // if the campaign found in activeCampaigns then it is a valid
                        // The contains check removes repeated IDs that addCampaignConfigToMemory
                        // may have added to the CSQ list, and the dialer check drops campaigns of
                        // another dialer type.
                        if (!activeCampsList.contains(icampaignID) && isDialerTypeMatching(icampaignID, dialerType))
                        {
                            activeCampsList.add(icampaignID); //add it to our active campaigns list 
                            if(obLog.isEnabled(XDEBUG3))  
                                obLog.debug(XDEBUG3,  "CampaignMgr.getCampaignIdList(): added to activeCampsList campaignID: "+icampaignID.intValue());
                        }
                        else{
                            if(obLog.isEnabled(XDEBUG3))  
                                obLog.debug(XDEBUG3,  "CampaignMgr.getCampaignIdList(): already exists in activeCampsList campaignID: "+icampaignID.intValue());
                        }

                    } else {
                        if(obLog.isEnabled(XDEBUG3))  
                            obLog.debug(XDEBUG3,  "CampaignMgr.getCampaignIdList(): is NOT active campaignID:"+icampaignID.intValue());
                    }
                }
                numActive = activeCampsList.size();
                camps = new int[numActive];
                for (int j=0; j < numActive; j++) 
                    camps[j] = activeCampsList.get(j).intValue();

                if(camps.length > 0){
                    if(obLog.isEnabled(XDEBUG))
                        obLog.debug(XDEBUG, "CampaignMgr.getCampaignIdList(): # of campaigns returned "+camps.length);
                }else{
                    // A zero-length result is turned into null, so callers such as
                    // processOutboundGetContactsReqMsg need a null check and never see an empty
                    // array.
                    camps = null;
                }

            } 
            if (camps == null)
            {
                if(obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG, "CampaignMgr.getCampaignIdList(): returning NULL");
            }
        }finally{
            csqToCampaignsTableLock.unlock();
        }
        return camps;

    }


    /**
     * A null filter accepts every campaign. An ID missing from allCampaigns never matches.
     * Otherwise the campaign's type and dialer byte are mapped to a DialerType and compared with
     * the filter.
     */
    private boolean isDialerTypeMatching(Integer campID, DialerType dialerType) {
        if(dialerType == null)
        {
            return true; //anything goes
        }

        boolean retVal = false;
        //ok now get the campaign config
        CampaignConfig campConfig = getCampaignConfig(campID);
        if (campConfig == null)
        {
            return retVal;
        }

        //find out the dialer type for this campaign
        DialerType campDialerType = Dialer.getDialerTypeUsingCampaignConfig(campConfig.getCampaignType(), 
                campConfig.getDialerType());

        // DialerType values are compared by identity, which is valid because they are single
        // constants.
        retVal = (dialerType == campDialerType);

        return retVal;

    }
    /**
     * The int is autoboxed to an Integer key. The result is null when the campaign is not in the
     * mirror.
     */
    public CampaignConfig getCampaignConfig(int campID) {


        CampaignConfig retVal = null;
        allCampaignsLock.lock();
        try{
            retVal = allCampaigns.get(campID);
        }finally{
            allCampaignsLock.unlock();
        }
        return retVal;
    }

    //This method return the list of campaigns that are not ACTIVE for the CSQ ID passed to the method.
    public List<Integer> getInactiveCampaignIdList(int csqID)
    {
        if(obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG,"CampaignMgr.getInactiveCampaignIdList(): for csqID "+csqID);
        // Walks allCampaigns under allCampaignsLock and then activeCampaignsLock, collecting
        // campaigns that are not running and whose CSQ list contains csqID. The result is an empty
        // list, never null, when none match.
        List<Integer> inactiveCampsList = new ArrayList<Integer>();

        //Get all campaigns
        allCampaignsLock.lock();
        try{
            if(allCampaigns != null && allCampaigns.size() > 0){
                //scan through the campaignconfigs to find all the campaigns this CSQ ID is attached to
                activeCampaignsLock.lock();
                try{
                    for( Map.Entry<Integer,CampaignConfig> allCampaignsEntry: allCampaigns.entrySet()){

                        CampaignConfig campaignConfig = allCampaignsEntry.getValue();
                        Integer iCampID = campaignConfig.getCampaignID();

                        // The condition reduces to "enabled and in activeCampaigns". So a disabled
                        // campaign, or an enabled one that is not active, falls to the else branch
                        // and is treated as inactive.
                        if(campaignConfig.isEnabled() && (!campaignConfig.isEnabled() || activeCampaigns.contains(iCampID))){
                            //This is active - so ignore it
                        }else{
                            //ok, this is inactive, so get all the csq IDs in this campaign
                            int[] csqList = campaignConfig.getCSQIDs();
                            if (csqList != null && csqList.length > 0)
                            {
                                //look for this csq in the campaign's list
                                for(int j=0;j<csqList.length; j++)
                                {
                                    // Stops scanning this campaign's CSQs at the first hit, since
                                    // one match is enough to include the campaign.
                                    if(csqList[j] == csqID)
                                    {
                                        if(!inactiveCampsList.contains(iCampID) ){
                                            inactiveCampsList.add(iCampID);
                                            if(obLog.isEnabled(XDEBUG2))
                                                obLog.debug(XDEBUG2,"CampaignMgr.getInactiveCampaignIdList(): added campaignID="+iCampID.intValue());
                                        }
                                        break; //break off the inner most loop

                                    }
                                }
                            }
                        }
                    }
                }finally{
                    activeCampaignsLock.unlock();
                }
            }
        }finally{
            allCampaignsLock.unlock();
        }

        if(obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG, "CampaignMgr.getInactiveCampaignIdList(): # of campaigns returned="+inactiveCampsList.size());
        return inactiveCampsList;

    }

    /**
     * Returns 0 when the campaign is not mirrored. Callers multiply the value by 60, so an unknown
     * campaign gives a limit of 0.
     */
    public int getCallbackTimeLimit(int campaignID){

        int callbackTimeLimit = 0;
        CampaignConfig campaignConfig = getCampaignConfig(campaignID);
        if (campaignConfig != null)
           callbackTimeLimit=  campaignConfig.getCallbackTimeLimit();

        if(obLog.isEnabled(XDEBUG2))
            obLog.debug(XDEBUG2,  "CampaignMgr.getCallbackTimeLimit(): campaignID:"+campaignID+", callbackTimeLimit:"+callbackTimeLimit);

        return callbackTimeLimit;
    }


    /**
     * Serves a dialer's request for contacts on one CSQ, using only active PREVIEW_DIALER
     * campaigns, and always answers with an OutboundGetContactsRespMsg.
     */
    public void processOutboundGetContactsReqMsg(OutboundGetContactsReqMsg msg)
    {
        int csqID 					= msg.getCsqID();
        int numContactsToSend 		= msg.getNumContacts();
        int[] campaignIDs 			= null;
        List<OutboundContactInfo> contactsList = null;
        if(obLog.isEnabled(DEBUG))
            obLog.debug(DEBUG,"CampaignMgr.processOutboundGetContactsReqMsg for csqID: "+csqID);
        // The dialer filter is fixed to PREVIEW_DIALER, so campaigns of other dialer types on the
        // same CSQ are never drawn from here.
        campaignIDs 				= getCampaignIdList(csqID,DialerType.PREVIEW_DIALER);
        if( campaignIDs != null && campaignIDs.length > 0)
        {
            if(obLog.isEnabled(XDEBUG))
                obLog.debug(XDEBUG,"CampaignMgr.processOutboundGetContactsReqMsg: # of campaigns assigned="+campaignIDs.length);
            contactsList = getContactsFromMemory(campaignIDs, numContactsToSend); 
            sendContactsToDialer(csqID, contactsList);
        }
        else
        {
            if(obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG,"CampaignMgr: No campaigns for this CSQ! Contacts sent to Dialer is NULL for CSQ ID: "+ csqID);
            // Replying with a null array, instead of not replying, gives the requester an answer
            // even when the CSQ has no campaigns.
            obMsgQ.post(new OutboundGetContactsRespMsg(csqID, null));
        }
    }



    /**
     * Fills the list campaign by campaign in array order until numContactsToSend is reached.
     * Example: 5 requested, campaign A holds 3 dialable contacts and B holds 4. All 3 are taken
     * from A, whose emptied entry is dropped, then 2 from B. B keeps its remaining contacts.
     */
    public List<OutboundContactInfo> getContactsFromMemory(int[] campaignIDs, int numContactsToSend)
    {		
        List<OutboundContactInfo> contactsList = new ArrayList<OutboundContactInfo>(numContactsToSend);

        int numContactsInMem = 0;
        campaignToContactsTableLock.lock();
        try{
            for(int i=0; i < campaignIDs.length; i++)
            {
                if(obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG,"CampaignMgr.getContactsFromMemory: for campaignID="+campaignIDs[i]);

                List<DialingListConfig> dlcArrayList = campaignToContactsTable.get(campaignIDs[i]);

                if(dlcArrayList != null)
                {
                    if(obLog.isEnabled(DEBUG))
                        obLog.debug(DEBUG,"CampaignMgr.getContactsFromMemory: campaignID="+campaignIDs[i]+";#of DLC="+dlcArrayList.size());

                    Iterator<DialingListConfig> iter = dlcArrayList.iterator();
                    // The running count is passed in and returned, so the quota is shared across
                    // campaigns rather than applied to each one.
                    numContactsInMem = extractRequiredContacts(numContactsToSend, contactsList, numContactsInMem, iter);

                    if(dlcArrayList.size() > 0)
                    {
                        if(obLog.isEnabled(XDEBUG))
                            obLog.debug(XDEBUG,"CampaignMgr.getContactsFromMemory: remaining # of in-memory contacts for campaignID "+campaignIDs[i]+':'+dlcArrayList.size());
                    }
                    else	//not contacts left for the campaign in memory, so delete this entry from the hash
                    {
                        if(obLog.isEnabled(XDEBUG))
                            obLog.debug(XDEBUG,"CampaignMgr.getContactsFromMemory: no more in-memory contacts left for campaignID "+campaignIDs[i]);

                        // An emptied list is removed so isContactsPresent and
                        // totalContactsInMemory report the campaign as having nothing cached.
                        campaignToContactsTable.remove(new Integer(campaignIDs[i]));
                        if(obLog.isEnabled(XDEBUG))
                            obLog.debug(XDEBUG,"CampaignMgr.getContactsFromMemory(): removed campaignID:"+campaignIDs[i]);

                    }
                }
                else
                {
                    if(obLog.isEnabled(XDEBUG))
                        obLog.debug(XDEBUG,"CampaignMgr.getContactsFromMemory: no contacts in memory for campaignID:"+campaignIDs[i]);
                }
                // Returning early from inside the try still releases the lock in the finally
                // block.
                if(numContactsInMem == numContactsToSend) //required number of contacts were found in memory, so return this list
                    return contactsList;
            }
        }finally{
            campaignToContactsTableLock.unlock();
        }
        return contactsList;
    }


    /**
     * Takes dialable contacts from the iterator into contactsList and returns the updated count.
     * Every contact it examines is removed from memory: dialable ones go into the list,
     * blank-number ones are closed, and ones that cannot be dialled now are marked for retry or
     * callback. Contacts after the quota point stay in memory for the next request.
     */
    private int extractRequiredContacts(int numContactsToSend,
            List<OutboundContactInfo> contactsList,
            int numContactsInMem, Iterator<DialingListConfig> iter) {
        while(iter.hasNext()){
            // extract the DialingListConfig object from the list
            DialingListConfig dlc = iter.next();
            try {
                String ph_number = cmUtil.getPhoneNumber(dlc);
                if(ph_number == null || "".equals(ph_number))
                {
                    if(obLog.isEnabled(DEBUG))
                        obLog.debug(DEBUG,"phoneNumber is null or empty so mark as closed");
                    // A null or empty number from getPhoneNumber closes the record, since there is
                    // nothing to dial.
                    markContactsAsClosed(iter, dlc);
                }else{
                    String unformatPhoneNum = cmUtil.getUnformattedPhoneNumber(dlc);
                    int timezone = cmUtil.getGmtOffset(dlc,unformatPhoneNum);
                    if (isValidForDialOut(dlc, unformatPhoneNum)){
                        OutboundContactInfo oci = new OutboundContactInfo(dlc, dlc.isCallback(), dlc.isRetry(), ph_number, unformatPhoneNum, timezone);
                        setCampaignDetails(dlc, oci);
                        contactsList.add(oci);
                        numContactsInMem++;
                        try{
                            // Removes through the iterator that just returned dlc; a failure is
                            // logged, but the contact is still counted and sent.
                            iter.remove();
                        }catch(Exception e){
                            if(obLog.isEnabled(DEBUG))
                                obLog.debug(DEBUG,"CampaignMgr.extractRequiredContacts: unable to delete from dlcArrayList",e);
                        }
                        // Stops as soon as the shared quota is met, leaving the remaining contacts
                        // in the list.
                        if(numContactsInMem == numContactsToSend){ //required number of contacts were found, so stop here
                            break;
                        }
                    }else{
                        // A contact that fails isValidForDialOut is taken out of memory and
                        // written back with status 4 or 6 rather than being kept for a later
                        // request.
                        markContactAsRetryOrCallback(iter, dlc);
                    }
                }
            }catch(Throwable th){
                if(obLog.isEnabled(DEBUG)){
                    obLog.debug("Error while processing the dlc " + (dlc != null ? dlc.toString() : "null"), th);
                }
            }
        }
        return numContactsInMem;
    }

    /**
     * Copies the campaign type and name onto the outgoing info; both stay unset when the campaign
     * is no longer in the mirror.
     */
    private void setCampaignDetails(DialingListConfig dlc,
            OutboundContactInfo oci) {
        CampaignConfig campConf= getCampaignConfig(dlc.getCampaignID());
        if (campConf != null){
            oci.setCampaignType(campConf.getCampaignType());
            oci.setCampaignName(campConf.getCampaignName());
        }
    }

    

    /**
     * Returns false for a null contact or a number that is blank after trimming. Otherwise it
     * delegates to the two-argument overload with the unformatted number.
     */
    public boolean isValidForDialOut(DialingListConfig dlc) {
        boolean retVal = false;
        if(dlc != null){
        	String phoneNumber = cmUtil.getUnformattedPhoneNumber(dlc);
            if(phoneNumber != null && phoneNumber.trim().length() > 0){
            	retVal = isValidForDialOut(dlc, cmUtil.getUnformattedPhoneNumber(dlc));
            }
        }
        return retVal;
    }

    /**
     * Callbacks are checked only against the campaign's callback time limit. Retries must pass
     * both the time-limit and the local-time checks. Other contacts need only the local-time
     * check.
     */
    public boolean isValidForDialOut(DialingListConfig dlc, String unformatPhoneNum) {
    	boolean retVal = false;
    	if(dlc.isCallback()){
    		// The limit is multiplied by 60 before the check; for example, a campaign limit of 15
    		// is passed as 900.
    		retVal = cmUtil.isInCallbackTimeLimit(dlc.getCallbackDateTime(),getCallbackTimeLimit(dlc.getCampaignID() )* 60);
    	}else if(dlc.isRetry()){
    		retVal = cmUtil.isInCallbackTimeLimit(dlc.getCallbackDateTime(),getCallbackTimeLimit(dlc.getCampaignID()) * 60)&&
    		cmUtil.isValidLocalTime(dlc,unformatPhoneNum);
    	}else{
    		retVal = cmUtil.isValidLocalTime(dlc,unformatPhoneNum);
    	}
		return retVal;
	}

	/**
	 * Drops the contact from memory and persists status 3. The in-memory object keeps status 3
	 * even if replace() fails, because that failure is only logged.
	 */
	private void markContactsAsClosed(Iterator<DialingListConfig> iter, DialingListConfig dlc){
		try{
			// Iterator.remove deletes the element last returned, so the caller must pass the same
			// iterator that produced dlc, not a fresh one.
			iter.remove();
		}catch(Exception e){
			if(obLog.isEnabled(DEBUG))
				obLog.debug(DEBUG,"CampaignMgr.markContactsAsClosed: unable to delete from dlcArrayList",e);
		}
		dlc.setCallStatus(3);
		try {
			dlc.replace();
		} catch (IOException ioe) {
			if(obLog.isEnabled(DEBUG))
				obLog.debug("Unable to update DialingListConfig callstatus to 3 in repository: ",ioe);
		} catch (ConfigException ce) {
			if(obLog.isEnabled(DEBUG))
				obLog.debug("Unable to update DialingListConfig callstatus to 3 in repository: ",ce);
		}
	}

    /**
     * Drops the contact from memory and writes it back so it can be read again later. Callbacks
     * get status 4 and other contacts get status 6.
     */
    private void markContactAsRetryOrCallback(Iterator<DialingListConfig> iter, DialingListConfig dlc){
        if(obLog.isEnabled(XDEBUG))
            obLog.debug(XDEBUG,"CampaignMgr.markContactAsRetryorCallback: cannot dial at this time, will be marked RETRY dlc#"+dlc.getDialingListID());
        try{
            iter.remove();
        }catch(Exception e){
            if(obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG,"CampaignMgr.markContactAsRetryOrCallback: unable to delete from dlcArrayList",e);
        }
        if (dlc.isCallback())
            dlc.setCallStatus(4);
        else
            dlc.setCallStatus(6);
        try {
            dlc.replace();
        } catch (IOException ioe) {
            if(obLog.isEnabled(DEBUG))
                obLog.debug("CampaignMgr.markContactAsRetryOrCallback: Unable to update DialingListConfig callstatus in repository: ",ioe);
        } catch (ConfigException ce) {
            if(obLog.isEnabled(DEBUG))
                obLog.debug("CampaignMgr.markContactAsRetryOrCallback: Unable to update DialingListConfig callstatus in repository: ",ce);
        }
    }	


    /**
     * Not thread-safe on its own; CampaignMgr wraps every add and remove in sipCampaignIDListLock.
     */
    static class SIPCampaignIDCircularList   {

        private int index;
        private List<Integer> list;
        /**
         * Constructor
         * local list is initialized to empty array list.
         */
        SIPCampaignIDCircularList(){
            list = new ArrayList<Integer>(1);
            index = 0;
        }


        /**
         * Uses the caller's list directly, so later changes made through either reference are
         * visible to both.
         */
        SIPCampaignIDCircularList( List<Integer> list){
            this.list = list;
            this.index =0;
        }

        public void add(int campaignID){
            list.add(new Integer(campaignID));
        }

        public void remove(int campaignID){
            // Boxing the int selects List.remove(Object). With a bare int, the call would remove
            // by index instead.
            list.remove(new Integer(campaignID));
        }

        /**
         * Returns entries in turn and wraps around. Example with [7, 9]: calls return 7, 9, then 7
         * again, because index reaching size resets to 0. If removals shrink the list below index,
         * it is pulled back to the last element. An empty list returns -1.
         */
        public int next(){
            int size = list.size();
            if(size>0){
                if (index == size)
                    index = 0;
                else if( index > size)
                    index = size -1;
                int val = list.get(index).intValue();
                index++;
                return val;
            }
            return -1;
        }

        public int size(){
            return list.size();
        }
    }



    /**
     * Returns null for a null or empty list, otherwise an array in list order. Each element is
     * cast to OutboundContactInfo.
     */
    private OutboundContactInfo[] convertToOciArray(List ociList){
        OutboundContactInfo[] ociArray = null;
        int ociSize = 0;
        if( ociList != null && (ociSize = ociList.size()) > 0)
        {
            ociArray = new OutboundContactInfo[ociSize];
            for(int j=0; j< ociSize; j++)
            {
                ociArray[j] 	= (OutboundContactInfo)ociList.get(j);
            }

        }
        return ociArray;
    }

    /**
     * Posts exactly one reply per call, carrying either the contacts or a null array when there
     * are none.
     */
    private void sendContactsToDialer(int csqID,List contactsList)
    {
        OutboundContactInfo ociArray[] = null;

        //Send the Contacts to the Dialer by posting the OutboundGetContactsRespMsg
        if( contactsList != null && contactsList.size() > 0)
        {
            ociArray = convertToOciArray(contactsList);
            if(obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG,"CampaignMgr.sendContactsToDialer(): # of contacts sent to Dialer for CSQ ID: "+ csqID +" =" +ociArray.length);

            if(obLog.isEnabled(XDEBUG2))
                obLog.debug(XDEBUG2,"CampaignMgr.sendContactsToDialer(): about to post OutboundGetContactsRespMsg");
            obMsgQ.post(new OutboundGetContactsRespMsg(csqID, ociArray));
        }
        else
        {
            if(obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG,"CampaignMgr.sendContactsToDialer(): Contacts sent to Dialer is NULL for CSQ ID: "+ csqID);
            obMsgQ.post(new OutboundGetContactsRespMsg(csqID, null));
        }

    }

    /**
     * Applies one call outcome to a contact and then queues it for saving. With no BA response,
     * the dialer's call status chooses the branch. With a BA response,
     * updateContactMsgWithValidBAResponse decides instead.
     */
    public void processOutboundUpdateContactMsg(OutboundUpdateContactMsg msg)
    {
        if(obLog.isEnabled(XDEBUG))
            obLog.debug(XDEBUG,"CampaignMgr: processOutboundUpdateContactMsg");
        try{
            DialingListConfig dlc 		= msg.getDialingListConfig();
            String phoneNumDialed 		= msg.getPhoneNumDialed();

            String baResponse 			= msg.getBAResponse();
            if(obLog.isEnabled(XDEBUG))
                obLog.debug(XDEBUG,"CampaignMgr: baResponse="+baResponse + ",phoneNumDialed="+phoneNumDialed);

            if(baResponse == null)
            {
                int callStatus = msg.getDialerCallStatus();
                int callResult = msg.getDialerCallResult();
                // A dialer call result of -1 is treated as 0 before any of the comparisons below.
                if(callResult == -1)
                    callResult = 0;
                if(obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG,"CampaignMgr: dialerCallStatus="+callStatus+",dialerCallResult="+callResult);
                // Status 3 is written to this contact unless the result is 5. A result of 5
                // instead updates every contact holding the dialled number, both in memory and in
                // the store.
                if(callStatus == 3)
                {
                    if(callResult != 5)
                    {
                        cmUtil.updateDLC(dlc, phoneNumDialed, callResult, callStatus);
                    }
                    else //call result is Cust DNC - Not allowed to call - Do Not Call
                    {
                        updateContactsAsDNC(phoneNumDialed);
                    }
                }
                else if(callStatus==1)
                {
                	// Status 1 is handled entirely by updateCallStatusForPendingContacts, which
                	// can put the contact back into the in-memory cache.
                	updateCallStatusForPendingContacts(dlc, phoneNumDialed, callStatus, callResult);
                }
                else if(callStatus == 4)//User is retrying for this record
                {
                    // Under status 4, only result 15 changes anything in this branch. Other
                    // results fall through to the result-4 check and the save.
                    if(callResult==15) //If no answer then set the next callback date
                    {
                        //If the call timed out, then we will schedule the record to be dialed again
                        //one hour after this call failed.
                        String callbackNum = cmUtil.getUnformattedCallBackNum(phoneNumDialed);
                        // The callback time is the current time plus one hour. For example, a
                        // failure at 14:00 schedules the next attempt for 15:00, converted to GMT
                        // before it is stored.
                        Date callbackDate = new Date(System.currentTimeMillis() + DEFAULT_CALLBACK_DELAY);
                        dlc.setCallbackDateTime(CMgrUtil.convertToGmt(callbackDate));
                        dlc.setCallStatus(callStatus);
                        dlc.setCallbackNumber(callbackNum);
                        cmUtil.setCallResult(dlc, callResult, phoneNumDialed);

                        if(obLog.isEnabled(XDEBUG))
                            obLog.debug(XDEBUG,"processOutboundUpdateContactMsg: Contact Timed out for dlcID: " + dlc.getDialingListID() + " New callbackDateTime set to: " + callbackDate.toString());
                        cmUtil.updateDLC(dlc, phoneNumDialed, callResult, callStatus);
                        // Final callstatus if max retries reached will be CLOSED.
                        if(!cmUtil.isRetryValid(dlc))
                        {
                            obLog.debug(XDEBUG,"processOutboundUpdateContactMsg: MAX CALLBACK LIMIT reached for dlcID: "+dlc.getDialingListID());
                            callStatus = 5;
                            dlc.setCallStatus(callStatus);
                            obLog.debug(XDEBUG,"processOutboundUpdateContactMsg: callstatus: "+callStatus);
                        }
                    }
                }
                else if(callStatus == 2) //User is dialing this number
                {
                    // Status 2 only sets the status and result on the object; updateDLC is not
                    // called for it.
                    dlc.setCallStatus(callStatus);
                    cmUtil.setCallResult(dlc,callResult, phoneNumDialed);
                }
                else if(callStatus == 6)
                {
                    // Retry status 6 is written, and status 5 replaces it when isRetryValid
                    // reports the retries as used up.
                    cmUtil.updateDLC(dlc, phoneNumDialed, callResult, callStatus);
                    if (!cmUtil.isRetryValid(dlc))
                    {
                        dlc.setCallStatus(5);
                    }

                }else if(callStatus == 8){ // retries with Delay
                     // Get the call back delay in mins from campaign config 
                     if(obLog.isEnabled(XDEBUG)) 
                        obLog.debug(XDEBUG,"processOutboundUpdateContactMsg: for callStatus RETRIES_WITH_DELAY ");
                     // The campaign config is read from the store rather than allCampaigns,
                     // because the retry intervals come from it.
                     CampaignConfig campConfig = null;
                     int campId = dlc.getCampaignID();
                     Date callbackDate = null;
                     try{
                         campConfig = CampaignConfig.getCampaign(campId);
                     }catch (Exception e) {
                         if(obLog.isEnabled(XDEBUG))
                             obLog.debug(XDEBUG, "Error retreiving config object ",e);
                     }
                     if(campConfig == null){
                         // Without the campaign config, the method returns before the save
                         // message, so this outcome is not persisted.
                         return;
                     }
                     updateRetryWithDelayContacts(dlc, phoneNumDialed, callStatus,
							callResult, campConfig);
                }
                // The check for result 4 sits outside the status branches and runs for any status.
                // For example, status 3 with result 4 calls updateDLC once in the status-3 branch
                // and again here.
                if(callResult == 4)
                {
                    cmUtil.updateDLC(dlc, phoneNumDialed, callResult, callStatus);
                    if (!cmUtil.isRetryValid(dlc))
                    {
                        dlc.setCallStatus(5);
                    }
                }
            }else
            {	
            	updateContactMsgWithValidBAResponse(msg, dlc, phoneNumDialed, baResponse);
            } // end if BAResponse != null 

            // to update the database

            OutboundSaveContactMsg saveContactMsg = new OutboundSaveContactMsg(dlc);
            if(obLog.isEnabled(XDEBUG))
                obLog.debug(XDEBUG,"CampaignMgr: about to post OutboundSaveContactMsg for dlcID: "+dlc.getDialingListID());

            // Reached by both the dialer-status path and the BA-response path. Only the early
            // return above or a thrown exception skips the save.
            saveContactsMsgQ.post(saveContactMsg);
        } // end try
        catch(Throwable e) 
        {
            // Any Throwable is logged, and no save message is posted for the contact.
            if(obLog.isEnabled(DEBUG))
                obLog.debug("Unable to update DialingListConfig object: " + e);
        }


    }
    
    /**
     * Maps the BA response text to a call result and status. Matching is exact and case-sensitive
     * except for the prefix checks at the end. An unrecognised response leaves dlc unchanged, and
     * the caller still saves it.
     */
    void updateContactMsgWithValidBAResponse(OutboundUpdateContactMsg msg,DialingListConfig dlc,String phoneNumDialed,String baResponse){
        int dialerCallResult = msg.getDialerCallResult();
        // Reject and Skip keep the dialer's result when it is 8; otherwise they write result 9
        // through cmUtil.
        if ("Reject".equals(baResponse) || "Skip".equals(baResponse))
        {
            if(dialerCallResult == 8) //if connected to agent then keep the call result from the dialer
            {
                    dlc.setCallResult(dialerCallResult);
            }
            else
            {
                    cmUtil.setCallResult(dlc,9, phoneNumDialed);
            }
        } else if ("Reject-Close".equals(baResponse) || "Skip-Close".equals(baResponse))
        {
             // The "-Close" variants always write result 10 and status 3, whatever the dialer
             // reported.
             cmUtil.setCallResult(dlc,10, phoneNumDialed);
             dlc.setCallStatus(3);
        } else if ("Cancel Reservation".equals(baResponse))
        {
            if(dialerCallResult == 8) //if connected to agent then keep the call result from the dialer
            {
                    dlc.setCallResult(dialerCallResult);
            }
            else
            {
                    cmUtil.setCallResult(dlc,9, phoneNumDialed);
            }
        } 
        else if ("SKIP NOT_HOME".equals(baResponse)) 
        {
                updateCallStatusForSkipNotHomeContacts(dlc,
                                        phoneNumDialed);
        } 
        else if ("SKIP WRONG_NUMBER".equals(baResponse))
        {
                updateCallStatusForSkipWrongNumberContacts(dlc, phoneNumDialed);												 
        }
        else if("REX_VOICE".equals(baResponse))//语音留言
        {
                    //call result 1 - Phone Call
                    //call Status 3 - closed
                    cmUtil.updateDLC(dlc, phoneNumDialed, 1, 3);
        }
        else if("REX_FAX".equals(baResponse))//传真
        {
            updateCallStatusForFaxContacts(dlc, phoneNumDialed);
        }
        else if("REX_ANS_MACHINE".equals(baResponse))//自动答录机
        {
            updateCallStatusForAnsMachineContacts(dlc, phoneNumDialed);
        }
        else if("REX_INVALID".equals(baResponse))//无效的phoneNumber
        {
            updateCallStatusForInvalidContacts(msg, dlc, phoneNumDialed);
        }
        else if("BUSY".equals(baResponse))//忙音
        {
            updateCallStatusForBusyContacts(dlc, phoneNumDialed);
        }
        else if("DO_NOT_CALL".equals(baResponse))
        {
            // Only this contact is marked. The dialer path with result 5 instead updates every
            // record with the number and exports them.
            cmUtil.updateDLC(dlc, phoneNumDialed, 5, 3);
        }
        else if("Callback Cancel".equals(baResponse))
        {
            // "Callback Cancel" must be tested before the startsWith("Callback") branch; otherwise
            // it would be treated as a new callback. The callback number is cleared as well.
            dlc.setCallStatus(3);
            cmUtil.setCallResult(dlc,1, phoneNumDialed);
            dlc.setCallbackNumber("");
        }
        else if(baResponse.startsWith("Callback"))//CALLBACK中
        {
        	// Any other response beginning with "Callback" carries the callback time, which
        	// updateCallStatusForCallbackContacts parses.
        	updateCallStatusForCallbackContacts(msg, dlc, phoneNumDialed, baResponse);
        }
        else if(baResponse.startsWith("P#"))
        {
            // The callback number is parsed from the response, and the count of calls made to it
            // is reset to 0.
            String callbackNum = null;
            callbackNum = cmUtil.parseCallbackNumber(baResponse);
            dlc.setCallbackNumber(callbackNum);
            dlc.setCallsMadeToCallbackNum(0);
            if(obLog.isEnabled(XDEBUG)) 
                obLog.debug(XDEBUG,"CampaignMgr: callbackNum="+callbackNum);
        }
    }

	/**
	 * Writes result 8 and status 4 through updateDLC, then sets the callback time parsed from the
	 * response. The dialer's call result is read here only for logging.
	 */
	void updateCallStatusForCallbackContacts(
			OutboundUpdateContactMsg msg, DialingListConfig dlc, String phoneNumDialed,
			String baResponse) {
		if(obLog.isEnabled(XDEBUG))
		    obLog.debug(XDEBUG,"updateCallStatusForCallbackContacts. baResponse:CALLBACK.  ");
		Date callbackDate = null;
		int callResult = msg.getDialerCallResult();
		if(obLog.isEnabled(XDEBUG))
		    obLog.debug(XDEBUG,"updateCallStatusForCallbackContacts. baResponse--CALLBACK. callResult: "+ callResult);
                cmUtil.updateDLC(dlc, phoneNumDialed, 8, 4);
		String unformattedNum = cmUtil.getUnformattedCallBackNum(phoneNumDialed);
		// The time zone comes from the dialled number after cmUtil strips its formatting, so the
		// callback time follows that number's local time.
		callbackDate = cmUtil.getCallbackDate(baResponse,cmUtil.getTimeZoneId(dlc,unformattedNum));
		dlc.setCallbackDateTime(callbackDate);
	}

	/**
	 * Writes result 11 with status 3 first, then replaces the status with 6 while retries remain,
	 * or with 5 once they are used up. The retry check runs after updateDLC, so it sees that
	 * update.
	 */
	void updateCallStatusForBusyContacts(DialingListConfig dlc, String phoneNumDialed) {
		int callStatus=3;
		cmUtil.updateDLC(dlc, phoneNumDialed, 11, callStatus);
		if (!cmUtil.isRetryValid(dlc))
		{
		    callStatus = 5;
		}
		else
		{
		    callStatus = 6;
		}
		dlc.setCallStatus(callStatus);
	}

	/**
	 * Only dialer status 2 with result 4 runs the retry logic. Status 2 with any other result
	 * changes nothing. Every other status closes the record with result 4.
	 */
	void updateCallStatusForInvalidContacts(OutboundUpdateContactMsg msg,
			DialingListConfig dlc, String phoneNumDialed) {
		int callStatus;


		callStatus = msg.getDialerCallStatus();
		int callResult = msg.getDialerCallResult();
		//callResult=4 --> invalid
		if(callStatus == 2)
		{
		    if(callResult==4)
		    {
		        cmUtil.updateDLCforInvalid(dlc, phoneNumDialed, 4, callStatus);
		        // While retries remain, the record is closed only when getPhoneNumber yields
		        // nothing further to dial. Once retries are used up, it gets status 5.
		        if(cmUtil.isRetryValid(dlc))
		        {
		            //it means the phone number is invalid
		            //getPhoneNumber to check whether more phone numbers exists
		            String ph_number = cmUtil.getPhoneNumber(dlc);
		            if(ph_number == null || "".equals(ph_number))
		            {
		                callStatus = 3;
		                dlc.setCallStatus(callStatus);
		            }
		        }
		        else
		        {
		            callStatus = 5;
		            dlc.setCallStatus(callStatus);
		        }

		    }
		}else{
			dlc.setCallStatus(3);
			cmUtil.setCallResult(dlc,4, phoneNumDialed);
		}
	}

	/**
	 * Result 3 is always written. The status is 6 or 5 from the retry check when the campaign
	 * allows answering-machine retries, and 3 otherwise.
	 */
	void updateCallStatusForAnsMachineContacts(DialingListConfig dlc, String phoneNumDialed) {
		int callStatus = 0;
		int campaignID       = dlc.getCampaignID();
		if (cmUtil.isAnsMcRetry(campaignID))
		{
		    if (cmUtil.isRetryValid(dlc))
		    {
		        callStatus = 6;
		    }
		    else
		    {
		        callStatus = 5;
		    }
		}
		else
		{
		    callStatus = 3;
		}
		cmUtil.updateDLC(dlc, phoneNumDialed, 3, callStatus);
	}

	/**
	 * Result 2 is written with status 6 or 5 from the retry check. A null or empty getPhoneNumber
	 * afterwards forces status 3 regardless of that check.
	 */
	private void updateCallStatusForFaxContacts(DialingListConfig dlc, String phoneNumDialed){
		int callStatus = 0;
		if (cmUtil.isRetryValid(dlc))
		{
		    callStatus = 6;
		}
		else
		{
		    callStatus = 5;
		}
		cmUtil.updateDLC(dlc, phoneNumDialed, 2, callStatus);
		//we ll check if phone02,03 exists
		String ph_number = cmUtil.getPhoneNumber(dlc);
		if(ph_number == null || "".equals(ph_number))
		{
		    dlc.setCallStatus(3);	
		}
	}


	/**
	 * Result 6 is set, the callback number cleared, and updateDLC then writes result 6 with status
	 * 6 or 5. A null or empty getPhoneNumber afterwards forces status 3.
	 */
	private void updateCallStatusForSkipWrongNumberContacts(
			DialingListConfig dlc, String phoneNumDialed) {
		//Call Result = 6. Defective number. Wrong phone Number
		cmUtil.setCallResult(dlc, 6, phoneNumDialed);
		dlc.setCallbackNumber("");
		// update the callstatus in the database
		int callStatus=0;
		if (cmUtil.isRetryValid(dlc))
		{
		    callStatus = 6;
		}
		else
		{
		    callStatus = 5;
		}
		cmUtil.updateDLC(dlc, phoneNumDialed, 6, callStatus);
		//check whether phone 2/phone 3 information exists
		String ph_number = cmUtil.getPhoneNumber(dlc);
		if(ph_number == null || "".equals(ph_number))
		{
		    dlc.setCallStatus(3);	
		}
	}

	/**
	 * Same shape as the wrong-number case but with result 7. The callback number is cleared before
	 * the retry check.
	 */
	private void updateCallStatusForSkipNotHomeContacts(DialingListConfig dlc,
			String phoneNumDialed) {
		int callStatus = 0;
		dlc.setCallbackNumber("");
		if (cmUtil.isRetryValid(dlc))
		{
		    callStatus = 6;
		}
		else
		{
		    callStatus = 5;
		}
		cmUtil.updateDLC(dlc, phoneNumDialed, 7, callStatus);
		//check whether phone 2/phone 3 information exists
		String ph_number = cmUtil.getPhoneNumber(dlc);
		if(ph_number == null || "".equals(ph_number))
	            {
		dlc.setCallStatus(3);	
		}
	}
	

    /**
     * This method updates Contacts when callStatus is Pending
     */
    private void updateCallStatusForPendingContacts(DialingListConfig dlc,
			String phoneNumDialed, int callStatus, int callResult)
	{
		// Result 13 is treated as a callback outcome. Any other result only sets the given status,
		// and sets the result when it is non-zero.
		if(callResult == 13)
		{
		    int campId = dlc.getCampaignID();
		    // Inside the campaign's callback window, the contact goes back into the in-memory
		    // cache. A single callback is stored at the front of an existing list, or becomes the
		    // whole list for its campaign.
		    if(cmUtil.isInCallbackTimeLimit(dlc.getCallbackDateTime(),getCallbackTimeLimit(campId)*60))
		    {
		        List callbackDlcList = new ArrayList<DialingListConfig>(1);
		        callbackDlcList.add(dlc);
		        addContactsToCampaignContactsCache(campId,callbackDlcList);
		    } else
		    {
		        //if we are here, then phone cannot be validated during callback time limit

		        //check the campaign config for the action to perform (2)
		        //0 - mark the call as RETRY (and do not fail the call)
		        //1 - mark the call FAILED (nothing happens to the callback)
		        //2 - closed the call without failing, nothing happens to the callback 

		        //Get the configuration
		        CampaignConfig campConfig = null;
		        try{
		            campConfig = CampaignConfig.getCampaign(campId);
		        }catch (IOException ioe)
		        {
		            if(obLog.isEnabled(XDEBUG))
		                obLog.debug(XDEBUG, "Import error for config object ",ioe);
		        } catch (ClassNotFoundException cnfe) {
		            if(obLog.isEnabled(XDEBUG))
		                obLog.debug(XDEBUG, "Cannot load config object class ",cnfe);
		        } catch(ConfigException ce)
		        {	  
		            if(obLog.isEnabled(XDEBUG))
		                obLog.debug(XDEBUG, "Error retreiving config object ",ce);
		        }
		        // A failed config read leaves the action at -1, and no branch matches -1, so the
		        // contact keeps what it had apart from the status set by the caller.
		        int action = -1;
		        if (campConfig != null)
		        {
		            action = campConfig.getMissedCallbackAction();
		        }

		        if(obLog.isEnabled(XDEBUG))
		            obLog.debug(XDEBUG, "processOutboundUpdateContactMsg. callback_failed. action: "+action);
		        // Action 0 keeps status 4 and moves the callback a day later. Action 1 writes
		        // result 1 with status 6 and clears the callback number. Action 2 writes result 1
		        // with status 3.
		        if(action == 0)
		        {
		            //for retry, we ll not fail the callback
		            //add 24 hours to the time of the callback//
		            cmUtil.updateDLC(dlc, phoneNumDialed, dlc.getCallResult(), 4);
		            Date callbackDate = dlc.getCallbackDateTime();

		            Calendar cal = Calendar.getInstance();
		            cal.setTime(callbackDate);
		            // Adding one to Calendar.DATE keeps the clock time. For example, a callback
		            // due at 10:00 moves to 10:00 on the next day.
		            cal.add(Calendar.DATE, 1);
		            Date newCallbackDateTime = cal.getTime();
		            dlc.setCallbackDateTime(newCallbackDateTime);

		            if(obLog.isEnabled(XDEBUG))
		                obLog.debug(XDEBUG,"updateCallStatusForPendingContacts: Callback Failed for dlcID: "+dlc.getDialingListID()+ " New callbackDateTime set to: "+newCallbackDateTime.toString());
		        }else if (action == 1)
		        {
		            //we will fail callback
		            cmUtil.updateDLC(dlc, phoneNumDialed, 1, 6); //should be RETRY 6 for a callback_failed. Treat it like a NANA/Reservation failure.
		            dlc.setCallbackNumber("");
		        } else if (action == 2)
		        {
		            //dont fail, close the call
		            cmUtil.updateDLC(dlc, phoneNumDialed, 1, 3);
		        }
		    }
		}else{
			dlc.setCallStatus(callStatus);
			if (callResult != 0)
			{
			    cmUtil.setCallResult(dlc,callResult, phoneNumDialed);
			}
		}
	}
	
	 /**
	  * Passes a null date; the overload below computes its own callback time when a delay applies.
	  */
	 private void updateRetryWithDelayContacts(DialingListConfig dlc,
                String phoneNumDialed, int callStatus, int callResult,
                CampaignConfig campConfig) {
	        updateRetryWithDelayContacts(dlc, phoneNumDialed, callStatus, callResult, campConfig, null);
	 }
	 
	 private void updateRetryWithDelayContacts(DialingListConfig dlc,
                String phoneNumDialed, int callStatus, int callResult,
                CampaignConfig campConfig,Date callbackDate) {
            long delay;
            // Picks the campaign's retry interval for the result: 18 for customer-abandoned calls,
            // 16 and 17 for dialer-abandoned calls, 15 for no answer, and 11 for busy. Any other
            // result gets 0.
            switch(callResult){
                case 18:
                        delay = campConfig.getRetryIntervalForCustomerAbandonedCall();
                        break;
                case 16:
                case 17:
                        delay = campConfig.getRetryIntervalForDialerAbandonedCall();
                        break;
                case 15:
                        delay = campConfig.getRetryIntervalForNoAnswer();
                        break;
                case 11:
                        delay = campConfig.getRetryIntervalForBusyCall(); 
                        break;
                default:
                        delay = 0;
                        break;
            } //switch
            if(obLog.isEnabled(XDEBUG3))
                 obLog.debug(XDEBUG3, "updateRetryWithDelayContacts: delay is: "+delay);

            // A zero interval, whether configured or from an unmapped result, closes the record
            // with status 3 instead of scheduling a retry.
            if(delay == 0){
                //Move this to close State
            	cmUtil.updateDLC(dlc, phoneNumDialed, callResult, 3);
            	dlc.setRetry(false);
                if(obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG,"updateRetryWithDelayContacts: delay is set to 0, hence marked the record as CLOSED");
            }else{
                // delay is a long, so the product is computed in long arithmetic. An interval of
                // 30 gives now + 1,800,000 ms, stored as GMT.
                callbackDate = new Date(System.currentTimeMillis() + delay * 60 * 1000);
                dlc.setCallbackDateTime(CMgrUtil.convertToGmt(callbackDate));
                dlc.setRetry(false);
                cmUtil.updateDLC(dlc, phoneNumDialed, callResult, callStatus);
            }
          	
            if(obLog.isEnabled(XDEBUG))
                obLog.debug(XDEBUG,"updateRetryWithDelayContacts: RETRIES_WITH_DELAY for :"+dlc.getDialingListID()+ " callResult: "+callResult+ " callStatus: "+ callStatus+" New callbackDateTime set to: "+ CMgrUtil.convertToGmt(callbackDate));
            // Runs after either branch, so used-up retries end with status 5 even when the record
            // was just closed with status 3.
            if(!cmUtil.isRetryValid(dlc)){
            	if(obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG, "Retry for callback reached MAXIMUM ATTEMPTS:...");   
                dlc.setCallStatus(5);
                dlc.setRetry(false);
            }
	}
	 
    /**
     * Removes the contacts with the dialed number from memory and marks
     * the matching records as Do Not Call.
     * @param phoneNumDialed
     */
    private void updateContactsAsDNC(String phoneNumDialed) {
        // Removes every cached contact whose phone01, phone02 or phone03 equals the dialled
        // number, across all campaigns. It then releases the lock before updating and exporting
        // the stored records.
        campaignToContactsTableLock.lock();
        try{
            Collection<List<DialingListConfig>> dlcArrayLists = campaignToContactsTable.values();
            Iterator<List<DialingListConfig>> iter = dlcArrayLists.iterator();
            while(iter.hasNext()){
                List<DialingListConfig> dlcList =iter.next();
                Iterator<DialingListConfig> dlcIterator = dlcList.iterator();
                while(dlcIterator.hasNext()){
                    DialingListConfig dlci =dlcIterator.next();
                    // Comparison is exact String.equals, so the same number written in a different
                    // format is not matched.
                    if(isPhoneNumDialedValid(phoneNumDialed, dlci)){
                        try{
                            dlcIterator.remove();
                            if(obLog.isEnabled(XDEBUG))
                                obLog.debug(XDEBUG,"CampaignMgr:updateContactsAsDNC - removing dlcID: " + dlci.getDialingListID()+ " from CampaignMgr's memory");
                        }catch(Exception e){
                            obLog.debug(DEBUG,"CampaignMgr:updateContactsAsDNC - unable to remove contact from dlcArrayList",e);
                        }
                    }
                }
            }
        }finally{
            campaignToContactsTableLock.unlock();
        }
        // Runs after the lock is released, so the store update and file export do not block other
        // users of the contact cache.
        updateDonotCallContacts(phoneNumDialed);
    }

    /**
     * True when the dialled number equals any of the contact's three phone fields exactly.
     */
    private boolean isPhoneNumDialedValid(String phoneNumDialed, DialingListConfig dlc){

        return (phoneNumDialed.equals(dlc.getPhone01()) ||
                phoneNumDialed.equals(dlc.getPhone02()) ||
                phoneNumDialed.equals(dlc.getPhone03()));
    }


	/**
	 * Marks every stored record with this number as result 5 and status 3 in one bulk replace. It
	 * then calls exportDoNotCallContacts, which writes the records with result 5 to a file and
	 * deletes them. Exceptions from the lookup or the replace are logged, and the export is
	 * skipped.
	 */
	private void updateDonotCallContacts(String phoneNumber)
	{
	    try
	    {
	        //Get all records with this phone number in db
	        Config[] contactsToUpdate = DialingListConfig.getDialingListRecordsByPhoneNum(phoneNumber);
	        if(obLog.isEnabled(DEBUG))
	            obLog.debug("CampaignMgr.updateDonotCallContacts: Num contacts to update:"+contactsToUpdate.length+"as they have DNC number:"+phoneNumber);
	        if (contactsToUpdate != null && contactsToUpdate.length > 0)
	        {
	            // The lookup can return the same record more than once; duplicates are removed so
	            // each record appears once in the bulk replace.
	            List noDupes = removeDupes(contactsToUpdate);
	            int size = noDupes.size();
	            DialingListConfig[] dlcArray = new DialingListConfig[size];
	            for(int j=0;j < size;j++)
	            {
	                DialingListConfig dlc = (DialingListConfig)noDupes.get(j);
	                if( dlc.getCallResult() != 5){
	                    dlc.setCallResult(5);  // set callResult to Cust_No_Call / DNC.
	                }
	                if (dlc.getCallStatus() != 3){
	                    dlc.setCallStatus(3);  // set to CLOSED
	                }
	                if(obLog.isEnabled(XDEBUG))
	                    obLog.debug("CampaignMgr.updateDoNotCallContacts(): Updating dlcID: " + dlc.getDialingListID()+" with callStatus=CLOSED and callResult=CUST_NO_CALL");
	                dlcArray[j] = dlc;
	            }
	            // One Config.replace call writes all records. If it throws, the outer catch logs
	            // the error and the export below does not run.
	            Config.replace(dlcArray);
	        }

	        //Save the Do Not Call records to a file before they are removed from the Dialing list
	        boolean errorOccurred = exportDoNotCallContacts();

	        // The export reports true on any write or delete error; this method only logs that
	        // flag.
	        if(obLog.isEnabled(XDEBUG))
	            obLog.debug("CampaignMgr.updateDonotCallContacts() - Delete... errorOccurred="+errorOccurred+"...");


	    }catch(ConfigException cfe)
	    {
	        if(obLog.isEnabled(XDEBUG)) 
	            obLog.debug(XDEBUG, "CampaignMgr.updateDoNotCallContacts() - Config Error Occured "+cfe.getMessage(), cfe);
	    }catch(java.io.IOException ioe)	{
	        if(obLog.isEnabled(XDEBUG)) 
	            obLog.debug(XDEBUG, 
	                    "CampaignMgr.updateDoNotCallContacts() - IO Error occured  "+ioe.getMessage(), ioe);
	    }catch(ClassNotFoundException cnfe){
	        if(obLog.isEnabled(XDEBUG)) 
	            obLog.debug(XDEBUG, 
	                    "CampaignMgr.updateDoNotCallContacts() - DialingListConfig class not found "+cnfe.getMessage() , cnfe);
	    }
	}

	/**
	 * This method is used to export the Do Not Call contacts in the Dialing List to an exchange file
	 * and delete them from the Dialing List
	 */

	private boolean exportDoNotCallContacts(){


	    // Reads every record with result 5, appends them to the file, and deletes them from the
	    // store only after the file is written. A write failure returns true before any deletion,
	    // so the records stay in the store.
	    boolean isError = false;

	    try
	    {

	        Config[] configs = DialingListConfig.getDialingListRecordsByCallResult(5);  //5 : Do Not Call

	        if (configs != null && configs.length > 0)
	        {
	            int size = configs.length;

	            BufferedWriter out = null;
	            try {
	                // The relative path resolves against the process working directory. The
	                // FileWriter opens in append mode, so each export adds a blank line, a
	                // timestamp line and one line per record to the end.
	                File file = new File("DoNotCall.txt");
	                out = new BufferedWriter(new FileWriter(file, true));	

	                out.newLine();
	                out.write(new Date(System.currentTimeMillis()).toString());
	                out.newLine();

	                //Write out the DNC list to the text file before delete them
	                for(int i = 0; i < size; i++)
	                {
	                    out.write(((DialingListConfig)configs[i]).exportString());
	                    out.newLine();
	                }


	            }catch (Exception e)
	            {
	                if(obLog.isEnabled(DEBUG))
	                    obLog.debug("CampaignMgr.exportDoNotCallContacts(): error writing to file "+e );
	                isError = true;
	                // Returning from the catch still runs the finally block, so the writer opened
	                // before the failure is closed.
	                return isError;
	            }  
	            finally {
	                if (out != null)
	                    out.close();
	            }

	            //Delete the DNC list
	            for(int j=0; j<size; j++)
	            {
	                // Each deletion is independent; one failure sets the error flag, and the loop
	                // continues with the next record.
	                try
	                {
	                    ((DialingListConfig)configs[j]).delete();
	                }
	                catch (Exception de)
	                {
	                    if (obLog.isEnabled(DEBUG))
	                        obLog.debug("CampaignMgr.exportDoNotCallContacts - Error deleting DialingList Do Not Call record: "+de);    
	                    isError = true;
	                }

	            }

	        }

	    } catch (ConfigNotFoundException e)
	    {
	        // ConfigNotFoundException means there is nothing to export, so isError stays false.
	        if(obLog.isEnabled(XDEBUG))
	        {
	            obLog.debug(XDEBUG,"CampaignMgr.exportDoNotCallContacts - No DialingList Do Not Call records to export "+e);
	        }
	    } catch (Exception ex)
	    {
	        if(obLog.isEnabled(XDEBUG))
	        {
	            obLog.debug(XDEBUG,"CampaignMgr.exportDoNotCallContacts - No DialingList Do Not Call records to export "+ex);
	        }
	    }

	    return isError;
	}

	/**
	 * Keeps the first occurrence of each element in input order, comparing with equals via
	 * contains. Cost grows with the square of the input size.
	 */
	private List removeDupes(Config[] dConfigs)
	{
	    ArrayList noDupes = new ArrayList(dConfigs.length);

	    for(int i=0; i<dConfigs.length; i++)
	    {
	        if(!noDupes.contains(dConfigs[i]))
	            noDupes.add(dConfigs[i]);
	    }

	    noDupes.trimToSize();
	    return noDupes;
	}

    /**
     * Returns a new list copied under the lock, in the map's insertion order, so callers can
     * iterate it without holding allCampaignsLock.
     */
    public List<CampaignConfig> getAllCampaigns() {
        ArrayList<CampaignConfig> retVal = new ArrayList<CampaignConfig>();
        allCampaignsLock.lock();
        try{
            retVal.addAll(allCampaigns.values());
        }finally{
            allCampaignsLock.unlock();
        }
        return retVal;
    }

    /**
     * Put semantics: an existing ID is overwritten in place and keeps its position.
     */
    public void addToAllCampaigns(CampaignConfig campConfig) {
        allCampaignsLock.lock();
        try{
            allCampaigns.put(campConfig.getCampaignID(), campConfig);
        }finally{
            allCampaignsLock.unlock();
        }
    }

    /**
     * A null argument is ignored, and removal is by the config's campaign ID.
     */
    public void deleteFromAllCampaigns(CampaignConfig campConf)
    {
        if(campConf == null)
            return;
        allCampaignsLock.lock();
        try{
            allCampaigns.remove(campConf.getCampaignID());
        }finally{
            allCampaignsLock.unlock();
        }
    }

    /**
     * Same put as addToAllCampaigns but null-safe and logged. It is used wherever a fresher config
     * replaces a mirrored one.
     */
    private void replaceCampaignInAllCampaigns(CampaignConfig replaceCamp){
        if(replaceCamp == null){
            return;
        }
        allCampaignsLock.lock();
        try{
            allCampaigns.put(replaceCamp.getCampaignID(), replaceCamp);
        }finally{
            allCampaignsLock.unlock();
        }
        if (obLog.isEnabled(DEBUG))
            obLog.debug("CampaignMgr.replaceCampaignInAllCampaigns: campaignID:"+replaceCamp.getCampaignID());
    }

    /**
     * List.contains boxes the int, so matching is by value, not by index.
     */
    public boolean isActiveCampaign(int campaignID)
    {
        boolean isActive = false;
        if(activeCampaigns.contains(campaignID))
            isActive = true;
        if (obLog.isEnabled(DEBUG))
            obLog.debug("CampaignMgr.isActiveCampaign: campaignID:"+campaignID+ ' '+isActive);
        return isActive;
    }

    /**
     * Adds the ID only if absent. Only a new addition also goes to the SIP round-robin list, so
     * repeating the call for a running campaign changes nothing.
     */
    public void addToActiveCampaigns(CampaignConfig campaignConfig)
    {
        int campaignID = campaignConfig.getCampaignID();
        boolean newCamp = false;
        activeCampaignsLock.lock();
        try{
            if (!activeCampaigns.contains(campaignID)) {
                newCamp = activeCampaigns.add(campaignID);
            }
        }finally{
            activeCampaignsLock.unlock();
        }

        if(newCamp){
            addSIPCampaignToCircularList(campaignConfig, campaignID);
            if(obLog.isEnabled(DEBUG))  
                obLog.debug(DEBUG,"CampaignMgr: addToActiveCampaigns: campaignID=" + campaignID);
        }
    }

    /**
     * Only dialer types 1 and 2 join the round-robin list. For example, a campaign with dialer
     * type 0 is active but never returned by SIPCampaignIDCircularList.next().
     */
    protected void addSIPCampaignToCircularList(
            CampaignConfig campaignConfig, int campaignID) {
        byte algorithmType = campaignConfig.getDialerType();
        if(algorithmType == 1 || algorithmType == 2){
            sipCampaignIDListLock.lock();
            try{
                sipCampaignIDList.add(campaignID);
                if(obLog.isEnabled(DEBUG))  
                    obLog.debug(DEBUG,"CampaignMgr: addSIPCampaignToCircularList: Added CampaignID:" + campaignID);
            }finally{
                sipCampaignIDListLock.unlock();
            }
        }
    }

    /**
     * Removes the ID from both the active list and the SIP list, each under its own lock. An ID
     * that is not present is ignored.
     */
    public void removeFromActiveCampaigns(int campaignID)
    {
        if(obLog.isEnabled(DEBUG))  
            obLog.debug(DEBUG,"CampaignMgr:removeFromActiveCampaigns -- attempt removing campaignID:" + campaignID);
        activeCampaignsLock.lock();
        try{
            // Boxing selects List.remove(Object); a bare int would remove the element at that
            // index.
            activeCampaigns.remove(new Integer(campaignID));
            if(obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG,"CampaignMgr: removeFromActiveCampaigns: Removed from activeCampaigns the CampaignID:" + campaignID);
        }finally{
            activeCampaignsLock.unlock();
        }
        sipCampaignIDListLock.lock();
        try{
            sipCampaignIDList.remove(campaignID);
            if(obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG,"CampaignMgr: removeFromActiveCampaigns: Removed from sipCampaignIDList the CampaignID:" + campaignID);
        }finally{
            sipCampaignIDListLock.unlock();
        }
    }

    /**
     * For a campaign with nothing cached, the caller's list is stored as given, with no
     * reordering. Otherwise callbacks and retries go to the front and other contacts to the end.
     * Example: existing [a], batch [c1 callback, n1, c2 callback] gives [c2, c1, a, n1], since
     * each front insertion goes ahead of the last.
     */
    public void addContactsToCampaignContactsCache(int campaignID, List<DialingListConfig> dlc)
    {
        List<DialingListConfig> finalDLC = null;
        campaignToContactsTableLock.lock();
        try{
            if(obLog.isEnabled(XDEBUG))  
                obLog.debug(XDEBUG,"CampaignMgr: addCampaignToHash: campaign ID" + campaignID+ "#of dlc="+dlc.size());
            Integer intCampaignID = campaignID;
            if (!campaignToContactsTable.containsKey(intCampaignID))
            {
                // The caller's list object itself becomes the cache entry, so the caller must not
                // change it afterwards.
                campaignToContactsTable.put(intCampaignID,dlc);
                if(obLog.isEnabled(XDEBUG))  
                    obLog.debug(XDEBUG, "CampaignMgr: addCampaignToHash: # of dlc added="+dlc.size());
            } else
            {
                finalDLC = campaignToContactsTable.get(intCampaignID);
                //-- if callback, add to begining of list, else add to end
                int size = dlc.size();
                for (int i=0; i<size; i++)
                {
                    if (!dlc.get(i).isCallback() && !dlc.get(i).isRetry())
                    {
                        finalDLC.add(dlc.get(i));
                    } else
                    {
                        finalDLC.add(0, dlc.get(i));
                    }
                    if(obLog.isEnabled(XDEBUG))  
                        obLog.debug(XDEBUG, "CampaignMgr: addCampaignToHash: added dlcID: "+ dlc.get(i).getDialingListID());
                }

                // Puts back the same list object that was changed in place; the table already
                // refers to it.
                campaignToContactsTable.put(intCampaignID, finalDLC);
            }
        }finally{
            campaignToContactsTableLock.unlock();
        }
    }

    /**
     * Collects campaign IDs that have cached contacts but are no longer active. Each one's
     * contacts are then written back with status 1 and its entry removed.
     */
    public void removeContactsForInactiveCamps()
    {
        List<Integer> delCamps = new ArrayList<Integer>(1);
        campaignToContactsTableLock.lock();
        try{
            Enumeration<Integer> campaigns = campaignToContactsTable.keys();

            while (campaigns.hasMoreElements())
            {
                int campID = campaigns.nextElement().intValue();
                if (!isActiveCampaign(campID))
                {
                    delCamps.add(campID);
                }
            }

            if (delCamps.size() > 0)
            {
                if(obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG,"CampaignMgr.removeContactsForInactiveCamps(): about to remove contacts from memory");
                int size = delCamps.size();
                List dlcList = null;
                for (int i=0; i<size; i++)
                {
                    Integer campaignID = delCamps.get(i);
                    dlcList = (ArrayList)campaignToContactsTable.get(campaignID);
                    // Contacts are written back before the entry is dropped, so they are not held
                    // only in memory when the campaign leaves the table.
                    recallContacts(campaignID,dlcList);
                    campaignToContactsTable.remove(campaignID);
                    if(obLog.isEnabled(XDEBUG))
                        obLog.debug(XDEBUG,"CampaignMgr.getContactsFromMemory(): removed campaignID:"+campaignID);

                }
            }

        }finally{
            campaignToContactsTableLock.unlock();
        }
    }

    /**
     * A null list does nothing. Otherwise every contact is set to status 1 and all are written in
     * one Config.replace, whose failure is only logged.
     */
    public void recallContacts(int campID, List contactsToRecall){
        if(contactsToRecall == null){
            return;
        }
        if(obLog.isEnabled(DEBUG)) {
            obLog.debug("ReadContactsThread: About to recall contacts since campaign is no longer active. CampaignID: "+campID);
        }
        DialingListConfig dlcRecallArray[] = new DialingListConfig[contactsToRecall.size()];
        int i =0;
        for (Iterator it = contactsToRecall.iterator(); it.hasNext(); )
        {
            DialingListConfig dlc = (DialingListConfig)it.next();
            // Status 1 is set on the in-memory objects before the write, so they carry it even if
            // the replace fails.
            dlc.setCallStatus(1);	//unknown, we ll not mark it as closed, we will put it back to be called while campaign wakes up
            dlcRecallArray[i] =  dlc;
            i++;
        }

        try {
            //if this fails, just log it.
            Config.replace(dlcRecallArray);
        } catch(Exception ex) {
            if (obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "CampaignMgr.recallContacts: encountered exception", ex);
        }
    }

    /**
     * Returns the internal list itself, so callers see later changes and any change they make
     * affects this object.
     */
    public List getActiveCampaigns()
    {
        return activeCampaigns;
    }

    /**
     * Tests only whether the key exists. A campaign stored with an empty list through
     * addContactsToCampaignContactsCache still reports true.
     */
    public boolean  isContactsPresent(int campaignID)
    {
        campaignToContactsTableLock.lock();
        try{
            return ( campaignToContactsTable.containsKey(campaignID) );
        }finally{
            campaignToContactsTableLock.unlock();
        }
    }

    /**
     * Returns 0 for a campaign with no entry, otherwise the current size of its cached list.
     */
    public int totalContactsInMemory(int campaignID)
    {
        campaignToContactsTableLock.lock();
        try{
            List dlcs = campaignToContactsTable.get(campaignID);
            if(dlcs == null)
                return 0;
            else
                return dlcs.size();
        }finally{
            campaignToContactsTableLock.unlock();
        }
    }

    /**
     * Removes the campaign from every CSQ's list. A list emptied this way stays in the table, and
     * getCampaignIdList turns it into a null result.
     */
    private void removeCSQCampaignFromHash(Integer campaignID)
    {
        csqToCampaignsTableLock.lock();
        try{
            List camps = null;
            Enumeration csqs = CSQToCampaignsTable.keys();
            while (csqs.hasMoreElements()){
                Integer iCsqID = (Integer)csqs.nextElement();
                camps = (ArrayList)CSQToCampaignsTable.get(iCsqID);
                if(camps != null){
                    camps.remove(campaignID);
                    //update the camp list for this csq ID
                    CSQToCampaignsTable.put(iCsqID,camps);
                    if(obLog.isEnabled(XDEBUG)) 
                        obLog.debug(XDEBUG,"CampaignMgr.removeCSQCampaignFromHash(): removed csqID:"+iCsqID.intValue()+", campaignID:"+campaignID.intValue());
                }
            }
        }finally{
            csqToCampaignsTableLock.unlock();
        }
    }

    /**
     * Drops the CSQ's entry entirely; a CSQ that is not present is ignored.
     */
    private void removeCSQFromCSQCampaignHash(int csqID)
    {
        Integer intCSQID = csqID;
        csqToCampaignsTableLock.lock();
        try{
            if (CSQToCampaignsTable.containsKey(intCSQID)){
                CSQToCampaignsTable.remove(intCSQID);
            }
        }finally{
            csqToCampaignsTableLock.unlock();
        }
        if(obLog.isEnabled(XDEBUG)) 
            obLog.debug(XDEBUG,"CampaignMgr.removeCSQFromCSQCampaignHash(): removed csqID:"+csqID);
    }

    /**
     * Removes one campaign from one CSQ's list, boxing the ID so List.remove(Object) is used;
     * missing CSQs or IDs are ignored.
     */
    private void removeCampaignFromCSQCampaignHash(int campaignID, int csqID)
    {
        Integer intCSQID = csqID;
        csqToCampaignsTableLock.lock();
        try{
            if (CSQToCampaignsTable.containsKey(intCSQID)){
                List camps=(ArrayList)CSQToCampaignsTable.get(intCSQID);
                if(camps != null && camps.contains(campaignID)){
                    camps.remove(new Integer(campaignID));
                    //now save the list after updating it
                    CSQToCampaignsTable.put(intCSQID,camps);
                }
            }
        }finally{
            csqToCampaignsTableLock.unlock();
        }
        if(obLog.isEnabled(XDEBUG)) 
            obLog.debug(XDEBUG,"CampaignMgr.removeCampaignFromCSQCampaignHash(): removed campaignID:"+campaignID);
    }

    /**
     * Creates the CSQ's list on first use and otherwise appends the campaign only if it is absent,
     * so this path never adds repeats.
     */
    private void addCampaignToCSQCampaignHash(int campaignID, int csqID)
    {
        Integer intCSQID = csqID;
        Integer intCampId = campaignID;
        List camps = null;
        csqToCampaignsTableLock.lock();
        try{
            if (CSQToCampaignsTable.containsKey(intCSQID))
            {
                camps=(ArrayList)CSQToCampaignsTable.get(intCSQID);
                if (camps!=null){
                    if(!camps.contains(intCampId)){
                        camps.add(intCampId);
                        CSQToCampaignsTable.put(intCSQID,camps);
                    }
                }
            } 
            else
            {
                camps = new ArrayList<Integer>(1);
                camps.add(intCampId); 
                CSQToCampaignsTable.put(intCSQID,camps);
            }
        }finally{
            csqToCampaignsTableLock.unlock();
        }
        if(obLog.isEnabled(XDEBUG)) 
            obLog.debug(XDEBUG,"CampaignMgr.addCampaignToCSQCampaignHash(): added campaignID:"+campaignID+" csq id: "+csqID);
    }

    /**
     * Created by a field initializer, so it exists before init() registers it. destroy()
     * unregisters the same object.
     */
    ConfigListener campaignConfigListener = new ConfigListener() {
        public void configCreated(ConfigEvent event) {
            CampaignConfig campaignConfig = null;
            try{
                campaignConfig = (CampaignConfig) event.getConfig();
                if(campaignConfig != null){
                    int campaignId = campaignConfig.getCampaignID();
                    String campaignName = campaignConfig.getCampaignName();
                    // Put semantics, so a create event for an ID already mirrored replaces it and
                    // is still announced as added.
                    replaceCampaignInAllCampaigns(campaignConfig);
                    if(obLog.isEnabled(DEBUG))  
                        obLog.debug("CampaignMgr.configCreated: Added campaign ID:" + campaignId);

                    if(isDirectPreviewCampaign(campaignConfig) )
                    {
                        SubsystemRmCm.getEventQueue().postEvent(new OutboundCampaignAddedEvent(campaignId,campaignName));
                    }
                    else{
                        SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPCampaignAddedEvent(campaignId,campaignName,campaignConfig.getDialerType(),campaignConfig.getCampaignType()));
                    }
                }
                else
                {
                    if(obLog.isEnabled(DEBUG))
                        obLog.debug("CampaignMgr.configCreated: CampaignConfig is NULL");
                }
            }
            catch(Throwable e)
            {
                if(obLog.isEnabled(DEBUG))	  
                    obLog.debug("CampaignMgr.configCreated: Failed to get CampaignConfig campaignID from " + event , e);
            }

        }
        public void configModified(ConfigEvent event) {
            CampaignConfig campaignConfig = null;
            try{
                campaignConfig = (CampaignConfig) event.getConfig();
                if (campaignConfig != null){
                    int campaignId = campaignConfig.getCampaignID();
                    String campaignName = campaignConfig.getCampaignName();
                    if(obLog.isEnabled(DEBUG))  
                        obLog.debug("CampaignMgr.configModified(): campaign ID:" + campaignConfig.getCampaignID());

                    // For direct-preview campaigns, the CSQ diff runs before
                    // replaceCampaignInAllCampaigns because it compares the incoming config with
                    // the one still mirrored. Swapping the two calls would always find no
                    // difference.
                    boolean isDirectPreviewCampaign = isDirectPreviewCampaign(campaignConfig);
                    if(isDirectPreviewCampaign){
                        processCSQChange(campaignConfig, campaignId);    // if we received a change on csq list then we need to take care on that
                    }

                    replaceCampaignInAllCampaigns(campaignConfig);


                    if(isDirectPreviewCampaign){
                        SubsystemRmCm.getEventQueue().postEvent(new OutboundCampaignModifiedEvent(campaignId,campaignName));
                    }else{
                        SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPCampaignModifiedEvent(campaignId,campaignName));
                    }
                    if(obLog.isEnabled(DEBUG))  
                        obLog.debug("Interrupting CheckCampaignStartStop Thread");
                    // The CheckCampaignStartStop thread is interrupted after every modification so
                    // it re-evaluates schedules without waiting out its own timing.
                    CheckCampaignStartStop.instance().interrupt();
                }
                else{
                    if(obLog.isEnabled(DEBUG))
                        obLog.debug("CampaignMgr.configModified(): CampaignConfig is NULL");
                }
            } catch(Throwable e) {
                if(obLog.isEnabled(DEBUG))	  
                    obLog.debug("CampaignMgr.configModified():Failed to get CampaignConfig campaignID from " + event, e);
            }
        }

        // Does nothing when the campaign is not mirrored. Otherwise it removes the campaign from
        // the mirror and either stops it, if active, or deletes its dialer data, if not. It then
        // posts the deleted event on the queue matching the campaign type.
        public void configDeleted(ConfigEvent event) {		           
            CampaignConfig deletedCampaign = getDeletedCampaign(obLog, event);
            if (deletedCampaign != null){
            	int deletedCampaignID = deletedCampaign.getCampaignID();
            	String deletedCampaignName = deletedCampaign.getCampaignName();
                // Read before the removal below, so the active or inactive decision reflects the
                // state at the moment of deletion.
                boolean isActive = isActiveCampaign(deletedCampaignID);
                deleteFromAllCampaigns(deletedCampaign);  // delete from all campaigns with ID
                SubsystemOutbound.instance().logMsg(DEBUG,"CampaignMgr.configDeleted: Deleted campaign ID:" + deletedCampaignID);
                if(isActive){
                	SubsystemOutbound.instance().logMsg(XDEBUG,"CampaignMgr.configDeleted: cleaning up internal data structures.");
                    removeCampaignConfigFromMemory(deletedCampaign);
                    SubsystemOutbound.instance().logMsg(XDEBUG,"CampaignMgr.configDeleted: posting stopCampaignMsg");
                    int intDialerType = deletedCampaign.getDialerType();
                    DialerType dialerType = Dialer.getDialerTypeUsingCampaignConfig(deletedCampaign.getCampaignType(), 	
                                                                                                                    intDialerType);
                    OutboundStopCampaignMsg stopCampaignMsg = new OutboundStopCampaignMsg(deletedCampaignID, dialerType);
                    SubsystemOutbound.instance().getOutboundMsgQ().post(stopCampaignMsg);
                }else{
                	// An inactive campaign has no running dialer to stop, so its stored dialer
                	// data is removed directly.
                	DialerUtil.deleteAllCampaignDataForCampaign(deletedCampaignID);
                }
                if(isDirectPreviewCampaign(deletedCampaign))
                {
                    SubsystemRmCm.getEventQueue().postEvent(new OutboundCampaignDeletedEvent(deletedCampaignID,deletedCampaignName ) );
                }
                else{
                	// Campaigns of type 0 also release their license count, keyed by the
                	// "CAMP_ID_KEY#" prefix plus the ID.
                	if (isIVRBasedCampaign(deletedCampaign)){
                		Cluster.getCluster().getLicense().deleteLicenseCountForCampaign("CAMP_ID_KEY#"+deletedCampaignID);
                	}
                    SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPCampaignDeletedEvent(deletedCampaignID,deletedCampaignName));
                }	        	
            }
        }

        // Refresh events are ignored; the mirror changes only on create, modify and delete.
        public void configRefresh(ConfigEvent event) {
        }

        public void configRefreshAll(ConfigEvent event) {
        }
    };

    /**
     * Marks the campaign active and, for type 1, appends its ID to each of its CSQ lists. There is
     * no repeat check, so a repeated call adds the ID again; getCampaignIdList collapses such
     * repeats.
     */
    public void addCampaignConfigToMemory(CampaignConfig cc)
    {
        List<Integer> campsForThisCSQ       = null;

        addToActiveCampaigns(cc);

        //Get all the CSQs that belong to this campaign
        //and Cache the CSQIDs with the Campaign Config
        Integer icampID = cc.getCampaignID();
        if(obLog.isEnabled(XDEBUG2))
            obLog.debug(XDEBUG2, "CampaignMgr.addCampaignConfigToMemory(): # about to get csqs for campaignID:"+icampID.intValue());

        if (isAgentBasedCampaign(cc))
        {
          //get an array for the csqs that belong to this campaign
            int[] csqs = cc.getCSQIDs();
            if (csqs.length > 0)
            {
                csqToCampaignsTableLock.lock();
                try{
                for (int j=0; j<csqs.length; j++)
                {
                    // now populate hashmap of CSQ to Campaigns
                    Integer icsqID = csqs[j];
                    if (CSQToCampaignsTable.containsKey(icsqID))
                    {
                        campsForThisCSQ = CSQToCampaignsTable.get(icsqID);
                    }
                    else
                    {
                        campsForThisCSQ = new ArrayList<Integer>(1);
                    }

                    if(obLog.isEnabled(XDEBUG)) 
                        obLog.debug(XDEBUG,"CampaignMgr.addCampaignConfigToMemory(): # of campaigns csqID:"+csqs[j]+" assigned to="+campsForThisCSQ.size());

                    campsForThisCSQ.add(icampID);
                    if(obLog.isEnabled(XDEBUG)) 
                        obLog.debug(XDEBUG,"CampaignMgr.addCampaignConfigToMemory(): # added campaignID:"+cc.getCampaignID()+" for csqID="+csqs[j]);
                    CSQToCampaignsTable.put(icsqID, campsForThisCSQ);
                }
                }finally{
                    csqToCampaignsTableLock.unlock();
                }
            }
        }
    }

    /**
     * Removes the campaign from the active and SIP lists, writes any cached contacts back with
     * status 1, drops the cache entry, and removes the campaign from every CSQ list.
     */
    public void removeCampaignConfigFromMemory(CampaignConfig cc)
    {
        Integer icampID = cc.getCampaignID();
        List dList =null;
        if(obLog.isEnabled(XDEBUG))
            obLog.debug(XDEBUG,"CampaignMgr.removeCampaignConfigFromMemory(): about to remove campaignID:"+icampID.intValue());
        removeFromActiveCampaigns(icampID);
        campaignToContactsTableLock.lock();
        try{
            CampaignConfig campaignConfig = getCampaignConfig(icampID);
            // The write-back happens only while the campaign is still in allCampaigns. Without it,
            // the cached contacts are dropped from memory without being written.
            if (campaignConfig != null)
            {
                dList = (List)campaignToContactsTable.get(icampID);
                if(dList != null)
                {
                    DialingListConfig[] dlcArray = new DialingListConfig[dList.size()];
                    int index = 0;
                    for(Iterator iter = dList.iterator();iter.hasNext();)
                    {
                        DialingListConfig dlc = (DialingListConfig)iter.next();
                        dlc.setCallStatus(1);				   
                        dlcArray[index] = dlc;
                        index++;
                        if(obLog.isEnabled(DEBUG))
                            obLog.debug("CampaignMgr.removeCampaignConfigFromMemory: remove from memory dlcID: " + dlc.getDialingListID());
                    }
                    try
                    {
                        //if this fails, just log it.
                        Config.replace(dlcArray);
                    }	catch(IOException ioe)
                    {
                        if(obLog.isEnabled(DEBUG))
                            obLog.debug("CampaignMgr.removeCampaignConfigFromMemory: Unable to update DialingListConfig object in repository: ",ioe);
                    }catch(ConfigException ce)
                    {
                        if(obLog.isEnabled(DEBUG))
                            obLog.debug("CampaignMgr.removeCampaignConfigFromMemory: Unable to update DialingListConfig object in repository: ",ce);
                    }   		 															 
                }
            }		 		

            //remove the contacts cached for this campaign
            if (campaignToContactsTable.containsKey(icampID))
            {
                campaignToContactsTable.remove(icampID);
                if(obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG,"CampaignMgr.getContactsFromMemory(): removed campaignID:"+icampID);
            }
        }finally{
            campaignToContactsTableLock.unlock();
        }

        removeCSQCampaignFromHash(icampID);
    }

    /**
     * Called when a CSQ is deleted. It updates the CSQ lists of every campaign linked to the CSQ,
     * active or not, both in the store and in the mirror. It then removes the CSQ from the
     * assigned list and, when active campaigns are involved, asks the dialer to recall their
     * contacts.
     */
    public void processOutboundEsdDeletedEventMsg(OutboundEsdDeletedEventMsg msg){
        int csqID = msg.getCSQId();
        if(obLog.isEnabled(XDEBUG))
            obLog.debug(XDEBUG, "Processing OutboundEsdDeletedEventMsg for csqID:"+csqID);

        //Get active campaigns
        int[] campaignIDs = getCampaignIdList(csqID);
        List<Integer> inactiveCampaignIDs = getInactiveCampaignIdList(csqID);  
        boolean isActiveCampaignExists = false;
        boolean isInactiveCampaignExists = false;
        if(campaignIDs != null && campaignIDs.length > 0){
            isActiveCampaignExists = true;
        }
        if(inactiveCampaignIDs.size() > 0){
            isInactiveCampaignExists = true;
        }

        if(isActiveCampaignExists || isInactiveCampaignExists){
            List campsToReplace = new ArrayList<CampaignConfig>(3);
            if(isActiveCampaignExists){
                //remove this CSQ from the CSQ-to-campaigns cache
                removeCSQFromCSQCampaignHash(csqID);
            }
            if(isActiveCampaignExists){
                //remove this CSQ from the CSQ list of each active campaign
                updateCSQforActiveCampaign(csqID, campaignIDs, campsToReplace);
            }
            if(isInactiveCampaignExists){
                updateCSQForInctiveCampaign(csqID, inactiveCampaignIDs, campsToReplace);
            }

		// Replace the updated CampConfigs to In-Memory config list
            Iterator iter = campsToReplace.iterator();
            while(iter.hasNext()){
                CampaignConfig  cc = (CampaignConfig)iter.next();
                replaceCampaignInAllCampaigns(cc);
                if (obLog.isEnabled(DEBUG))  
                    obLog.debug(DEBUG, "Updated CSQ list in memory for campaignID:"+cc.getCampaignID());
            }

            //Also remove the csq from assigned list in OBSSConfig
            SubsystemOutbound.instance().removeCSQFromAssigned(csqID);
            if (obLog.isEnabled(DEBUG))  
                obLog.debug(DEBUG, "Removed from OBSSConfig CSQID:"+csqID);

            if(isActiveCampaignExists){
                //post a msg to take these records off the dialer
                if(obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG, "Posting OutboundRecallContactsMsg for csqID:"+csqID);
                int csqIDs[] = {csqID};
                // Only the first active campaign chooses the dialer type for the whole recall. For
                // example, if campaign 10 runs on AgentDialer and 11 does not, IDs {10, 11} are
                // recalled with AGENT_DIALER.
                int campaignID = campaignIDs[0];
                DialerType dialerType = DialerType.PREVIEW_DIALER;
                if(AgentDialer.instance().getRunningCampaigns().get(campaignID) != null)
                {
                    dialerType = DialerType.AGENT_DIALER;	
                }
                obMsgQ.post(new OutboundRecallContactsMsg(true, campaignIDs, csqIDs, dialerType));
            }
        }

    }

    /**
     * For each inactive campaign still mirrored, computes a new CSQ array with ArrayUtils.remove,
     * sets it, and persists it with replace(). Only successful campaigns go into campsToReplace;
     * an exception skips that campaign with a log line.
     */
    void updateCSQForInctiveCampaign(int csqID,List inactiveCampaignIDs, List campsToReplace) {
//      ok, this is inactive, so get all the csq IDs in this campaign
        Iterator iterInactiveCamps = inactiveCampaignIDs.iterator(); 
        while(iterInactiveCamps.hasNext()){
            int inactiveCampID = (Integer)iterInactiveCamps.next();
            CampaignConfig campConfig = getCampaignConfig(inactiveCampID);      // get CampaignConfig form allCampaigns - if exists
            if(campConfig != null){
            int[] oldCSQs = campConfig.getCSQIDs();
            int[] newCSQIDs = ArrayUtils.remove(oldCSQs, csqID);          // remove that CSQ from the CSQIDs list
                try{
	            campConfig.setCSQIDs(newCSQIDs);
	            campConfig.replace();                                                                     // update CampaignCofig with new CSQIDs and also write to DB   
	            campsToReplace.add(campConfig);
            }catch (Exception e) {
                if(obLog.isEnabled(DEBUG))
                    obLog.debug(DEBUG, "Error updating campaignID: "+inactiveCampID+"exception: "+e);
            }
         }
      }
    }

    /**
     * Same update as for inactive campaigns, applied to the active IDs returned by
     * getCampaignIdList.
     */
    void updateCSQforActiveCampaign(int csqID,int[] campaignIDs, List campsToReplace) {

        for(int j=0; j < campaignIDs.length;j++)
        {
                CampaignConfig campConfig = getCampaignConfig(campaignIDs[j]);      // get CampaignConfig form allCampaigns - if exists
                if(campConfig != null){
                int[] oldCSQs = campConfig.getCSQIDs();
                int[] newCSQIDs = ArrayUtils.remove(oldCSQs, csqID);          // remove that CSQ from the CSQIDs list
                try{
	            campConfig.setCSQIDs(newCSQIDs);
	            campConfig.replace();                                                                     // update CampaignCofig with new CSQIDs and also write to DB   
	            campsToReplace.add(campConfig);
            }catch (Exception e) {
                if(obLog.isEnabled(DEBUG))
                    obLog.debug(DEBUG, "Error updating campaignID: "+campaignIDs[j]+"exception: "+e);
            }
        }
      }
    }

    /**
     * handle campaignCscChange
     * @param campaignConfig the new campaign config
     * @param campaignId campaign Id
     */
    private void  processCSQChange(CampaignConfig campaignConfig,int campaignId) {
        //now go through all CSQ assigned to this campaign and update data strucure
        if(obLog.isEnabled(XDEBUG))  
            obLog.debug(XDEBUG,"CampaignMgr.processCSQChange: campaignId: "+ campaignId);
        // Runs for direct-preview campaigns during configModified, before the mirror is updated.
        // The added CSQs are recorded in the CSQ table and announced with OutboundCSQAddedMsg; the
        // removed ones are taken out and their contacts recalled.
        if(campaignConfig == null){ // this should not happen
            return;
        } 
        int[] newCsqList = campaignConfig.getCSQIDs();
        int intDialerType = campaignConfig.getDialerType();
        DialerType dialerType = Dialer.getDialerTypeUsingCampaignConfig(campaignConfig.getCampaignType(), 
                intDialerType);

        int[] oldCsqList = null;
        CampaignConfig oldCampConfig = getCampaignConfig(campaignId); //still the previous config, configModified replaces it afterwards
        if(oldCampConfig == null){   // this should not normally happen tho
            if(obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "CampaignMgr.processCSQChange: Campaign with campID: "+campaignId+" not found in allCampaigns data structure");
            return;
        }
        // Example: old CSQs [1, 2, 3] and new [2, 3, 4] give deleted [1] and added [4]. One
        // OutboundCSQAddedMsg is posted for {4} and one OutboundRecallContactsMsg for {1}.
        oldCsqList = oldCampConfig.getCSQIDs();
        List deletedCSQs = new ArrayList<Integer>(1);       
        List addedCSQs = new ArrayList<Integer>(1);

        if(oldCsqList != null){
            for(int i=0;i < oldCsqList.length; i++){

                boolean isMatch = false;
                for(int j=0;j <  newCsqList.length;j++){
                    if ( oldCsqList[i] == newCsqList[j]){
                        isMatch = true;
                        break;
                    }
                }
                if(! isMatch){           // this CSQ has been deleted from campaign
                    deletedCSQs.add(oldCsqList[i]);
                }
            }
        }
        //now go through a list of new added CSQ ..
        if (newCsqList != null){
            for(int i=0;i<newCsqList.length;i++){
                boolean isMatch = false;
                if(oldCsqList != null){
                    for(int j=0;j < oldCsqList.length; j++){
                        if ( newCsqList[i] == oldCsqList[j]){
                            isMatch = true;
                            break;
                        }
                    }
                }
                if( ! isMatch){    // this CSQ was not in the old config, so a new CSQ was just added
                    addedCSQs.add(newCsqList[i]);
                }
            }
        }

        // now let's update the HashTable holding CSQ Campaign mapping

        int numAdded = addedCSQs.size();
        if(numAdded > 0){
            int[] a_csqIDs = new int[numAdded];
            for(int i=0;i<numAdded;i++)  {
                a_csqIDs[i] = ((Integer)addedCSQs.get(i)).intValue();
                addCampaignToCSQCampaignHash(campaignId,a_csqIDs[i]);    // add it to the CSQCampaign Hash
            }

            //post a msg to start contacts on these CSQs
            if(obLog.isEnabled(DEBUG))    
                obLog.debug(DEBUG,"CampaignMgr.processCSQChange: about to post OutboundCSQAddedMsg for campaignId: "+ campaignId);
            // The dialer type comes from the new config, so the start message reflects the
            // campaign's current settings.
            obMsgQ.post(new OutboundCSQAddedMsg(a_csqIDs, campaignId, dialerType));
        }

        int numDeleted = deletedCSQs.size();
        if(numDeleted > 0){
            int[] d_csqIDs = new int[numDeleted];
            for(int i=0;i < numDeleted; i++){
                d_csqIDs[i] = ((Integer)deletedCSQs.get(i)).intValue();
                removeCampaignFromCSQCampaignHash(campaignId,d_csqIDs[i]); // remove it from CSQCampaign Hash
            }
            int[] campID = {campaignId};
            //post a msg to recall the scheduled calls for this CSQ
            if(obLog.isEnabled(DEBUG))    
                obLog.debug(DEBUG,"CampaignMgr.processCSQChange: about to post OutboundRecallContactsMsg for campID: "+ campaignId);
            // The first argument is false here, while processOutboundEsdDeletedEventMsg passes
            // true for a deleted CSQ.
            obMsgQ.post(new OutboundRecallContactsMsg(false,campID,d_csqIDs, dialerType));
        }

    }

    /**
     * Prints the sizes of the four collections for monitoring, reading them without taking their
     * locks.
     */
    @Override
    public void checkData(PrintWriter writer) {
        writer.println("Size of CampaignToContactsTable: "
                + campaignToContactsTable.size());
        writer.println("Size of CSQToCampaignsTable: "
                + CSQToCampaignsTable.size());
        writer.println("Size of allCampaigns: " + allCampaigns.size());
        writer.println("Size of activeCampaigns: " + activeCampaigns.size());

    }


    /**
     * Stops both workers, clears all collections, nulls the log, trace, queue and util references,
     * and unregisters the config listener. Unlike offline(), it only interrupts the reader thread
     * without setting its shutdown flag.
     */
    public synchronized void destroy()
    {
        if(readContactsThread != null){
            readContactsThread.interrupt();
        }
        readContactsThread = null;
        if (setUnknownToPending != null) {
            setUnknownToPending.cancel();
        }
        setUnknownToPending = null;
        obLog = null;
        trace = null;
        obMsgQ = null;
        campaignToContactsTable.clear();
        CSQToCampaignsTable.clear();
        activeCampaigns.clear();
        allCampaigns.clear();
        cmUtil = null;
        CampaignConfig.removeConfigListener(campaignConfigListener);

    }

    /**
     * Campaign type 1 is the only type whose CSQs are entered into CSQToCampaignsTable by
     * addCampaignConfigToMemory.
     */
    private boolean isAgentBasedCampaign(CampaignConfig campaignConfig) {
        return ( campaignConfig.getCampaignType() == 1);
    }

    /**
     * Type 1 with dialer type 0. These campaigns get their events on the RmCm queue and their CSQ
     * changes handled in configModified; all others use the Outbound queue's SIP events.
     */
    private boolean isDirectPreviewCampaign(CampaignConfig campaignConfig) {
    	return ( isAgentBasedCampaign(campaignConfig) && (campaignConfig.getDialerType() == 0));
    }

    /**
     * Type 0 campaigns release their license count in configDeleted.
     */
    protected boolean isIVRBasedCampaign(CampaignConfig campaignConfig) {
    	return ( campaignConfig.getCampaignType() == 0);
    }

    public static String getModuleInfo() {
        return "CampaignMgr component";

    }

	
}
