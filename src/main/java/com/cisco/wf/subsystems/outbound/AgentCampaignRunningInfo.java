/*
 * Tracks the live state of an agent-based outbound campaign: which reserved agents are paired with
 * which dialed contacts, which reservations have timed out, how many working agents sit in each
 * CSQ, and the agent and contact counters for the current iteration. Contacts and agents are
 * linked in two mirrored maps, where a null value means a contact is waiting for an agent or an
 * agent is waiting for a contact. getAgentForContact, removeOrReuseAgentContactMappingForCallDrop
 * and the removal methods keep both sides of those maps in step. Three separate locks guard the
 * contact maps with the timed-out list, the CSQ maps, and the counters. The reentrant locks let
 * public methods call helpers that take the same lock again.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.wf.subsystems.rmcm.DialerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Built on SIPCampaignRunningInfo with dialer type AGENT_DIALER; the inherited contact counters
 * and lines-per-port values feed checkAndReuseAgent and resetTotalNumberOfContactsToDial.
 */
public class AgentCampaignRunningInfo extends SIPCampaignRunningInfo
{

  /**
   * Agent count for the current iteration; resetTotalNumberOfContactsToDial multiplies it by lines
   * per port, and it is guarded by numOfAgentsLock together with the reserved count.
   */
  private int                                 totalNumOfAgentsInCurrentIteration;
  private int                                 numOfAgentsReservedInCurrentIteration;

  /**
   * Maps each reserved agent to the contact (dialing list id) assigned to it, or to null while the
   * agent waits for a contact; insertion order lets getNextAgent pick the earliest reserved agent.
   */
  private Map<String, Integer>                reservedAgentsToDialingListIDMap    = new LinkedHashMap<String, Integer>();

  /**
   * Maps each contact to its agent, or to null while the contact is being dialed with no agent
   * yet; the key's presence alone means the dial-out is in progress.
   */
  private Map<Integer, String>                dialingListIDToAgentIDMap           = new LinkedHashMap<Integer, String>();

  /**
   * Agents whose reservation timed out while a contact was assigned to them; when their call drops
   * they are returned for disposition instead of being reused.
   */
  private List<String>                        timedOutAgents                      = new ArrayList<String>();

  /**
   * Guards both agent/contact maps and timedOutAgents; because it is reentrant, helpers such as
   * getNextAgent and removeFromTimedOutAgents can lock again inside a public method that already
   * holds it.
   */
  private ReentrantLock                       agentContactMapLock                 = new ReentrantLock();

  private byte                                answerMachineTreatment;
  private byte                                abandonedCallTreatment;

  private String                              ansMachineTriggerDN;
  private String                              abandonCallTriggerDN;

  /**
   * Guards agentIDToCsqIDMap and csqIDToWorkingObAgentMap together, so the count for each CSQ
   * matches the number of agents mapped to it.
   */
  private ReentrantLock                       agentCsqInfoLock                    = new ReentrantLock();

  // maintains the number of working agents logged in into a particular CSQ for
  // the campaign.
  private Map<Integer, Integer>               csqIDToWorkingObAgentMap            = new HashMap<Integer, Integer>();

  // maintains mapping of agent id mapped to the CSQ
  private Map<String, Integer>                agentIDToCsqIDMap                   = new HashMap<String, Integer>();

  /**
   * Monitor shared by the two iteration counters.
   */
  private Object                              numOfAgentsLock                     = new Object();

  private String                              campaignName;

  /**
   * Fixes the dialer type to AGENT_DIALER; the maps start empty and the counters start at zero.
   */
  public AgentCampaignRunningInfo()
  {
    super(DialerType.AGENT_DIALER);
  }

  public AgentCampaignRunningInfo(int campaignID)
  {
    super(campaignID, null, DialerType.AGENT_DIALER);
  }

  public void addAgentCsqInfo(String agentID, int csqID)
  {
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:addAgentCsqInfo: "+ " for campaignID: " + getCampaignID()
            + "  agentID: " + agentID + "csqID: " + csqID);
    agentCsqInfoLock.lock();
    try
    {
      // An agent moves between CSQs by first dropping its old entry, which lowers the old CSQ's
      // count. For example, agent A on CSQ 5 (count 2) re-added on CSQ 7 leaves CSQ 5 at 1 and
      // raises CSQ 7 by one; re-adding A to the same CSQ leaves its count unchanged.
      if (this.agentIDToCsqIDMap.containsKey(agentID))
      {
        removeAgentCsqInfo(agentID);
      }
      this.agentIDToCsqIDMap.put(agentID, csqID);
      // getNumOfWorkingObAgentForCSQ takes the lock again, which the reentrant lock allows, and
      // yields 0 for an unseen CSQ, so the first agent on a CSQ stores 1.
      int numOfWorkingObAgents = getNumOfWorkingObAgentForCSQ(csqID) + 1;
      this.csqIDToWorkingObAgentMap.put(csqID, numOfWorkingObAgents);
      SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:addAgentCsqInfo: "+ " for campaignID: " + getCampaignID()
              + "  numWorkingAgents for csqID: " + csqID + " is " + numOfWorkingObAgents);
    } finally
    {
      agentCsqInfoLock.unlock();
    }
  }

  public int getNumOfWorkingObAgentForCSQ(int csqID)
  {
    agentCsqInfoLock.lock();
    Integer numOfWorkingObAgents = null;
    try
    {
      numOfWorkingObAgents = this.csqIDToWorkingObAgentMap.get(csqID);
      // A CSQ with no working agents has no entry, because removeAgentCsqInfo drops the entry at
      // zero, so absence reads as 0.
      if (numOfWorkingObAgents == null)
      {
        numOfWorkingObAgents = 0;
      }
    } finally
    {
      agentCsqInfoLock.unlock();
    }
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:getNumOfWorkingObAgentForCSQ: "
            + " for campaignID: " + getCampaignID() + "  csqID: " + csqID + "numOfWorkingObAgents:" +numOfWorkingObAgents);
    return numOfWorkingObAgents.intValue();
  }

  public boolean removeAgentCsqInfo(String agentID)
  {
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:removeAgentCsqInfo: "
            + " for campaignID: " + getCampaignID() + "   agentID: " + agentID);
    boolean retVal = false;
    this.agentCsqInfoLock.lock();
    try
    {
      // For an unknown agent the removal returns null, so the method returns false and leaves all
      // counts alone.
      Integer csqID = this.agentIDToCsqIDMap.remove(agentID);
      if (csqID != null)
      {
        // addAgentCsqInfo gives every CSQ in agentIDToCsqIDMap a count entry, so the count is
        // expected to be present here.
        int numOfWorkingObAgents = this.csqIDToWorkingObAgentMap.get(csqID).intValue();
        if (numOfWorkingObAgents == 1)
        {
          // no need to keep a negative value or a 0 value in the datastructure.
          // remove the CSQ from the datastructure.
          this.csqIDToWorkingObAgentMap.remove(csqID);
          SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:removeAgentCsqInfo: "
                  + " for campaignID: " + getCampaignID() + "  removing working agents entry from the datastructure for csq :" + csqID);
        } else
        {
          numOfWorkingObAgents--;
          this.csqIDToWorkingObAgentMap.put(csqID, numOfWorkingObAgents);
          SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:removeAgentCsqInfo: "
                  + " for campaignID: " + getCampaignID() + "  num of working agents for csq: " + csqID + " is set to " +
                  numOfWorkingObAgents);
        }
        retVal = true;
      }
    } finally
    {
      this.agentCsqInfoLock.unlock();
    }

    return retVal;
  }

  public int getCsqIdForAgent(String agentId)
  {
    Integer csqID = null;
    // -1 is returned for an agent with no CSQ mapping.
    int retVal = -1;
    this.agentCsqInfoLock.lock();
    try
    {
      csqID = this.agentIDToCsqIDMap.get(agentId);
    } finally
    {
      this.agentCsqInfoLock.unlock();
    }

    if (csqID != null)
    {
      retVal = csqID;
    }
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:getCsqIdForAgent: "
            + " for campaignID: " + getCampaignID() + "   agent: " + agentId + " csq id:  " + retVal);

    return retVal;
  }

  public String getAnsMachineTriggerDN()
  {
    return ansMachineTriggerDN;
  }

  public void setAnsMachineTriggerDN(String ansMachineTriggerDN)
  {
    this.ansMachineTriggerDN = ansMachineTriggerDN;
  }

  public String getAbandonCallTriggerDN()
  {
    return abandonCallTriggerDN;
  }

  public void setAbandonCallTriggerDN(String abandonCallTriggerDN)
  {
    this.abandonCallTriggerDN = abandonCallTriggerDN;
  }

  public int getTotalNumOfAgentsInCurrentIteration()
  {
    synchronized (numOfAgentsLock)
    {
      return totalNumOfAgentsInCurrentIteration;
    }
  }

  public void setTotalNumOfAgentsInCurrentIteration(int totalNumOfAgentsInCurrentIteration)
  {
    synchronized (numOfAgentsLock)
    {
      this.totalNumOfAgentsInCurrentIteration = totalNumOfAgentsInCurrentIteration;
    }
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:totalNumOfAgentsInCurrentIteration() "+
            " for campaignID: " + getCampaignID() + " - " + this.totalNumOfAgentsInCurrentIteration);

  }

  /**
   * Subtracts numOfAgents under numOfAgentsLock, so concurrent set and increment calls on the same
   * counter are not lost.
   */
  public void decrementTotalNumOfAgentsInCurrentIteration(int numOfAgents)
  {

    synchronized (numOfAgentsLock)
    {
      totalNumOfAgentsInCurrentIteration = totalNumOfAgentsInCurrentIteration - numOfAgents;
    }
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:totalNumOfAgentsInCurrentIteration() "+
            " for campaignID: " + getCampaignID() + " - " + totalNumOfAgentsInCurrentIteration);

  }

  public int getNumOfAgentsReservedInCurrentIteration()
  {
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:getNumOfAgentsReservedInCurrentIteration() "+
            " for campaignID: " + getCampaignID() + " - " + this.numOfAgentsReservedInCurrentIteration);
    synchronized (numOfAgentsLock)
    {
      return numOfAgentsReservedInCurrentIteration;
    }
  }

  public void setNumOfAgentsReservedInCurrentIteration(int numOfAgentReservedInCurrentIteration)
  {
    synchronized (numOfAgentsLock)
    {
      this.numOfAgentsReservedInCurrentIteration = numOfAgentReservedInCurrentIteration;
    }
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:numOfAgentsReservedInCurrentIteration() "+
            " for campaignID: " + getCampaignID() + "  - " + this.numOfAgentsReservedInCurrentIteration);

  }

  /**
   * Adds to the reserved count, for example 3 reserved plus 2 gives 5; callers pass the number
   * newly reserved, not the new total.
   */
  public void incrementNumOfAgentReservedInCurrentIteration(int numOfAgentReservedInCurrentIteration)
  {
    synchronized (numOfAgentsLock)
    {
      this.numOfAgentsReservedInCurrentIteration = this.numOfAgentsReservedInCurrentIteration
              + numOfAgentReservedInCurrentIteration;
    }
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:numOfAgentsReservedInCurrentIteration() "+
            " for campaignID: " + getCampaignID()  + "  - " + this.numOfAgentsReservedInCurrentIteration);

  }

  /*
   * Maps the contact to the agent. A null agent leaves the contact waiting for
   * an agent.
   */
  public void addAgentContactMapping(String agentID, Integer dlcId)
  {
    // A null contact id is ignored, so nothing is mapped.
    if (dlcId == null)
    {
      return;
    }
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:addAgentContactMapping: "
            +" for campaignID: " + getCampaignID() + "  agentID: " + agentID + " dlcID: " + dlcId.intValue());

    this.agentContactMapLock.lock();
    try
    {
      // The contact is always recorded, with a null agent marking it as waiting; only a non-null
      // agent gets the reverse entry.
      this.dialingListIDToAgentIDMap.put(dlcId, agentID);
      if (agentID != null)
      {
        this.reservedAgentsToDialingListIDMap.put(agentID, dlcId);
      }
    } finally
    {
      this.agentContactMapLock.unlock();
    }
  }

  public boolean isContactDialOutinProgress(Integer dlcId)
  {
    boolean bRet = false;
    if (dlcId == null)
    {
      return bRet;
    }
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:isContactDialOutinProgress: "
            + " for campaignID: " + getCampaignID()+ "    dlcID: " + dlcId.intValue());
    this.agentContactMapLock.lock();
    try
    {
      // Returns true even when the contact maps to null, because a waiting contact is still being
      // dialed.
      bRet = dialingListIDToAgentIDMap.containsKey(dlcId);
    } finally
    {
      this.agentContactMapLock.unlock();
    }
    return bRet;
  }

  /*
   * Returns the agent mapped to the contact, or else the next reserved agent,
   * and removes the agent's mappings.
   */
  public String getAgentForContact(Integer dlcId)
  {
    String agentId = null;
    if (dlcId == null)
    {
      return agentId;
    }

    this.agentContactMapLock.lock();
    try
    {
      // remove returns null both for an unknown contact and for one waiting with a null agent.
      // Either way the contact's entry is gone, and a reserved agent is chosen instead.
      agentId = this.dialingListIDToAgentIDMap.remove(dlcId);
      if (agentId == null)
      {
        // getNextAgent prefers an agent with no contact and otherwise takes the earliest reserved
        // agent.
        Map.Entry<String, Integer> mapEntry = getNextAgent();
        if (mapEntry != null)
        {
          agentId = mapEntry.getKey();
          Integer origDlcID = mapEntry.getValue();
          // reset the mapping if it was set previously.
          if (origDlcID != null)
          {
            // If the chosen agent was already tied to another contact, that contact is set back to
            // waiting (null agent) so a later agent can take it. For example, agent A held contact
            // 7; contact 9 takes A, and contact 7 now waits.
            this.dialingListIDToAgentIDMap.put(origDlcID, null);
          }
          // remove the mapping.
          this.reservedAgentsToDialingListIDMap.remove(agentId);
        }
      } else
      {
        // The agent is now bound to this call, so it leaves the reserved map.
        this.reservedAgentsToDialingListIDMap.remove(agentId);
      }
      // dont leave it in the timed out agent list.
      removeFromTimedOutAgents(agentId);

    } finally
    {
      this.agentContactMapLock.unlock();
    }
    
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:getAgentForContact: "+
            " for campaignID: " + getCampaignID()+ "    dlcID: " + dlcId.intValue() +"  agentID: " + agentId);
    return agentId;
  }

  /**
   * Expects a non-null dlcId, since the log line unboxes it. Unlike getAgentForContact, it never
   * picks a substitute agent; it only clears this contact's agent from both maps and the timed-out
   * list, then returns that agent or null.
   */
  public String removeAgentContactMappingForTransferToIVR(Integer dlcId)
  {
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:removeAgentContactMappingForTransferToAgentOrIVR: "
            + " for campaignID: " + getCampaignID()+"   dlcID: " + dlcId.intValue());
    this.agentContactMapLock.lock();
    String agentId = null;
    try
    {
      agentId = this.dialingListIDToAgentIDMap.remove(dlcId);
      if (agentId != null)
      {
        this.reservedAgentsToDialingListIDMap.remove(agentId);
        removeFromTimedOutAgents(agentId);
      }
    } finally
    {
      this.agentContactMapLock.unlock();
    }
    return agentId;
  }

  /*
   * when an agent's call drops, we need to check whether another call is
   * waiting for him. Returns the agent if it is to be marked for disposition.
   */
  public String removeOrReuseAgentContactMappingForCallDrop(Integer dlcId)
  {
    String retVal = null;
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:removeAgentContactMappingForCallDrop:  "
            + " for campaignID: " + getCampaignID() + "  dlcID: " + dlcId);

    this.agentContactMapLock.lock();
    try
    {
      // Only a contact with an assigned agent leads further; a waiting or unknown contact is
      // simply dropped and null is returned.
      String agentID = this.dialingListIDToAgentIDMap.remove(dlcId);
      if (agentID != null)
      {
        // first remove the mapping.
        this.reservedAgentsToDialingListIDMap.remove(agentID);

        // If the reservation is still live, the agent can take another waiting contact or stay
        // reserved; if it timed out, the agent is released for disposition.
        if (!this.timedOutAgents.contains(agentID))
        {
          // reuse the agent if the reservation has not time out.
          retVal = checkAndReuseAgent(agentID);
        } else
        {
          // mark for disposition
          this.timedOutAgents.remove(agentID);
          retVal = agentID;
          SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:removeAgentContactMappingForNonVoiceCallDrop: "
                  + " for campaignID: " + getCampaignID() + "  AgentID: " + retVal+"was reservation timed out.");
        }

      }
    } finally
    {

      this.agentContactMapLock.unlock();
    }

    return retVal;
  }

  /**
   * Called with agentContactMapLock held from removeOrReuseAgentContactMappingForCallDrop. Returns
   * the agent only when it should be released for disposition; otherwise it re-reserves the agent
   * and returns null.
   */
  private String checkAndReuseAgent(String agentID)
  {
    String retVal = null;
    Integer newDLCID = null;
    String agent = null;
    // Scans contacts in insertion order and takes the first one waiting with a null agent; the
    // loop breaks right after the put, which replaces the value of an existing key.
    for (Integer dlcID : dialingListIDToAgentIDMap.keySet())
    {
      agent = dialingListIDToAgentIDMap.get(dlcID);
      // check for a dialing contact waiting for an agent.
      if (agent == null)
      {
        // put the current agent as the waiting agent for an outcall.
        this.dialingListIDToAgentIDMap.put(dlcID, agentID);
        // remember the dialing list id for the mapping.
        newDLCID = dlcID;
        break;
      }
    }
    // if no dialing contact exists, check whether the agentID is to be marked
    // for disposition.
    if (newDLCID == null && getNumContactsDialedInCurrentIteration() >= getTotalNumContactsInCurrentIteration())
    {
      // The agent is released only when no contact is waiting and all of the iteration's contacts
      // have been dialed. For example, with a total of 10 and 10 dialed the agent is returned;
      // with 8 dialed it stays reserved with a null contact so the next dial can use it.
      retVal = agentID;
    } else
    // still due for calls, reuse it or there is already a waiting call.
    {
      SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:checkAndReuseAgent: "+
              " for campaignID: "+ getCampaignID() + "   Reusing agentID : " + agentID + "for dialingListID: "
              + (newDLCID == null ? "null" : newDLCID.intValue()));

      // put the agent back in the reserved agents map, mapped to the waiting
      // dialing list id, if any.
      this.reservedAgentsToDialingListIDMap.put(agentID, newDLCID);
    }
    return retVal;
  }

  /**
   * Called from removeReservationTimedOutAgents while that method already holds the same reentrant
   * lock.
   */
  private void addToTimedOutAgents(String agentID)
  {
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:addToTimedOutAgents "+
           " for campaignID: " + getCampaignID() + "  : agentID:" + agentID);
    this.agentContactMapLock.lock();
    try
    {
      this.timedOutAgents.add(agentID);
    } finally
    {
      this.agentContactMapLock.unlock();
    }
  }

  /**
   * A null agent returns false without locking, which lets getAgentForContact pass a null result
   * straight in.
   */
  private boolean removeFromTimedOutAgents(String agentID)
  {
    boolean retVal = false;
    if (agentID == null)
    {
      return retVal;
    }
    this.agentContactMapLock.lock();
    try
    {
      // Removes the first matching entry; removeAgentFromAgentContactMaps uses the result to tell
      // whether the agent was known as timed out.
      retVal = this.timedOutAgents.remove(agentID);
      SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:removeFromTimedOutAgents "+
              " for campaignID: " + getCampaignID() + "  : agentID:" + agentID + " Removed?: " +retVal);
    } finally
    {
      this.agentContactMapLock.unlock();
    }
    return retVal;
  }

  /**
   * Returns the first agent with no contact if there is one, else the first entry in insertion
   * order. For example, with A->7, B->null, C->null it returns B, and with A->7, B->8 it returns
   * A. Returns null when nothing is reserved. The entry is live, so callers read it before
   * changing the map.
   */
  private Map.Entry<String, Integer> getNextAgent()
  {
    Map.Entry<String, Integer> retVal = null;
    this.agentContactMapLock.lock();
    try
    {
      for (Map.Entry<String, Integer> agentContact : this.reservedAgentsToDialingListIDMap.entrySet())
      {
        Integer dlcID = agentContact.getValue();
        // if someone is not yet mapped to a dialing list id, return him.
        if (dlcID == null)
        {
          retVal = agentContact;
          break;
        }

        // otherwise, just get the first agent in the Map.
        if (retVal == null)
        {
          retVal = agentContact;
        }
      }
    } finally
    {
      this.agentContactMapLock.unlock();
    }
    return retVal;
  }

  /**
   * Collects the agents that are reserved but still waiting for a contact, in reservation order,
   * into a new list built under the lock.
   */
  public List<String> getAgentsAlreadyReservedButNotTaggedForAnyContact()
  {
    List<String> agentsAlreadyReserved = new ArrayList<String>();
    this.agentContactMapLock.lock();
    try
    {
      for (Map.Entry<String, Integer> agentContact : this.reservedAgentsToDialingListIDMap.entrySet())
      {
        if (agentContact.getValue() == null)
        {
          agentsAlreadyReserved.add(agentContact.getKey());
        }
      }
    } finally
    {
      this.agentContactMapLock.unlock();
    }
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:getAgentsAlreadyReservedButNotTaggedForAnyContact "+
            " for campaignID: " + getCampaignID() + "  : Agents: " + agentsAlreadyReserved);
    return agentsAlreadyReserved;
  }

  /*
   * return the difference in the number of contacts that the we need to reduce
   * from the already dialed numbers in the current iteration.
   */
  public int resetTotalNumberOfContactsToDial()
  {
    // Stays 0 for any dialer value other than 1 or 2, which sets the contact total to 0.
    float lppValue = 0;
    int origTotalNumber = getTotalNumContactsInCurrentIteration();
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:resetTotalNumberOfContactsToDial "+
            " for campaignID: " + getCampaignID() + "  : orig value of total number of contacts in the current iteration : "
            + origTotalNumber);

    // 2: progressive, 1: predictive
    if(this.getDialer() == 2)
    {
      lppValue = getLinesPerPort();
      SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:resetTotalNumberOfContactsToDial "+
              " for campaignID: " + getCampaignID() + "  : Progressive Campaign LPA : " + lppValue);
    }
    else if(this.getDialer() == 1)
    {
      lppValue = getPredictiveLPP();
      SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:resetTotalNumberOfContactsToDial " +
              " for campaignID: " + getCampaignID() + "  : Predictive Campaign LPA : " + lppValue);
    }

    // The product is truncated toward zero; for example, 5 agents at 1.5 lines per port gives 7.5,
    // stored as 7.
    setTotalNumContactsInCurrentIteration((int) ((this.totalNumOfAgentsInCurrentIteration * lppValue)));

    // The excess already dialed beyond the new total, never negative; for example, 10 dialed
    // against a total of 7 returns 3, while 5 dialed returns 0.
    int diffNumOfContacts = Math.max(0, (getNumContactsDialedInCurrentIteration() - getTotalNumContactsInCurrentIteration()));
    SubsystemOutbound.instance().logMsg(DEBUG, "AgentCampaignRunningInfo:resetTotalNumberOfContactsToDial "+
            " for campaignID: " + getCampaignID() + "  :  Number of Contacts Dailed to be reduced by " + diffNumOfContacts);
    return diffNumOfContacts;

  }

  public boolean removeAgentFromAgentContactMaps(String resourceID)
  {
    boolean retVal = false;

    boolean bPresentInAgentDLMap = false;
    boolean bRemovedFromTimedoutAgentMap = false;
    this.agentContactMapLock.lock();
    try
    {
      // containsKey is checked first because remove also returns null for an agent reserved with
      // no contact, and that agent still counts as present.
      bPresentInAgentDLMap = this.reservedAgentsToDialingListIDMap.containsKey(resourceID);
      Integer dlcIDobj = this.reservedAgentsToDialingListIDMap.remove(resourceID);
      SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:removeAgent " +
              " for campaignID: " + getCampaignID() + "  : agentID : " + resourceID + "for dlcID: "
              + (dlcIDobj == null ? "null" : dlcIDobj.intValue()));
      if (dlcIDobj != null)
      {
        // The contact's reverse entry is removed too, so the contact no longer reads as a dial-out
        // in progress.
        this.dialingListIDToAgentIDMap.remove(dlcIDobj);
      }

      bRemovedFromTimedoutAgentMap = removeFromTimedOutAgents(resourceID);
      // True if the agent was reserved, listed as timed out, or both.
      retVal = (bPresentInAgentDLMap || bRemovedFromTimedoutAgentMap);
    } finally
    {
      this.agentContactMapLock.unlock();
    }
    return retVal;
  }

  public boolean removeReservationTimedOutAgents(String rsrcID)
  {
    // return true if the agent was removed from the reservation list.
    boolean retVal = false;
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:removeReservationTimedOutAgents: "+
             " for campaignID: " + getCampaignID() + "  agentID: " + rsrcID);

    this.agentContactMapLock.lock();
    try
    {
      // An unknown agent leaves everything untouched and the method returns false.
      if (this.reservedAgentsToDialingListIDMap.containsKey(rsrcID))
      {
        Integer dlcIdobj = this.reservedAgentsToDialingListIDMap.get(rsrcID);
        // The agent stays in both maps; when its call drops,
        // removeOrReuseAgentContactMappingForCallDrop finds it in timedOutAgents and returns it
        // for disposition.
        if (dlcIdobj != null)
        {
          // Dont remove the agent from the datastructure.
          // A contact has been assigned to this agent; only mark it as timed out.
          addToTimedOutAgents(rsrcID);
        } else
        // if the agent is not waiting for any outcall, remove him.
        {
          this.reservedAgentsToDialingListIDMap.remove(rsrcID);
          // agent was removed from reservation list.
          retVal = true;
        }
      }
    } finally
    {
      this.agentContactMapLock.unlock();
    }

    return retVal;
  }

  /**
   * Marks the iteration as used up by setting the dialed count to the contact total and the
   * reserved count to the agent total. Afterwards checkAndReuseAgent sees dialed >= total and
   * releases any agent that has no waiting contact.
   */
  @Override
  public void resetIteration()
  {
    setNumContactsDialedInCurrentIteration(getTotalNumContactsInCurrentIteration());
    setNumOfAgentsReservedInCurrentIteration(getTotalNumOfAgentsInCurrentIteration());
  }

  /**
   * Returns a new list of the reserved agent ids in reservation order, including agents already
   * tied to a contact.
   */
  public List<String> getListOfReservedAgents()
  {
    List<String> retList = new ArrayList<String>();
    this.agentContactMapLock.lock();
    try
    {
      retList.addAll(reservedAgentsToDialingListIDMap.keySet());
    } finally
    {
      this.agentContactMapLock.unlock();
    }
    SubsystemOutbound.instance().logMsg(XDEBUG, "AgentCampaignRunningInfo:getListOfReservedAgents "+
            " for campaignID: " + getCampaignID() + "  : campaignID: " + getCampaignID()+ " Agents: " + retList);
    return retList;
  }

  public String getCampaignName()
  {
    return campaignName;
  }

  public void setCampaignName(String campaignName)
  {
    this.campaignName = campaignName;
  }

  public byte getAnswerMachineTreatment()
  {
    return answerMachineTreatment;
  }

  public void setAnswerMachineTreatment(byte answerMachineTreatment)
  {
    this.answerMachineTreatment = answerMachineTreatment;
  }

  public byte getAbandonedCallTreatment()
  {
    return abandonedCallTreatment;
  }

  public void setAbandonedCallTreatment(byte abandonedCallTreatment)
  {
    this.abandonedCallTreatment = abandonedCallTreatment;
  }

  /**
   * Lists every field, including each lock's own description, and then the superclass's toString.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("AgentCampaignRunningInfo [totalNumOfAgentsInCurrentIteration=");
    builder.append(totalNumOfAgentsInCurrentIteration);
    builder.append(", numOfAgentsReservedInCurrentIteration=");
    builder.append(numOfAgentsReservedInCurrentIteration);
    builder.append(", reservedAgentsToDialingListIDMap=");
    builder.append(reservedAgentsToDialingListIDMap);
    builder.append(", dialingListIDToAgentIDMap=");
    builder.append(dialingListIDToAgentIDMap);
    builder.append(", timedOutAgents=");
    builder.append(timedOutAgents);
    builder.append(", agentContactMapLock=");
    builder.append(agentContactMapLock);
    builder.append(", answerMachineTreatment=");
    builder.append(answerMachineTreatment);
    builder.append(", abandonedCallTreatment=");
    builder.append(abandonedCallTreatment);
    builder.append(", ansMachineTriggerDN=");
    builder.append(ansMachineTriggerDN);
    builder.append(", abandonCallTriggerDN=");
    builder.append(abandonCallTriggerDN);
    builder.append(", agentCsqInfoLock=");
    builder.append(agentCsqInfoLock);
    builder.append(", csqIDToWorkingObAgentMap=");
    builder.append(csqIDToWorkingObAgentMap);
    builder.append(", agentIDToCsqIDMap=");
    builder.append(agentIDToCsqIDMap);
    builder.append(", campaignName=");
    builder.append(campaignName);
    builder.append(", toString()=");
    builder.append(super.toString());
    builder.append("]");
    return builder.toString();
  }

}
