package com.cisco.wf.reporting;

import java.io.Serializable;

/**
 * This class is used to save a snapshot of a connected contact to calculate the durations of the agent or ESD handling the contact.
 * 
 */
public class ContactConnected implements Serializable
{
    private int  contactId;      // unique contact id
    private long talkDuration;   // total time agent talking this contact
    private long holdDuration;   // total time contact was on hold
    private long lastTimeTalked;    // the last time when the contact starts to be talked
    private long lastTimeHeld;      // the last time when the contact is put on hold
    private boolean isTalking;      // whether the contact is currently being talked to
    private boolean isHeld;      // whether the contact is currently on hold
    /**
     * Holds at most one kind of handler. getEsdHandling and getAgentHandling test the runtime
     * type, so each returns null for the other kind or when no handler was given.
     */
    private Object targetHandling;    // ESD (Integer) or agent (String) handling the contact
    private int connectedCount;    // the number of instances user talked to or consulted the contact
	private boolean isOutboundContact;	// whether this is an outbound contact
    
    /**
     * Sets every field except targetHandling and isOutboundContact. The constructors set the
     * handler after this call, and isOutboundContact stays false until setOutboundContact is
     * called.
     */
    private void init(int contactId)
    {
        this.contactId = contactId;
        this.talkDuration = 0L;
        this.holdDuration = 0L;
        this.lastTimeTalked = 0L;
        this.lastTimeHeld = 0L;
        this.isTalking = false;
        this.isHeld = false;
        // Starts at 1, so creating the object counts the first connection; incrementConnectedCount
        // adds only later ones.
        this.connectedCount = 1;
    }
    
	public boolean isOutboundContact() 
	{
		return isOutboundContact;
	}
	
	public void setOutboundContact(boolean isOutboundContact)
	{
		this.isOutboundContact = isOutboundContact;
	}
    
    public ContactConnected(int contactId)
    {
        init(contactId);
        this.targetHandling = null;
    }
    
    /**
     * A bare null second argument matches both this and the String constructor and does not
     * compile; cast it to choose one.
     */
    public ContactConnected(int contactId, Integer esdHandling)
    {
        init(contactId);
        this.targetHandling = esdHandling;
    }

    public ContactConnected(int contactId, String agtHandling)
    {
        init(contactId);
        this.targetHandling = agtHandling;
    }

    public int getContactId()
    {
        return this.contactId;
    }
    
    public void setContactId(int id)
    {
        this.contactId = id;
    }
    
    public long getTalkDuration()
    {
        return talkDuration;
    }
    
    public void increaseTalkDuration(long talkDurationAdded)
    {
        // Adds with no range check, so a negative amount lowers the total.
        this.talkDuration = talkDuration + talkDurationAdded;
    }
    
    public long getHoldDuration()
    {
        return holdDuration;
    }
    
    public void increaseHoldDuration(long holdDurationAdded)
    {
        // Same rule as the talk total: no range check, so a negative amount lowers it.
        this.holdDuration = holdDuration + holdDurationAdded;
    }
    
    public long getLastTimeTalked()
    {
        return this.lastTimeTalked;
    }
    
    public void setLastTimeTalked(long lastTimeTalked)
    {
        this.lastTimeTalked = lastTimeTalked;
    }
    
    public long getLastTimeHeld()
    {
        return this.lastTimeHeld;
    }
    
    public void setLastTimeHeld(long lastTimeHeld)
    {
        this.lastTimeHeld = lastTimeHeld;
    }
    
    public boolean getIsTalking()
    {
        return this.isTalking;
    }
    
    public void setIsTalking(boolean isTalking)
    {
        this.isTalking = isTalking;
    }
    
    public boolean getIsHeld()
    {
        return this.isHeld;
    }
    
    public void setIsHeld(boolean isHeld)
    {
        this.isHeld = isHeld;
    }
    
    public Integer getEsdHandling()
    {
        if (this.targetHandling instanceof Integer)
            return (Integer)(this.targetHandling);
        else
            return null;
    }

    public String getAgentHandling()
    {
        if (this.targetHandling instanceof String)
            return (String)(this.targetHandling);
        else
            return null;
    }

    public void incrementConnectedCount()
    {
        this.connectedCount++;
    }
    
    public int getConnectedCount()
    {
        return this.connectedCount;
    }
}
