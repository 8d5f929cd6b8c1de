package com.cisco.wf.subsystems.outbound;

import com.cisco.log.DebugLevel;
import com.cisco.log.LogLevels;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is a singleton class which is responsible for keeping tab of the 
 * time an agent resource was reserved for dialing. If the resource was not 
 * released before the RNA timeout, it has to be freed up.<BR><BR>
 * 
 * A timer task periodically checks the reserved agents for timeouts.
 * 
 * The relevant Campaign ID and resource id is passed through the
 * addAgentCampaignInfo method. 
 * 
 * When the Agent is freed, the agent Time map has to be notified by calling 
 * the removeAgentCampaignInfo method.
 * 
 * As long as addAgentCampaignInfo is called, the agent will be assumed to be
 * reserved, and the timeout handler will be notified when the timeout occurs.
 */


public class AgentReservationTimeoutKeeper implements LogLevels
{
    
    /**
     * Check period in milliseconds. The first check runs one interval after scheduling and then
     * every interval, so an expired reservation can be noticed up to about one second late.
     */
    private static final int AGENT_RESV_TIMEOUT_INTERVAL = 1000;
    
    private Timer timeOutChecker;
    private TimerTask timeOutCheckerTask;
    private static AgentReservationTimeoutKeeper instance = null;
    private static ReentrantLock instanceLock = new ReentrantLock();
    /**
     * dataLock is static, so all instances share it; adds, removes and the timeout sweep are
     * serialized on it.
     */
    private static ReentrantLock dataLock = new ReentrantLock();
    
    /**
     * Keyed by resource id. This map holds the absolute deadline in epoch milliseconds, and
     * agentCampaignIDMap holds the campaign id. Both are changed together under dataLock, so a key
     * present in one is expected in the other.
     */
    private ConcurrentHashMap<String, Long> agentTimeMap;
    private ConcurrentHashMap<String, Integer> agentCampaignIDMap;
    private AgentReservationTimeoutHandler timeoutHandler;
    /**
     * Lock supplied by the caller. The sweep always takes it before dataLock; code that takes both
     * must use the same order.
     */
    private ReentrantLock reservationLock;
    private AgentReservationTimeoutKeeper(AgentReservationTimeoutHandler handler, ReentrantLock reserveLock)
    {
        instanceLock.lock();
        try
        {
            this.reservationLock=reserveLock;
            
            // init Log if needed
            SubsystemOutbound.getLogObject();
            this.timeoutHandler = handler;
            // init data structures
            agentTimeMap = new ConcurrentHashMap<String, Long>();
            agentCampaignIDMap = new ConcurrentHashMap<String, Integer>();
            
            timeOutChecker = new Timer();
            
            // Scheduling starts here, so the task may run on the Timer thread as soon as one
            // interval has passed.
            createTaskAndSchedule();
        }
        finally
        {
            instanceLock.unlock();
        }
    }
   
    private void createTaskAndSchedule()
    {
        timeOutCheckerTask = new TimerTask() {
            public void run()
            {
                try
                {
                    handleAgentReservationTimeout();
                }
                catch (Throwable t)
                {
                    logMsg(LogLevels.DEBUG, "Error while invoking the AgentReservationTimeOutKeeper task.", t);
                }
            }

        };
        timeOutChecker.schedule(timeOutCheckerTask,AGENT_RESV_TIMEOUT_INTERVAL,AGENT_RESV_TIMEOUT_INTERVAL);
    }

	private void logMsg(DebugLevel level, String msg, Throwable th)
	{
	    SubsystemOutbound sysob = SubsystemOutbound.instance();
	    // Messages are dropped while SubsystemOutbound has no instance.
	    if(sysob != null)
	        sysob.logMsg(level, msg, th);
	}

	private void logMsg(DebugLevel level, String msg)
	{
		logMsg(level, msg, null);
	}    
    
    /**
     * Returns null until the two-argument getInstance has run, and again after shutdown.
     */
    public static AgentReservationTimeoutKeeper getInstance()
    {
        return AgentReservationTimeoutKeeper.instance;
    }
    
    /**
     * The handler and lock are used only when the instance is created. Later calls ignore them and
     * return the existing instance.
     */
    public static AgentReservationTimeoutKeeper getInstance(AgentReservationTimeoutHandler handler, ReentrantLock parentLock)
    {
        instanceLock.lock();
        try
        {
            if (AgentReservationTimeoutKeeper.instance == null)
            {
                AgentReservationTimeoutKeeper.instance = new AgentReservationTimeoutKeeper(handler, parentLock);
            }
        }
        finally
        {
            instanceLock.unlock();
        }
        return AgentReservationTimeoutKeeper.instance;
    }
    
    /**
     * If an agent reservation is done for dialing out a call, this API can be 
     * used to provide a time out for the reservation if no calls are dialed out
     * using the agent, and the timeout occurs.<BR><BR>
     * 
     * It is the responsibility of the caller to remove the agent, by calling the 
     * removeAgentCampaignInfo method, when the agent is used to dial out a call (or
     * some other way, if the reservation is cleared explicitly)
     * 
     * Please remember to call the removeAgentCampaignInfo method when the 
     * agent is freed. Otherwise, the agent will be "timed out", even if the 
     * agent is not actually reserved.
     * 
     * 
     * @param rsrcId
     * @param campInfo
     */
    public void addAgentCampaignInfo(String rsrcId, AgentCampaignRunningInfo campInfo)
    {
        dataLock.lock();
        try
        {
            int campaignID = campInfo.getCampaignID();
            int rnaTimeOut = campInfo.getRingNoAnswerTime();
            long currentMillis = System.currentTimeMillis();
            // The 1000L keeps the multiplication in long. Example: a ring-no-answer time of 15 s
            // added at 1,000,000 ms gives a deadline of 1,015,000 ms.
            long timeoutMillis = currentMillis + rnaTimeOut * 1000L;
            
            logMsg(DEBUG,"AgentReservationTimeOutKeeper:addAgentCampaignInfo . Adding agent " + rsrcId +
				        " for campaign " + campaignID +           
                        ". Current Time :" + currentMillis + " , To be timed out at : " + timeoutMillis);            
            
            
            // campInfo must be non-null because it is read above. A null rsrcId is logged but
            // never stored.
            if (rsrcId != null)
            {
                // Adding an agent that is already present replaces its deadline and campaign,
                // which restarts its timeout.
                this.agentTimeMap.put(rsrcId, timeoutMillis);
                this.agentCampaignIDMap.put(rsrcId, campaignID);
            }
        }
        finally
        {
            dataLock.unlock();
        }
                        
    }
    
    /**
     * This method is to remove the instance's knowledge of an agent (along with it's reservation
     * timeout value) from it's info. 
     * 
     * @param rsrcId
     * @return true if the agent was known
     */
    public boolean removeAgentCampaignInfo(String rsrcId)
    {
        Object removedVal = null;
        boolean retVal = false;
        // A null id returns false without taking the lock.
        if (rsrcId == null)
            return retVal;
        dataLock.lock();
        try
        {
            logMsg(XDEBUG,"AgentReservationTimeOutKeeper:removeAgentCampaignInfo . Removing agent " + rsrcId);
            this.agentCampaignIDMap.remove(rsrcId);      
            removedVal = this.agentTimeMap.remove(rsrcId);

        }
        finally
        {
            dataLock.unlock();
        }        
        // The result depends only on the deadline map.
        retVal = (removedVal != null);
            logMsg(XDEBUG,"AgentReservationTimeOutKeeper:removeAgentCampaignInfo . Removed agent?: " + retVal);
        return retVal;
    }
    
    /**
     * reschedule
     */
    public void reschedule()
    {
        instanceLock.lock();
        try
        {
            // Each call schedules a new task on the same Timer. A task that was not cancelled
            // first keeps running alongside it. After shutdown the Timer is cancelled, so this
            // throws IllegalStateException.
            createTaskAndSchedule();
        }
        finally
        {
            instanceLock.unlock();
        }

    }
    /**
     * cancelTask.
     */
    public void cancelTask()
    {
        instanceLock.lock();
        try
        {
            // Only the task is cancelled. The Timer thread stays alive, so reschedule can start a
            // new task.
            timeOutCheckerTask.cancel();            
        }
        finally
        {
            instanceLock.unlock();
        }
    }

    /**
     * shutdown
     */
    public void shutdown()
    {
        instanceLock.lock();
        try
        {
            // Cancelling the Timer ends its thread. The static reference is then cleared, so the
            // next two-argument getInstance creates a new keeper.
            timeOutChecker.cancel();
            killInstance();
        }
        finally
        {
            instanceLock.unlock();
        } 
    }

    /**
     * killInstance
     */
    private static void killInstance()
    {
        // ReentrantLock lets shutdown, which already holds instanceLock, acquire it again here.
        instanceLock.lock();
        try
        {
            AgentReservationTimeoutKeeper.instance = null;
        }
        finally
        {
            instanceLock.unlock();
        }        
    }
    /**
     * The main business logic is implemented as follows...
     * 1) Get the current time
     * 2) Iterate through the ConcurrentHashMap
     * 3) Check if time out has occurred.
     * 4) If time out is true, notify the timeout handler
     * 5) Remove the agent from the maps
     * 
     */
    private void handleAgentReservationTimeout()
    {
        // Get the reservation lock
        this.reservationLock.lock();
        try
        {
          this.dataLock.lock();
          try
          {
              // One timestamp is used for the whole sweep.
              long currentMillis = System.currentTimeMillis();
              logMsg(XDEBUG,"AgentReservationTimeOutKeeper:handleAgentReservationTimeout .  currentTimeMillis: " + currentMillis);                
              // ConcurrentHashMap iterators do not throw ConcurrentModificationException and
              // support remove().
              Iterator<String> agentTimeMapIterator = this.agentTimeMap.keySet().iterator();
              while(agentTimeMapIterator.hasNext())
              {
                  try
                  {
                      String rsrc = agentTimeMapIterator.next(); 
                      //Unbox the long value
                      long timeoutAtMillis = this.agentTimeMap.get(rsrc).longValue();
                      
                      // A deadline equal to the current time already counts as expired.
                      if (currentMillis >= timeoutAtMillis)
                      {
                          // Agent has timed out
                          // Unbox the int value
                          int campID = this.agentCampaignIDMap.get(rsrc).intValue();
                          logMsg(XDEBUG,"AgentReservationTimeOutKeeper:handleAgentReservationTimeout Agent " + rsrc + " timed out.  camp id: " + campID);
                          // The handler runs while both locks are held. If it throws, the entry is
                          // not removed and is retried on the next sweep.
                          timeoutHandler.handleAgentReservationTimeout(campID, rsrc);
                          agentTimeMapIterator.remove();
                          this.agentCampaignIDMap.remove(rsrc);
                          
                      }
                  }
                  catch(Exception e)
                  {
                      // Catch all possible exceptions so the remaining agents are still checked
                      logMsg(DEBUG,"Exception in AgentReservationTimeOutKeeper:handleAgentReservationTimeout()",e);                      
                  }
                  
              }
              
          }
          catch(Exception e)
          {
              logMsg(DEBUG,"Exception in AgentReservationTimeOutKeeper:handleAgentReservationTimeout()",e);                      
          }
          finally
          {
              this.dataLock.unlock();
          }          
        }
        finally
        {
            //Release this lock irrespective of any exceptions
            this.reservationLock.unlock();
        }        
    }
}
