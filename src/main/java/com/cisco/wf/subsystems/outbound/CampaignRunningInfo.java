/*
 * Records which CSQs a running campaign uses, along with its campaign ID and dialer type. CSQ IDs
 * live in a HashSet as boxed Integers, so a repeated ID is held once and iteration order is
 * unspecified.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.wf.subsystems.rmcm.DialerType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CampaignRunningInfo
{
    protected int campaignID;
    
    private Set csqList;
    
    protected DialerType dialerType;
    
    /**
     * Defaults are campaign ID 0 and PREVIEW_DIALER.
     */
    public CampaignRunningInfo()
    {
        super();
        this.campaignID = 0;
        this.csqList = new HashSet(0);
        this.dialerType = DialerType.PREVIEW_DIALER;
    }
    
    /**
     * @param campaignID
     * @param dialerType
     */
    public CampaignRunningInfo(int campaignID, DialerType dialerType)
    {
        super();
        this.campaignID = campaignID;
        this.csqList = new HashSet(0);
        this.dialerType = dialerType;
    }

    /**
     * @param csqID
     */
    public void addCSQ(int csqID)
    {
        // The int is autoboxed to Integer; adding an ID already present leaves the set unchanged.
        this.csqList.add(csqID);
    }

    
	/**
	 * @param csqID
	 */
	public void removeCSQ(int csqID)
	{
		// The int is autoboxed, so Set.remove(Object) matches by value; removing an absent ID does
		// nothing.
		this.csqList.remove(csqID);
		return;
	}

    /**
     * @param csqID
     */
    public boolean containsCSQ(int csqID)
    {
        boolean present = false;
    	if (this.csqList.contains(csqID))
    	{
    		present = true;
    	}
    	
    	return present;
    }


    /**
     * Copies the IDs into a new array sized to the set, in HashSet iteration order rather than
     * insertion order. The cast holds because addCSQ is the only method that adds to the set and
     * it adds only Integers.
     */
    public Integer[] getCSQIdList()
    {
    	Integer[] csqs = new Integer[this.csqList.size()];
    	
        Iterator csqIter = this.csqList.iterator();
        int i = 0;
        while (csqIter.hasNext())
        {
        	Integer csqIDInteger = (Integer)csqIter.next();
        	csqs[i] = csqIDInteger;
        	++i;
        }

        return csqs;
    }    
    public DialerType getDialerType()
    {
        return this.dialerType;
    }    
    
    /*
     * Set the dialer type
     */
    public void setDialerType(DialerType dialerType)
    {
        this.dialerType = dialerType;
    }     
    public int getCampaignID()
    {
        return this.campaignID;
    }


	public String toString()
	{
        StringBuilder builder = new StringBuilder();
        builder.append("CampaignRunningInfo [campaignID=");
        builder.append(campaignID);
        builder.append(", csqList=");
        builder.append(csqList);
        builder.append(", dialerType=");
        builder.append(dialerType);
        builder.append("]");
        return builder.toString();
	}
	

}
