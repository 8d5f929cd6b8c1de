/*
 * Tracks the reporting state of one contact: its ids, timestamps, summed talk durations, flags for
 * how it was presented, handled, connected and ended, and several lists of resource ids. The
 * constructor sets every field and then calls resetOutboundStats, which clears only the outbound
 * subset. copyOutboundStatsTo moves that subset to another instance and merges the connected and
 * disconnected lists into it. clone copies ids, times, durations and the handling agent from
 * another instance. The Vector getters return the live internal lists, so a caller's changes alter
 * this object's state directly.
 */
package com.cisco.wf.reporting;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class ContactIAQStats implements Serializable {
    private int contactId;
    
    private int origContactId;
    
    /**
     * Also the starting value of timePresentedToCtiPort, so the two match until
     * setTimePresentedToCtiPort is called.
     */
    private long timeCreated;
    
    /**
     * Stays 0 until a caller sets it, because neither the constructor nor clone derives it from
     * timeCreated.
     */
    private long timeFirstPresentedToResource;
    
    private boolean isHandled;
    
    /**
     * Holds an Integer esd id (set by setEsdHandling) or a String agent id (set by
     * setAgentHandling), so each setter overwrites the other. getEsdHandling and getAgentHandling
     * pick a result by runtime type, and getHandling only tests for non-null.
     */
    private Object rsrcHandling; // handled by an agent or an Esd
    
    private boolean isPresented;
    
    private boolean isOutboundPresented;
    
    private boolean isOutboundQueued;           
    
    /**
     * Not kept unique: addResourcePresented appends without a check, and removeResourcePresented
     * removes only the first matching id. If "r1" is added twice and removed once,
     * isResourcePresented("r1") is still true.
     */
    private Vector resourcesPresented;
    
    private boolean isAccepted;
    
    private boolean isClosed;
    
    private boolean isRejected;
    
    private boolean isConnected;
    
    private String firstAgent;
    
    private boolean isCallback;
    
    // outbound IAQ stats - start
    private boolean isVoiceCall;
    
    private boolean isAnsweringMachine;
    
    private boolean isInvalidNumber;
    
    private boolean isReclassified;
    
    private boolean isContactNotAnswered;
    
    private boolean isContactFailed;
    // outbound IAQ stats - end
        
    private long timeConnected;
    
    /**
     * Grows only through increaseTalkDuration or clone, and resetOutboundStats leaves it as it is.
     */
    private long talkDuration;
    
    /**
     * Protected, so subclasses and classes in this package can change it without calling
     * increaseOutboundTalkDuration.
     */
    protected long outboundTalkDuration; // connected to a non-agent resource
        
    /**
     * Stored as given by setLastTalkTime; nothing here computes a duration from it.
     */
    private long lastTalkTime;          
    
    // resources that are talking to this contact over the call, make sure no duplicate
    private Vector talkingResources;
                   
    /**
     * Holds EsdContacted objects, searched one by one by esd id in getContactedEsd and by queued
     * state in isQueued.
     */
    private Vector contactedEsds;

    /**
     * Holds AgentContacted objects matched by agent ID string. They are counted in getNumContacted
     * but not in isAllContactedResourcesEmpty.
     */
    private Vector contactedAgents;            
    
    private boolean isDisconnected;
    
    private boolean isDequeuedAll;
    
    // resources connected to this contact, make sure no duplicate
    private Vector connectedResources;
    
    // resources that have been disconnected by this contact, make sure no duplicate
    private Vector disconnectedResources;
    
    /**
     * String resource ids kept unique by addContactedResources; it is separate from contactedEsds
     * and contactedAgents.
     */
    private Vector contactedResources;
    
    /**
     * Shared by reference with any instance that receives copyOutboundStatsTo. resetOutboundStats
     * sets it back to null.
     */
    private CampaignIAQStats campaignIAQStats;
        
    private Vector confToRPData;  // it's vector of ConfToRPData objects
                  
    private boolean isConfToRPContact;
        
    private boolean isTranfToRPContact;
    
    /**
     * Has no setter; only the three-argument constructor sets it.
     */
    private boolean dummyContact;
    
    private boolean wasQueued;            
    
    private long timePresentedToCtiPort;
    
    /**
     * This and the next three ignore flags are plain stored values that are read and written only
     * through their accessors. They start false.
     */
    private boolean ignoreContactDisconnected;
    
    private boolean ignoreContactDisconnectedRetain;
    
    private boolean ignoreContactDequeuedAllRetain;
            
    private boolean IgnoreRsrcDisconnected;
    
    // resources whose disconnect is ignored, make sure no duplicate
    private Vector resourceIgnoreRsrcDisconnected;
    
    //Secondary resource presented
    private String resourcesPresentedSecondary;
    
    //to identify contact sent on secondary line
    private boolean contactOnSecLine;
    
    //Agent contacts on secondary line
    private Vector contactOnSecLineAgents;
    
    // blended agent B:A call related - start
    private Vector outboundConfRPc2;
    /**
     * Also set back to false by every resetOutboundStats call.
     */
    private boolean outboundConfRPc2Call = false;
    private long outboundConfRPc2lastTalkTime;
    // blended agent B:A call related - end    
    
    // B:A campaign of the outbound call - start
    private int outboundBACampaignId;
    /**
     * Any object a caller stores; resetOutboundStats sets it back to null.
     */
    private Object fakeCallID;
    // B:A campaign of the outbound call - end
    
    // Inbound B:A agent SPEEDIAL related - start
    private Vector inboundConfToRPC2;
    /**
     * This and the next three inbound conference values start at 0 by field default. Neither the
     * constructor nor resetOutboundStats sets them again.
     */
    private long inbCnfToRPC2timeCreated;
    private long inbCnfToRPC2timeConnected;
    private long inbCnfToRPC2lastTalkTime;
    private long inbCnfToRPC2TalkDuration;
    /**
     * A flag separate from inboundConfToRPC2Call; it is read and written only through the AtPort
     * accessors.
     */
    private boolean inboundConfToRPC2CallPort = false;
    private boolean isReverseConference;
    private boolean inboundConfToRPC2Call = false;
    // Inbound B:A agent SPEEDIAL related - end
    
    public ContactIAQStats(int contactId, long timeCreated) {
        // origContactId starts equal to contactId, so getOriginalContactId still gives the first
        // id after setContactId changes the current one.
        this.contactId = contactId;
        this.origContactId = contactId;
        this.timeCreated = timeCreated;
        // Until it is set, the CTI port presentation time equals the creation time.
        this.timePresentedToCtiPort = timeCreated;
        timeFirstPresentedToResource = 0;
        this.isHandled = false;
        this.rsrcHandling = null;
        this.isPresented = false;
        this.isOutboundPresented = false;
        this.isOutboundQueued = false;
                
        resourcesPresented = new Vector();
                
        timeConnected = 0; // 0 means it has not been connected
        this.talkDuration = 0;
        this.outboundTalkDuration = 0;
        this.lastTalkTime = 0;        
        this.talkingResources = new Vector();
        
        contactedEsds = new Vector();
        contactedAgents = new Vector();
        
        this.isConnected = false; 
        this.isDisconnected = false; 
        this.isDequeuedAll = false;
        connectedResources = new Vector();
        disconnectedResources = new Vector();
        contactedResources = new Vector();
        confToRPData = new Vector();
        dummyContact = false;
        wasQueued = false;        
        isConfToRPContact = false;
        isTranfToRPContact = false;
        this.ignoreContactDisconnected = false;
        this.contactOnSecLine = false;
        this.contactOnSecLineAgents = new Vector();
        // Each instance gets its own empty lists, so add methods never meet a null Vector.
        this.resourceIgnoreRsrcDisconnected = new Vector();
        inboundConfToRPC2 = new Vector();
        inboundConfToRPC2Call = false;
        isReverseConference = false;
        // Runs last so that the outbound flags, firstAgent, campaignIAQStats, outboundBACampaignId
        // and outboundConfRPc2 get their starting values from one place.
        resetOutboundStats();
    }
    
    /**
     * Clears the outbound result flags, firstAgent, campaign reference and fake call id, and sets
     * outboundBACampaignId to -1. It leaves isOutboundQueued, isReclassified, isConnected,
     * durations and the resource lists as they are. It gives outboundConfRPc2 a fresh Vector, so
     * earlier ids are dropped.
     */
    public void resetOutboundStats() {
        isClosed = false;
        isRejected = false;
        isAccepted = false;
        isCallback = false;
        isVoiceCall = false;
        isAnsweringMachine = false;
        isInvalidNumber = false;
        isContactNotAnswered = false;
        isContactFailed = false;
        isOutboundPresented = false;
        firstAgent = null;
        campaignIAQStats = null;
        outboundBACampaignId = -1;
        fakeCallID = null;
        outboundConfRPc2 = new Vector();
        outboundConfRPc2Call = false;
    }
    
    // don't copy over rsrcHandling
    public void copyOutboundStatsTo(ContactIAQStats cIAQStats) {
        // Copies the outbound flags, firstAgent, isConnected and isOutboundQueued by value.
        // campaignIAQStats is copied by reference, so both instances share one CampaignIAQStats.
        // isReclassified, outboundBACampaignId, fakeCallID and outboundConfRPc2 are not copied.
        cIAQStats.isClosed = isClosed;
        cIAQStats.isRejected = isRejected;
        cIAQStats.isAccepted = isAccepted;
        cIAQStats.isCallback = isCallback;
        cIAQStats.isVoiceCall = isVoiceCall;
        cIAQStats.isAnsweringMachine = isAnsweringMachine;
        cIAQStats.isInvalidNumber = isInvalidNumber;
        cIAQStats.isContactNotAnswered = isContactNotAnswered;
        cIAQStats.isContactFailed = isContactFailed;
        cIAQStats.firstAgent = firstAgent;
        cIAQStats.isConnected = isConnected;
        cIAQStats.isOutboundQueued = isOutboundQueued;
        cIAQStats.isOutboundPresented = isOutboundPresented;
        cIAQStats.campaignIAQStats = campaignIAQStats;
        
        // merge disconnectedResources
        Enumeration e = disconnectedResources.elements();
        // Merges rather than replaces: each id is appended only if the target lacks it, so the
        // target keeps its own entries and their order. With this list [a, b] and the target's [b,
        // c], the target ends as [b, c, a].
        String rsrcId;
        while (e.hasMoreElements()) {
            rsrcId = (String)e.nextElement();
            if (!cIAQStats.disconnectedResources.contains(rsrcId))
                cIAQStats.disconnectedResources.addElement(rsrcId);
        }
        
        // merge connectedResources
        e = connectedResources.elements();
        // Connected ids merge the same way, reusing the same Enumeration variable. Elements must
        // be Strings or the cast fails.
        while (e.hasMoreElements()) {
            rsrcId = (String)e.nextElement();
            if (!cIAQStats.connectedResources.contains(rsrcId))
                cIAQStats.connectedResources.addElement(rsrcId);
        }
    }
    
    /**
     * Any call of this constructor marks the contact as dummy. All other state is as the
     * two-argument constructor leaves it.
     */
    public ContactIAQStats(int contactId, long timeCreated, boolean dummy) {
        this(contactId, timeCreated);
        dummyContact = true;        
    }
    
    public void setIsReverseConference(boolean isReserve) {
        this.isReverseConference = isReserve;
    }
    
    public boolean getIsReverseConference() {
        return isReverseConference;
    }
    
    public int getContactId() {
        return contactId;
    }
    
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }
    
    public int getOriginalContactId() {
        return origContactId;
    }
    
    public void setOriginalContactId(int origContactId) {
        this.origContactId = origContactId;
    }
    
    public long getTimeCreated() {
        return timeCreated;
    }
    
    public void setTimeCreated(long tCreated) {
        timeCreated = tCreated;
    }
    
    public long getTimeFirstPresentedToResource() {
        return timeFirstPresentedToResource;
    }
    
    public void setTimeFirstPresentedToResource(long timeFirstPresentedToResource) {
        this.timeFirstPresentedToResource = timeFirstPresentedToResource;
    }
    
    public void setTimePresentedToCtiPort(long tPresented) {
        timePresentedToCtiPort = tPresented;
    }
    
    public long getTimePresentedToCtiPort() {
        return timePresentedToCtiPort;
    }
    
    public boolean getIsHandled() {
        return isHandled;
    }
    
    public void setIsHandled(boolean isHandled) {
        this.isHandled = isHandled;
    }
    
    /**
     * Returns -1 when no resource is handling the contact or when an agent (a String) is handling
     * it.
     */
    public int getEsdHandling() {
        if (rsrcHandling instanceof Integer)
            return ((Integer)rsrcHandling).intValue();
        else
            return -1;
    }
    
    public void setEsdHandling(int esdHandling) {
        // The int is autoboxed to an Integer, which replaces any agent id stored before.
        this.rsrcHandling = esdHandling;
    }
    
    public boolean getIsCallback() {
        return isCallback;
    }
    
    public void setIsCallback(boolean isCallback) {
        this.isCallback = isCallback;
    }
    
    public boolean getIsAccepted() {
        return isAccepted;
    }
    
    public void setIsAccepted(boolean isAccepted) {
        this.isAccepted = isAccepted;
    }
    
    public boolean getIsClosed() {
        return isClosed;
    }
    
    public void setIsClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }
    
    public boolean getIsRejected() {
        return isRejected;
    }
    
    public void setIsRejected(boolean isRejected) {
        this.isRejected = isRejected;
    }
    
    public boolean getIsConnected() {
        return this.isConnected;
    }
    
    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }
    
    public String getFirstAgent() {
        return this.firstAgent;
    }
    
    public void setFirstAgent(String firstAgent) {
        this.firstAgent = firstAgent;
    }
    
    public boolean getIsVoiceCall() {
        return isVoiceCall;
    }
    
    public void setIsVoiceCall(boolean isVoiceCall) {
        this.isVoiceCall = isVoiceCall;        
    }
    
    public boolean getIsAnsweringMachine() {
        return isAnsweringMachine;
    }
    
    public void setIsAnsweringMachine(boolean isAnsweringMachine) {
        this.isAnsweringMachine = isAnsweringMachine;
    }
    
    public boolean getIsContactNotAnswered() {
        return isContactNotAnswered;
    }
    
    public void setIsContactNotAnswered(boolean isContactNotAnswered) {
        this.isContactNotAnswered = isContactNotAnswered;
    }
    
    public boolean getIsContactFailed() {
        return isContactFailed;
    }
    
    public void setIsContactFailed(boolean isContactFailed) {
        this.isContactFailed = isContactFailed;
    }
    
    public boolean getIsInvalidNumber() {
        return isInvalidNumber;
    }
    
    public void setIsInvalidNumber(boolean isInvalidNumber) {
        this.isInvalidNumber = isInvalidNumber;
    }
    
    public boolean getIsReclassified() {
        return isReclassified;
    }
    
    public void setIsReclassified(boolean isReclassified) {
        this.isReclassified = isReclassified;
    }
    
    public boolean getIsPresented() {
        return this.isPresented;
    }
    
    public void setIsPresented(boolean isPresented) {
        this.isPresented = isPresented;
    }
    
    public boolean getIsOutboundQueued() {
        return isOutboundQueued;
    }
    
    public void setIsOutboundQueued(boolean isOutboundQueued) {
        this.isOutboundQueued = isOutboundQueued;
    }
    
    public boolean getIsOutboundPresented() {
        return isOutboundPresented;
    }
    
    public void setIsOutboundPresented(boolean isOutboundPresented) {
        this.isOutboundPresented = isOutboundPresented;
    }
    
    public Vector getResourcesPresented() {
        return resourcesPresented;
    }
            
    public void addResourcePresented(String resourcePresented) {
        // Appends without a duplicate check, unlike most other add methods here.
        resourcesPresented.addElement(resourcePresented);
    }
    
    public boolean isResourcePresented(String resourcePresented) {
        return resourcesPresented.contains(resourcePresented);
    }
    
    public void removeResourcePresented(String resourceId) {
        resourcesPresented.removeElement(resourceId);
    }
    
    public long getTimeConnected() {
        return timeConnected;
    }
    
    public void setTimeConnected(long timeConnected) {
        this.timeConnected = timeConnected;
    }
    
    public long getOutboundTalkDuration() {
        return outboundTalkDuration;
    }
    
    public void increaseOutboundTalkDuration(long talkDurationAdded) {
        outboundTalkDuration += talkDurationAdded;
    }
    
    public long getTalkDuration() {
        return talkDuration;
    }
    
    public void increaseTalkDuration(long talkDurationAdded) {
        talkDuration += talkDurationAdded;
    }
    
    public long getLastTalkTime() {
        return lastTalkTime;
    }
    
    public void setLastTalkTime(long lastTalkTime) {
        this.lastTalkTime = lastTalkTime;
    }
          
    public Vector getTalkingResources() {
        return talkingResources;
    }
    
    public boolean isTalkingResource(String resourceId) {
        for (int i = 0; i < talkingResources.size(); i++) {
           // Compares each stored id with equals, so a null resourceId simply gives false. Every
           // element must be a String for the cast.
           if (((String)talkingResources.elementAt(i)).equals(resourceId))
              return true;
        }
        return false;
    }
    
    public void addTalkingResource(String resourceId) {
        // The contains check keeps the list free of duplicates, so one removeTalkingResource call
        // is enough to drop an id.
        if (!talkingResources.contains(resourceId))
            talkingResources.addElement(resourceId);
    }
    
    public boolean removeTalkingResource(String resourceId) {
        // Returns false when the id was not present.
        return talkingResources.removeElement(resourceId);
    }
    
    // returns true if there's no talking resource
    public boolean isTalkingResourcesEmpty() {
        return talkingResources.isEmpty();
    }
    
    public Vector getContactedEsds() {
        return contactedEsds;
    }
    
    public EsdContacted getContactedEsd(int esdId) {
        // Returns the first entry with that esd id, or null. Since addContactedEsd does not check
        // for duplicates, a later entry with the same id is never found.
        for (int i = 0; i < contactedEsds.size(); i++)
            if (((EsdContacted)contactedEsds.elementAt(i)).getEsdId() == esdId)
                return (EsdContacted)contactedEsds.elementAt(i);
                
        return null;
    }
    
    public CampaignIAQStats getCampaignIAQStats() {
        return campaignIAQStats;
    }
    
    public void setCampaignIAQStats(CampaignIAQStats campaignIAQStats) {
        this.campaignIAQStats = campaignIAQStats;
    }
    
    public void addContactedEsd(EsdContacted esdContacted) {
        // No duplicate check; each call adds one to getNumContacted.
        contactedEsds.addElement(esdContacted);
    }
    
    public void removeAllContactedEsds() {
        // Clears only the esd entries; contactedAgents and contactedResources stay, so
        // getNumContacted then counts agents alone.
        contactedEsds.removeAllElements();
    }
    
    public boolean getIsDisconnected() {
        return this.isDisconnected;
    }
    
    public void setIsDisconnected(boolean isDisconnected) {
        this.isDisconnected = isDisconnected;
    }
    
    public boolean getIsDequeuedAll() {
        return isDequeuedAll;
    }
    
    public void setIsDequeuedAll(boolean isDequeuedAll) {
        this.isDequeuedAll = isDequeuedAll;
    }
    
    public Vector getContactedResources() {
        return contactedResources;
    }
    
    // returns true if no agents and no esds have been contacted
    public boolean isAllContactedResourcesEmpty() {
        // Looks only at contactedResources; entries in contactedEsds or contactedAgents do not
        // affect the result.
        return contactedResources.isEmpty();
    }
    
     public void addContactedResources(String resourceId) {
        if (!contactedResources.contains(resourceId))
            contactedResources.addElement(resourceId);
    }
     
    public void removeContactedResources(String resourceId) {
        contactedResources.removeElement(resourceId);
    }    
    
    
    public Vector getDisconnectedResources() {
        return disconnectedResources;
    }
    
    public void addResourceDisonnected(String resourceId) {
        // The duplicate check means one removeResourceDisconnected call fully clears an id.
        if (!disconnectedResources.contains(resourceId))
            disconnectedResources.addElement(resourceId);
    }
    
    public void removeResourceDisconnected(String resourceId) {
        disconnectedResources.removeElement(resourceId);
    }
    
    public Vector getConnectedResources() {
        return connectedResources;
    }
    
    public void addResourceConnected(String resourceId) {
        if (!connectedResources.contains(resourceId))
            connectedResources.addElement(resourceId);
    }
    
    public void removeResourceConnected(String resourceId) {
        connectedResources.removeElement(resourceId);
    }
    
    public void addConfToRPData(ConfToRPData data) {
         // Appended without a duplicate check; the returned Vector holds ConfToRPData objects in
         // insertion order.
         confToRPData.addElement(data);
    }
    
    public Vector getConfToRPData() {
         return  confToRPData;
    }
    
    public void setIsConfToRPContact(boolean flag) {
        this.isConfToRPContact = flag;
    }
    
    public boolean getIsConfToRPContact() {
        return this.isConfToRPContact;
    }
    
    public void setIsTranfToRPContact(boolean flag) {
        this.isTranfToRPContact = flag;
    }
    
    public boolean getIsTranfToRPContact() {
        return this.isTranfToRPContact;
    }
    
    // returns true if there was a queue attempt for this contact
    public boolean isQueued() {
        // Scans the contacted esds and returns true at the first one whose getIsQueued is true. It
        // does not look at the wasQueued flag.
        Enumeration e = contactedEsds.elements();
       
        while (e.hasMoreElements()) {
            EsdContacted esdContacted = (EsdContacted)e.nextElement();
            if (esdContacted.getIsQueued())
                return true;   
        }
        
        return false;
    }
    
    public boolean isDummyContact() {
        return dummyContact;
    }            
       
    public AgentContacted getContactedAgent(String agentID) {
        AgentContacted agent;
        
        // Returns the first AgentContacted whose getAgentID equals agentID, or null. getAgentID
        // must not return null or equals fails.
        for (int ii = 0; ii < contactedAgents.size(); ii++) {
            agent = (AgentContacted)contactedAgents.elementAt(ii);
            if (agent.getAgentID().equals(agentID))
                return agent;
        }

        return null;
    }
    
    public void addContactedAgent(AgentContacted agtContacted) {
        contactedAgents.addElement(agtContacted);
    }
    
    public int getNumContacted() {
        // Sums both lists, counting duplicates. Two esd entries and one agent entry give 3.
        return contactedEsds.size() + contactedAgents.size();
    }
    
    public String getAgentHandling() {
        // Returns null when an esd (an Integer) is handling the contact or nothing is.
        if (rsrcHandling instanceof String)
           return (String)rsrcHandling;
        else
           return null;       
    }
    
    public void setAgentHandling(String agtHandling) {
        this.rsrcHandling = agtHandling;       
    }   
    
    public boolean getHandling() {
       // True for either an agent or an esd handler.
       return rsrcHandling != null;
    }
            
    public void setWasQueued(boolean q) {
        wasQueued=q;
    }
    
    public boolean getWasQueued() {
        return wasQueued;
    }
    
    public void setIgnoreContactDisconnected(boolean q) {
        ignoreContactDisconnected=q;
    }
    
    public boolean getIgnoreContactDisconnected() {
        return ignoreContactDisconnected;
    }
    
    public void setIgnoreContactDisconnectedRetain(boolean q) {
        ignoreContactDisconnectedRetain=q;
    }
    
    public boolean getIgnoreContactDisconnectedRetain() {
        return ignoreContactDisconnectedRetain;
    }
    
     public void setIgnoreContactDequeuedAllRetain(boolean q) {
        ignoreContactDequeuedAllRetain=q;
    }
    
    public boolean getIgnoreContactDequeuedAllRetain() {
        return ignoreContactDequeuedAllRetain;
    }
    
    public void setIgnoreRsrcDisconnected(boolean q) {
        IgnoreRsrcDisconnected=q;
    }
    
    public boolean getIgnoreRsrcDisconnected() {
        return IgnoreRsrcDisconnected;
    }
    
    public Vector getContactedAgents() {
        return contactedAgents;
    }
    
    // copies the ids, times, durations and handling agent of the given contact
    public boolean clone(ContactIAQStats ciaq) {
        
        // origContactId takes the source's current contactId, not its original id. rsrcHandling
        // goes through getAgentHandling, so an esd-handled source leaves this contact with no
        // handler. Flags and lists are not copied, and the method always returns true.
        contactId = ciaq.getContactId();
        origContactId = ciaq.getContactId();
        timeCreated = ciaq.getTimeCreated();
        timeFirstPresentedToResource = ciaq.getTimeFirstPresentedToResource();
        timePresentedToCtiPort = ciaq.getTimePresentedToCtiPort();
        rsrcHandling = ciaq.getAgentHandling();
        timeConnected = ciaq.getTimeConnected();
        talkDuration = ciaq.getTalkDuration();
        outboundTalkDuration = ciaq.getOutboundTalkDuration();
        lastTalkTime = ciaq.getLastTalkTime();
        
        return true;
    }
    
    public void setResourcesPresented(Vector _resourcesPresented) {
        // Stores the caller's Vector itself, so later adds and removes here also change the
        // caller's list.
        resourcesPresented = _resourcesPresented;
    }
    
    public String getResourcePresentedSecondary() {
        return resourcesPresentedSecondary;
    }
    
    public void setResourcePresentedSecondary(String resourcePresented) {
        resourcesPresentedSecondary = resourcePresented;        
    }
    
    public boolean isResourcePresentedSecondary(String resourcePresented) {
        // Only one secondary resource is held; null means none, and then every query returns
        // false.
        if (resourcesPresentedSecondary == null)
            return false;
        return resourcesPresentedSecondary.equals(resourcePresented);
    }
    
    public void setContactOnSecLine(boolean _contactOnSecLine) {
        contactOnSecLine = _contactOnSecLine;
    }
    
    public boolean isContactOnSecLine() {
        return contactOnSecLine;
    }
    
    public Vector getContactOnSecLineAgents() {
        return contactOnSecLineAgents;
    }
    
    public void addContactOnSecLineAgents(String resourceId) {
        // Duplicate check as for the other String id lists, so removeContactOnSecLineAgents clears
        // an id in one call.
        if (!contactOnSecLineAgents.contains(resourceId))
            contactOnSecLineAgents.addElement(resourceId);
    }
    
    public boolean isContactOnSecLineAgents(String resourceId) {
        if (contactOnSecLineAgents.contains(resourceId))
            return true;
        return false;
    }
    
    public void removeContactOnSecLineAgents(String resourceId) {
        contactOnSecLineAgents.removeElement(resourceId);
    }
    
    // B:A campaign of the outbound call - start
   public void setOutboundBACampaignId(int _outboundBACampaignId) {
       // resetOutboundStats sets this back to -1, which is what the getter returns until a
       // campaign id is set.
       outboundBACampaignId = _outboundBACampaignId;
   }
   
   public int getOutboundBACampaignId() {
       return outboundBACampaignId;
   }
   
   public void setFakeCallID(Object _fakeCallID) {
       fakeCallID = _fakeCallID;
   }
   
   public Object getFakeCallID() {
       return fakeCallID;
   }
    // B:A campaign of the outbound call - end
   
    // Blended Agent :B-A SPEEDIAL or PREVIEW - start
    public boolean isOutboundConfRPc2(String resourceId) {
        // This list is replaced, not emptied, by resetOutboundStats, so ids stored before a reset
        // are lost.
        if (outboundConfRPc2.contains(resourceId))
            return true;
        return false;
    }
    
    public void addOutboundConfRPc2(String resourceId) {
        // Ignores ids already present.
        if (!outboundConfRPc2.contains(resourceId))
            outboundConfRPc2.addElement(resourceId);
    }
    
    public void removeOutboundConfRPc2(String resourceId) {
        outboundConfRPc2.removeElement(resourceId);
    }
    
    public boolean isOutboundConfRPc2Call() {
        return outboundConfRPc2Call;
    }
    
    public void setOutboundConfRPc2Call(boolean _outboundConfRPc2Call) {
        outboundConfRPc2Call = _outboundConfRPc2Call;
    }    
    // Blended Agent :B-A SPEEDIAL or PREVIEW - end
    
    public boolean isResourceIgnoreRsrcDisconnected(String resourceId) {
        // Backs the per-resource form of the ignore-disconnect rule, separate from the single
        // IgnoreRsrcDisconnected flag.
        if (resourceIgnoreRsrcDisconnected.contains(resourceId))
            return true;
        return false;
    }
    
    
     public void addResourceIgnoreRsrcDisconnected(String resourceId) {
        // Ignores ids already present, so one remove call clears an id.
        if (!resourceIgnoreRsrcDisconnected.contains(resourceId))
            resourceIgnoreRsrcDisconnected.addElement(resourceId);
    }
    
     public void removeResourceIgnoreRsrcDisconnected(String resourceId) {
        resourceIgnoreRsrcDisconnected.removeElement(resourceId);
    }
    
    
    // Inbound B:A SPEEDIAL call related - start 
    public boolean isInboundConfToRPC2Call() {
        // Reads the same field as getInboundConfToRPC2Call; the two accessors are interchangeable.
        return inboundConfToRPC2Call;
    }
    
    public void setInboundConfToRPC2Call(boolean _inboundConfToRPC2Call) {
        inboundConfToRPC2Call = _inboundConfToRPC2Call;
    }
    
    public boolean getInboundConfToRPC2Call() {
         return inboundConfToRPC2Call;
    }
    
    // add an inboundConfToRPC2 data
    public void addInboundConfToRPC2Data(ConfToRPData data) {
         // Appended without a duplicate check; removeInboundConfToRPC2Data removes only the first
         // element equal to the given one.
         inboundConfToRPC2.addElement(data);
    }
    
    public void removeInboundConfToRPC2Data(ConfToRPData data) {
         inboundConfToRPC2.removeElement(data);
    }
    
    // return list of various inboundConfToRPC2 data
    public Vector getInboundConfToRPC2Data() {
         return  inboundConfToRPC2;
    }

    public void setInbCnfToRPC2timeCreated(long _timeCreated) {
        inbCnfToRPC2timeCreated = _timeCreated;
    }
    
    public long getInbCnfToRPC2timeCreated() {
        return  inbCnfToRPC2timeCreated;
    }
    
    public void setInbCnfToRPC2timeConnected(long _timeConnected) {
        inbCnfToRPC2timeConnected = _timeConnected;
    }
    
    public long getInbCnfToRPC2timeConnected() {
        return  inbCnfToRPC2timeConnected;
    }
    
    public void setOBConfRPc2lastTalkTime(long _outboundConfRPc2lastTalkTime) {
        // Not cleared by resetOutboundStats, unlike the outboundConfRPc2 list and flag.
        outboundConfRPc2lastTalkTime = _outboundConfRPc2lastTalkTime;        
    }
    
    public long getOBConfRPc2lastTalkTime() {
        return  outboundConfRPc2lastTalkTime;
    }
    
    public void setInbCnfToRPC2lastTalkTime(long _inbCnfToRPC2lastTalkTime) {
        inbCnfToRPC2lastTalkTime = _inbCnfToRPC2lastTalkTime;        
    }
    
    public long getInbCnfToRPC2lastTalkTime() {
        return  inbCnfToRPC2lastTalkTime;
    }
    
     public long getInbCnfToRPC2TalkDuration() {
        return inbCnfToRPC2TalkDuration;
    }
    
    public void increaseInbCnfToRPC2TalkDuration(long talkDurationAdded) {
        // Adds the given amount to the running total, which starts at 0 and is never reset here.
        inbCnfToRPC2TalkDuration += talkDurationAdded;
    }
    
    public void setInboundConfToRPC2CallAtPort(boolean _inboundConfToRPC2CallPort) {
        // Independent of inboundConfToRPC2Call; setting one does not change the other.
        inboundConfToRPC2CallPort = _inboundConfToRPC2CallPort;
    }
    
    public boolean getInboundConfToRPC2CallAtPort() {
         return inboundConfToRPC2CallPort;
    }
    
    // Inbound B:A SPEEDIAL call related - end
}
