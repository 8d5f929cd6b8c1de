/*
 * Keeps the in-memory contact cache of each active outbound campaign topped up from the dialing
 * list, running as one background thread. init() binds CampaignMgr and starts the thread. Each
 * cycle of run() copies the active campaign IDs, passes them to readCampaigns, asks CampaignMgr to
 * drop contacts of inactive campaigns, and then sleeps 15 seconds. For each campaign,
 * readCampaigns sets a cache limit from the dialer type, subtracts the contacts already in memory,
 * and fills the gap from callback, retry-with-delay, pending and retry records in an order that
 * depends on the dialer type. Each fetched group is set to call status 2 in the database before it
 * joins the batch, and the batch then goes into the campaign cache, or to recallContacts if the
 * campaign stopped meanwhile.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigIOException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.DialingListDAO;
import com.cisco.wf.subsystems.rmcm.DialerType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.PersistenceException;

public class ReadContactsThread extends com.cisco.executor.Thread implements LogLevels
{
   private static final String THREAD_NAME = "ReadContactsThread";
   /**
    * The subsystem's logger, the same object handed to the superclass constructor; it is used on
    * every path, including the per-record XDEBUG3 traces.
    */
   private Log                 obLog       = null;
   /**
    * Pause after each cycle of run(); the factor 15 in getCacheSizeForAgentPredOrProgCampaigns is
    * this interval in seconds.
    */
   private static final int READ_CONTACTS_INTERVAL = 15000; //in millisecond
   /**
    * Set by setIsShutdown and read only when the sleep in run() is interrupted, so setting it
    * alone does not stop the loop.
    */
   private boolean             isShutdownTime = false;
   private static ReadContactsThread instance = null;
   /**
    * Null until init(), which assigns it before start(), so run() always finds it set when started
    * through init().
    */
   private CampaignMgr campMgr = null;

   public ReadContactsThread()
   {
      super(THREAD_NAME, THREAD_NAME, SubsystemOutbound.getLogObject());
      obLog = SubsystemOutbound.getLogObject();
      if (obLog.isEnabled(XDEBUG2))
         obLog.debug(XDEBUG2, THREAD_NAME + ":ReadContactsThread()");
   }
   
   /**
    * Creates the single instance lazily under the class lock, so concurrent first callers all get
    * the same object; it does not start the thread, init() does.
    */
   public static synchronized ReadContactsThread instance()
   {
      if(instance == null)
         instance = new ReadContactsThread();
      return instance;
   }
   
   /**
    * Call once after instance(); CampaignMgr must be bound before start() because run() uses
    * campMgr at the top of its first cycle.
    */
   public void init()
   {
      campMgr = CampaignMgr.instance();
      start();
   }

   /**
    * Loops until a shutdown interrupt: one refill cycle, then a 15 second sleep, even when the
    * cycle failed.
    */
   public synchronized void run()
   {
      while (true)
      {
         try
         {
           if (obLog.isEnabled(XDEBUG))
              obLog.debug(XDEBUG, THREAD_NAME+ ": START");
    
           List runningCampaigns;
           // The cast needs getActiveCampaigns to return an ArrayList; any other List type throws
           // ClassCastException, which the Throwable catch below logs, and the cycle is skipped.
           runningCampaigns = (ArrayList) campMgr.getActiveCampaigns();
           // A separate list, not the one CampaignMgr returned; each int is boxed back to an
           // Integer, which readCampaigns casts its elements to.
           ArrayList campaignsToRead = new ArrayList(1);
           
           if (obLog.isEnabled(DEBUG))
              obLog.debug(THREAD_NAME + ": # of active campaigns =" + runningCampaigns.size());
           
           int campaignID = 0;
           int size = runningCampaigns.size();
           for (int i = 0; i < size; i++)
           {
              Integer iCampID = (Integer) runningCampaigns.get(i);
              campaignID = iCampID.intValue();
              campaignsToRead.add(campaignID);
           }
           
             // The list holds every active campaign ID; whether a campaign gets new contacts is
             // decided per campaign in readCampaigns from its cache shortfall.
             if((campaignsToRead != null) && (campaignsToRead.size() > 0))
             {
                if (obLog.isEnabled(DEBUG))
                   obLog.debug(DEBUG, THREAD_NAME + ": Campaigns without contacts in memory:" + campaignsToRead.toString());
                readCampaigns(campaignsToRead);
             }
             // Runs on every successful cycle, including one with no active campaigns, so the
             // inactive-campaign cleanup does not depend on readCampaigns having work.
             campMgr.removeContactsForInactiveCamps();
           if (obLog.isEnabled(XDEBUG))
              obLog.debug(XDEBUG, THREAD_NAME+ ": END");
         }
         catch (ThreadDeath e)
         {
            // These fatal errors are rethrown and end the thread, instead of being swallowed by
            // the Throwable catch that retries everything else.
            throw e;
         }
         catch (OutOfMemoryError e)
         {
            throw e;
         }
         catch (StackOverflowError e)
         {
            throw e;
         }
      
         catch (Throwable t)
         {
            // A failing cycle is always reported, and the loop retries after the next sleep.
            if (obLog.isEnabled(DEBUG))
               obLog.debug(DEBUG, "Failure in " + THREAD_NAME + ". ", t);
            else
            {
               System.out.println("Failure in " + THREAD_NAME + ". ");
               t.printStackTrace();
            }
         }
         
         try
         {
             sleep(READ_CONTACTS_INTERVAL);
         }
         catch (InterruptedException e)
         {
            // An interrupt while the shutdown flag is false is ignored, and the next cycle starts
            // at once without waiting out the interval.
            if(isShutdownTime)
            {
               if (obLog.isEnabled(DEBUG))
               {
                 StringBuffer sb = new StringBuffer(THREAD_NAME);
                 sb.append(" interrupted due to shutdown");
                 obLog.debug(sb.toString());
               }
               return;
            }
         }
      }
   }

   /**
    * Refills each listed campaign in turn; a config error on one campaign skips only that
    * campaign, but any exception outside the caught config types leaves this method and ends the
    * whole cycle in run().
    */
   private void readCampaigns(List campaigns)
   {
      if ((campaigns == null) || (campaigns.size() <= 0)) return;
      int numCampaigns = campaigns.size();
      if (obLog.isEnabled(XDEBUG3))
         obLog.debug(XDEBUG3, "ReadContactsThread.readCampaigns(): numCampaigns=" + numCampaigns);
      
      DialerType dialerType = null;
      CampaignConfig campaignConfig  = null;
      int totalContactsInMemory = 0;
      for (int i = 0; i < numCampaigns; i++)
      {
         Integer iCampID = (Integer) campaigns.get(i);
         int campaignID = iCampID.intValue();
         if (obLog.isEnabled(XDEBUG))
            obLog.debug(XDEBUG, "ReadContactsThread: readCampaigns: campaignID=" + campaignID);
         try
         {
            int cacheSize = 0;
            campaignConfig = CampaignConfig.getCampaign(campaignID);
            
            int campaignType = campaignConfig.getCampaignType();
            // The dialer type decides both the cache limit and the order in which record kinds are
            // fetched below.
            dialerType = Dialer.getDialerTypeUsingCampaignConfig(campaignType, campaignConfig.getDialerType()); //get dialer type to set the cache limit
            switch(dialerType)
            {
               case IVR_DIALER :
                  // One contact per dialable line: e.g. 10 dedicated ports with 3 lines per port
                  // gives a limit of 30.
                  cacheSize = (int) ((campaignConfig.getDedicatedPorts()) * (campaignConfig.getLinesPerPort()));
                  break;
               case AGENT_DIALER : //cache limit derived from the configured dialing rate
                  cacheSize = getCacheSizeForAgentPredOrProgCampaigns();
                  break;
               case PREVIEW_DIALER :
                  cacheSize = campaignConfig.getCacheSize();
                  break;
               // Any other dialer type keeps cacheSize at 0, so the shortfall is zero or negative
               // and nothing is fetched.
               default :
                  break;
            }
            
            if(obLog.isEnabled(XDEBUG3))
               obLog.debug(XDEBUG3, "ReadContactsThread: readCampaigns: total cacheSize=" + cacheSize);
             
            
            totalContactsInMemory = campMgr.totalContactsInMemory(campaignID);
            if(obLog.isEnabled(XDEBUG3))
               obLog.debug(XDEBUG3, "ReadContactsThread: readCampaigns: In memory contacts=" + totalContactsInMemory);
            
            // Shortfall to fetch: e.g. a limit of 30 with 12 contacts in memory leaves 18; when
            // memory already holds the limit or more, the result is not positive and the campaign
            // is skipped.
            cacheSize = cacheSize - totalContactsInMemory;
            if(obLog.isEnabled(XDEBUG3))
               obLog.debug(XDEBUG3, "ReadContactsThread: readCampaigns: contacts need to be retrieved=" + cacheSize);
             
            if(cacheSize > 0)
            {
               List campaignBatch= new ArrayList(2);
               // IVR campaigns take retry-with-delay records first, agent campaigns take callbacks
               // and then retry-with-delay, and the remaining case takes callbacks only; all then
               // go on to pending and then plain retry records while the batch is still short.
               if(dialerType == DialerType.IVR_DIALER)
               {
                   getRetryWithDelayContactsForCampaign(campaignID, cacheSize, campaignBatch);
               }
               else if(dialerType == DialerType.AGENT_DIALER)
               {
                  getCallbackContactsForCampaign(campaignID, cacheSize, campaignBatch);
                  if( campaignBatch.size() < cacheSize) //if still more records need to be added the satisfy the cache limit
                  {
                     getRetryWithDelayContactsForCampaign(campaignID, cacheSize, campaignBatch);
                  }
               }
               else
               {
                  getCallbackContactsForCampaign(campaignID, cacheSize, campaignBatch);
               }
               
               // Pending records are requested only for the room left: e.g. a shortfall of 18 with
               // 5 callbacks already in the batch asks for 13.
               if ( campaignBatch.size() < cacheSize)
               {
                  getPendingContactsforCampaign(campaignID, cacheSize, campaignBatch);
                  
               }
               if(obLog.isEnabled(XDEBUG))
                  obLog.debug(XDEBUG, "ReadContactsThread: readCampaigns: campaignBatchSize after CALLBACK+PENDING=" + campaignBatch.size());
               
               if ( campaignBatch.size() < cacheSize)
               {
                  getRetryContactsForCampaign(campaignID, cacheSize, campaignBatch);
               }
               if (obLog.isEnabled(DEBUG))
                obLog.debug(DEBUG, "ReadContactsThread: readCampaigns: campaignBatchSize after CALLBACK+PENDING+RETRIES=" + campaignBatch.size() + " for campaignID:" + campaignID);
               if ( campaignBatch.size() > 0)
               {
                  // Checked again because the campaign may have stopped during the fetch; its
                  // records, already set to status 2, then go to recallContacts instead of the
                  // cache.
                  if (campMgr.isActiveCampaign(campaignID))
                  {
                     campMgr.addContactsToCampaignContactsCache(campaignID, campaignBatch);
                     if(obLog.isEnabled(XDEBUG))
                        obLog.debug(XDEBUG, "ReadContactsThread: readCampaigns: Added to CampaignToContactsTable, campaignBatch size=" + campaignBatch.size());
                  }
                  else
                  {
                     campMgr.recallContacts(campaignID, campaignBatch);
                  }
               }
            }
            
         }
         catch (IOException ioe)
         {
            // Config errors are logged only when XDEBUG is enabled, and the loop moves on to the
            // next campaign.
            if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Import error for config object ", ioe);
         }
         catch (ClassNotFoundException cnfe)
         {
            if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Cannot load config object class ", cnfe);
         }
         catch (ConfigIOException cioe)
         {
            if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "I/O error occured while retreiving config object from datastore ", cioe);
         }
         catch (ConfigException ce)
         {
            if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Error retreiving config object ", ce);
         }
      }
      return;
   }
   
   
   
   
   /**
    * Get the number of datalist records to be retrieved for AGENT_DIALER campaigns
    * The formula for calculating the number of contacts is : number of outbound dial attempts in 15 seconds
    * The outbound dialing attempts in 15 seconds will get from property cps for dialing contacts
    * 
    * @return the cache size for agent campaigns
    */
   private int getCacheSizeForAgentPredOrProgCampaigns()
   {
      // E.g. a CPS value of 4 gives 60 contacts, the attempts expected during one 15 second
      // interval of run().
      return ((SubsystemOutbound.CPS_FOR_DIALING_CONTACTS * 15));
   }
   
   private void getRetryContactsForCampaign(int campaignID, int cacheSize, List campaignBatch)
   {
      int [] callStatus=  {6}; // retry
      if(obLog.isEnabled(XDEBUG3))
         obLog.debug(XDEBUG3, "ReadContactsThread: getRetryContactsForCampaign: getting DialingList records with CallStatus Retry");
      
      try
      {
         // Asks only for the room left in the batch: e.g. a shortfall of 18 with 15 records
         // already held asks for 3.
         Config[] dlc =DialingListConfig.getDialingListRecords(campaignID, cacheSize - campaignBatch.size(), callStatus);
         if(dlc != null)
         {
            if(obLog.isEnabled(DEBUG))
               obLog.debug(DEBUG, "ReadContactsThread: getRetryContactsForCampaign: # of Retry records retrieved=" + dlc.length);
            
            DialingListConfig dlcConfig = null;
            List tmpDLList = new ArrayList(dlc.length);
            for (int x = 0; x < dlc.length; x++)
            {
               dlcConfig = (DialingListConfig) dlc[x];
               tmpDLList.add(dlcConfig);
               if(obLog.isEnabled(XDEBUG3))
                  obLog.debug(XDEBUG3, "ReadContactsThread: getRetryContactsForCampaign: RETRY record dlcID: " + dlcConfig.getDialingListID());
            }
            bulkUpdateCallStatusToActiveAndAddToCampaignBatch(campaignBatch, tmpDLList);
         }
      }
      catch (IOException ioe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Import error for config object ", ioe);
      }
      catch (ClassNotFoundException cnfe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Cannot load config object class ", cnfe);
      }
      catch (ConfigIOException cioe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "I/O error occured while retreiving config object from datastore ", cioe);
      }
      catch (ConfigException ce)
      {
         // For ConfigException only the cause is logged, not the exception itself, unlike the
         // catch in readCampaigns.
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Error retreiving config object ", ce.getCause());
      }

   }
   
   /**
    * Same steps as getRetryContactsForCampaign for call status 1; a null result from the dialing
    * list adds nothing to the batch.
    */
   private void getPendingContactsforCampaign(int campaignID, int cacheSize, List campaignBatch)
   {
      try
      {
         int [] callStatus2 = {1}; // pending
         if(obLog.isEnabled(XDEBUG3))
            obLog.debug(XDEBUG3, "ReadContactsThread: getPendingContactsforCampaign: getting DialingList records with CallStatus Pending");
         Config[] dlc =DialingListConfig.getDialingListRecords(campaignID, cacheSize -campaignBatch.size(), callStatus2);
         if(dlc != null)
         {
            if(obLog.isEnabled(DEBUG))
               obLog.debug(DEBUG, "ReadContactsThread: getPendingContactsforCampaign: # of Pending records retrieved=" + dlc.length);
            
            DialingListConfig dlcConfig = null;
            List tmpDLList = new ArrayList(dlc.length);
            for (int y = 0; y < dlc.length; y++)
            {
               dlcConfig = (DialingListConfig) dlc[y];
               tmpDLList.add(dlcConfig);
               if(obLog.isEnabled(XDEBUG3))
                  obLog.debug(XDEBUG3, "ReadContactsThread: getPendingContactsforCampaign: PENDING record dlcID: " + dlcConfig.getDialingListID());
            }
            bulkUpdateCallStatusToActiveAndAddToCampaignBatch(campaignBatch, tmpDLList);
         }
      }
      catch (IOException ioe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Import error for config object ", ioe);
      }
      catch (ClassNotFoundException cnfe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Cannot load config object class ", cnfe);
      }
      catch (ConfigIOException cioe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "I/O error occured while retreiving config object from datastore ", cioe);
      }
      catch (ConfigException ce)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Error retreiving config object ", ce.getCause());
      }

   }
   
   
   private void getCallbackContactsForCampaign(int campaignID, int cacheSize, List campaignBatch)
   {
      try
      {
         if(obLog.isEnabled(XDEBUG3))
            obLog.debug(XDEBUG3, "ReadContactsThread: getCallbackContactsforPreviewCampaign: getting DialingList records with CallStatus CALLBACK");
         
         int callbackTimeLimit = campMgr.getCallbackTimeLimit(campaignID);
         // Passes the whole cacheSize rather than the room left; both callers call this first, on
         // an empty batch, so the two values are equal there.
         Config[] dlc =DialingListConfig.getCallbackRecords(campaignID, cacheSize, callbackTimeLimit);
         if(dlc != null)
         {
            if(obLog.isEnabled(DEBUG))
               obLog.debug(DEBUG, "ReadContactsThread: getCallbackContactsforPreviewCampaign: # of CALLBACK records retrieved=" + dlc.length);
            
            DialingListConfig dlcConfig = null;
            List tmpDLList = new ArrayList(dlc.length);
            for (int x = 0; x < dlc.length; x++)
            {
               dlcConfig = (DialingListConfig) dlc[x];
               tmpDLList.add(dlcConfig);
               if(obLog.isEnabled(XDEBUG3))
                  obLog.debug(XDEBUG3, "ReadContactsThread: getCallbackContactsforPreviewCampaign: CALLBACK record dlcID: " + dlcConfig.getDialingListID());
            }
            bulkUpdateCallStatusToActiveAndAddToCampaignBatch(campaignBatch, tmpDLList);
         }
      }
      catch (IOException ioe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Import error for config object ", ioe);
      }
      catch (ClassNotFoundException cnfe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Cannot load config object class ", cnfe);
      }
      catch (ConfigIOException cioe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "I/O error occured while retreiving config object from datastore ", cioe);
      }
      catch (ConfigException ce)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Error retreiving config object ", ce.getCause());
      }

   }
   
   
   /**
    * Used first for IVR campaigns and second for agent campaigns, passing the campaign's callback
    * time limit from CampaignMgr as the callback fetch does.
    */
   private void getRetryWithDelayContactsForCampaign(int campaignID, int cacheSize, List campaignBatch)
   {
      try
      {
         if(obLog.isEnabled(XDEBUG3))
            obLog.debug(XDEBUG3, "ReadContactsThread: getRetryWithDelayContactsForIVRCampaign: getting DialingList records with CallStatus RETRIES_WITH_DELAY");
         
         int callbackTimeLimit = campMgr.getCallbackTimeLimit(campaignID);
         // Asks only for the space left in the batch, which on the agent path may already hold
         // callback records.
         Config []dlc = DialingListConfig.getRetriesWithDelayRecords(campaignID, cacheSize - campaignBatch.size(), callbackTimeLimit);
         if(dlc != null)
         {
            if(obLog.isEnabled(DEBUG))
               obLog.debug(DEBUG, "ReadContactsThread: getRetryWithDelayContactsForIVRCampaign: # of RETRIES_WITH_DELAY records retrieved=" + dlc.length);
             
            DialingListConfig dlcConfig = null;
            List tmpDLList = new ArrayList(dlc.length);
            for (int y = 0; y < dlc.length; y++)
            {
               dlcConfig = (DialingListConfig) dlc[y];
               tmpDLList.add(dlcConfig);
               if(obLog.isEnabled(XDEBUG3))
                  obLog.debug(XDEBUG3, "ReadContactsThread: getRetryWithDelayContactsForIVRCampaign: RETRIES_WITH_DELAY record dlcID: " + dlcConfig.getDialingListID());
            }
            bulkUpdateCallStatusToActiveAndAddToCampaignBatch(campaignBatch, tmpDLList);
         }
      }
      catch (IOException ioe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Import error for config object ", ioe);
      }
      catch (ClassNotFoundException cnfe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Cannot load config object class ", cnfe);
      }
      catch (ConfigIOException cioe)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "I/O error occured while retreiving config object from datastore ", cioe);
      }
      catch (ConfigException ce)
      {
         if (obLog.isEnabled(XDEBUG)) obLog.debug(XDEBUG, "Error retreiving config object ", ce.getCause());
      }
   }
   
   /**
    * Sets call status 2 on all fetched record IDs in one DAO call and only then appends the
    * records to the batch. If the update throws PersistenceException, the batch is left unchanged,
    * so the following fetch steps see the same shortfall and request those slots again.
    */
   private void bulkUpdateCallStatusToActiveAndAddToCampaignBatch(List campaignBatch, List tmpDLList)
   {
      // Every caller in this class passes non-null lists; IllegalArgumentException is not caught
      // by the fetch methods and would reach the Throwable catch in run().
      if(tmpDLList== null)
         throw new IllegalArgumentException("NULL list for DL Config");
      
      if(campaignBatch== null)
         throw new IllegalArgumentException("NULL list for Campaign Batch");
      
      DialingListConfig dlcConfig = null;
      // Sized to the fetched list and filled in its iteration order, so cnt ends equal to the list
      // size.
      int [] dialingListId = new int[tmpDLList.size()];
      int cnt = 0;
      for(Iterator dlcItr = tmpDLList.iterator(); dlcItr.hasNext();)
      {
         dlcConfig = (DialingListConfig)dlcItr.next();
         dialingListId[cnt] = dlcConfig.getDialingListID();
         cnt++;
      }
      
      // An empty fetch makes no database call and adds nothing.
      if(cnt > 0)
      {      
         if(obLog.isEnabled(XDEBUG3))
            obLog.debug(XDEBUG3, "ReadContactsThread::bulkUpdateCallStatusToActiveAndAddToCampaignBatch: Updating callStatus to 2 for " + dialingListId.length + " records");
         
         DialingListDAO dao = (DialingListDAO) Provider.getDAO("DialingListDAO");
         try
         {
            dao.txBulkUpdateCallStatus(dialingListId, 2);
            if(obLog.isEnabled(XDEBUG3))
               obLog.debug(XDEBUG3, "ReadContactsThread::bulkUpdateCallStatusToActiveAndAddToCampaignBatch: Updated callStatus to 2 done for " + dialingListId.length + " records");
            if(obLog.isEnabled(XDEBUG3))
               obLog.debug(XDEBUG3, "ReadContactsThread::bulkUpdateCallStatusToActiveAndAddToCampaignBatch: Adding " + dialingListId.length + " dialing list records to current batch of contacts to be dialed out.");
            campaignBatch.addAll(tmpDLList);
            tmpDLList.clear();
         }
         catch(PersistenceException pe)
         {
            obLog.debug(DEBUG,"Database Error while updating callstatus to 2",pe);
            System.out.println("ReadContactsThread::bulkUpdateCallStatusToActiveAndAddToCampaignBatch Persistence Exception while updating callstatus to 2 ");
            pe.printStackTrace();
         }
      }      
   }   

   /**
    * Only sets the flag; the thread ends when its sleep is later interrupted, and an interrupt
    * that arrives during a cycle makes the next sleep throw at once.
    */
   public void setIsShutdown()
   {
     isShutdownTime = true;
   }

   /**
    * Returns just the thread name.
    */
   public static String getModuleInfo()
   {
     StringBuilder version = new StringBuilder();
     version.append(THREAD_NAME);
     
     return version.toString();
   }
}
