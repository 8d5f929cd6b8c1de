/*
 * Holds one CSQ's preview-dialing state: a queue of contacts to call, counts of working and active
 * outbound resources, and a contact-requestor thread with the number of GetContacts requests sent.
 * Contacts enter through addContactToCall or one of its variants and leave from the head through
 * getAndRemoveFirstContact, or by match through the removal methods. Adding a contact through
 * addContactToCall stops any requestor and resets the request count. requestMoreContacts starts a
 * fresh requestor only when none is alive, and stopRequestingContacts ends it. The class takes no
 * lock, so threads that share an instance must arrange their own exclusion.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.wf.subsystems.rmcm.DialerType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

class CSQPreviewOutboundInfo
{

    private int numWorkingOBRsrcs;
    private int numActiveRsrcs;//avaliable active resources (can handle OB)

    /**
     * This is a queue of OutboundContactInfo
     */
    private ArrayList contactsToCall;
    private int csqID;
	/**
	 * Null when no requestor is held; requestMoreContacts sets it, and addContactToCall and
	 * stopRequestingContacts shut it down and clear it.
	 */
	PreviewDailerContactsRequestor contactRequestor;
	/**
	 * Only incrementNrGetContactsReqSent raises it; every new requestor, each addContactToCall and
	 * stopRequestingContacts reset it to 0.
	 */
	private int nrGetContactsReqSent;
	private DialerType dialerType;

    public CSQPreviewOutboundInfo(int csqID, DialerType dialerType)
    {
        super();
        this.csqID = csqID;
        this.numWorkingOBRsrcs = 0;
        this.numActiveRsrcs = 0;
        this.contactsToCall = new ArrayList(0);
		this.contactRequestor = null;
		this.nrGetContactsReqSent = 0;
		this.dialerType = dialerType;
    }

    /**
     * With no arguments the CSQ ID is -1 and the dialer type is IVR_DIALER.
     */
    public CSQPreviewOutboundInfo()
    {
        super();
        this.csqID = -1;
        this.numWorkingOBRsrcs = 0;
        this.numActiveRsrcs = 0;
        this.contactsToCall = new ArrayList(0);
		this.contactRequestor = null;
		this.nrGetContactsReqSent = 0;
		this.dialerType = DialerType.IVR_DIALER;
    }

    //Access to Contacts
    public ArrayList getContactsToCall()
    {
        // Returns the live list, not a copy, so a caller's changes alter the queue itself.
        return contactsToCall;
    }

    /**
     * Returns null both when the queue is empty and when the head entry is null; a null head is
     * still removed.
     */
    public OutboundContactInfo getAndRemoveFirstContact()
    {
        OutboundContactInfo obContactInfo = null;

        if (contactsToCall.isEmpty())
        {
            obContactInfo = null;
        }
        else
        {
            Object head = contactsToCall.remove(0);
            // trimToSize shrinks the backing array to the new size, which costs an array copy on
            // each removal.
            contactsToCall.trimToSize();
            if (head != null)
            {
                obContactInfo = (OutboundContactInfo) head;
            }
            else
            {
                obContactInfo = null;
            }
        }
        return obContactInfo;
    }
    
  public OutboundContactInfo getAndRemoveContact(OutboundContactInfo obContactInfo)
  {
  	// ArrayList.remove(Object) drops only the first element equal to the argument, and the method
  	// hands back the argument, not the stored element.
  	boolean bPresent = contactsToCall.remove(obContactInfo);
  OutboundContactInfo objRet = null;
  
  if (bPresent )
  {
  	contactsToCall.trimToSize();  	
  	objRet = obContactInfo;  	   	  	
  }
  else
  	objRet = null;
  
  return objRet;
  }
  
    /**
     * Removes the first queued contact whose dialing list ID matches dlc and returns true, or
     * returns false if none matches.
     */
    public boolean wasRemoved(DialingListConfig dlc)
    {
        Iterator it = contactsToCall.iterator();
        int dlcID = dlc.getDialingListID();

        while (it.hasNext())
        {
            OutboundContactInfo obci = (OutboundContactInfo) it.next();

            if (obci.getDialingListConfig().getDialingListID() == dlcID)
            {
                contactsToCall.remove(obci);
                contactsToCall.trimToSize();
                // Returning right after the list is changed means the iterator is never advanced
                // again, which would otherwise throw ConcurrentModificationException.
                return true;
            }
        }

        return false;
    }

    /**
     * Removes at most one contact per dialing list in the set. Example: with lists 5 and 7 and a
     * queue [A(5), B(5), C(7)], A and C go and [B(5)] stays.
     */
    public void removeContacts(Set dlcToRemove)
    {
        Iterator dlc_it = dlcToRemove.iterator();

        while (dlc_it.hasNext())
        {
            DialingListConfig dlc = (DialingListConfig) dlc_it.next();
            int dlcID = dlc.getDialingListID();

            // A fresh iterator is taken for each dialing list, because the break below leaves the
            // previous one stale after the removal.
            Iterator contacts_it = contactsToCall.iterator();

            while (contacts_it.hasNext())
            {
                OutboundContactInfo obci = (OutboundContactInfo)contacts_it.next();
                
                if (obci.getDialingListConfig().getDialingListID() == dlcID)
                {
                    if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
                        Dialer.obLog.debug("CSQOutboundInfo:removeContacts() removed dlcID: " 
                                + dlcID
                                + " from csqID "
                        		+this.csqID);
                    contactsToCall.remove(obci);
                    contactsToCall.trimToSize();
                    //only the first contact of this dialing list is removed
                    break;
                }
            }
        }
        
    }
    
    public int getNumberContactsToCall()
    {
        if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
            Dialer.obLog.debug("OutboundContactInfo:getNumberContactsToCall() for " +
            		"csqID:" + this.csqID + " :" + this.contactsToCall.size());
        return this.contactsToCall.size();
    }

    /**
     * A callback goes before the first non-null non-callback entry, so callbacks keep their
     * arrival order and all sit ahead of ordinary contacts. Example: adding CB2 to [CB1, N1, N2]
     * inserts at index 1, giving [CB1, CB2, N1, N2]; adding it to [CB1] appends it.
     */
    public void addContactToCall(OutboundContactInfo obContactInfo)
    {
        //This method gives preference to CallBack contacts between other contacts
        //Example: a CallBack contact will be placed before the first non call back contact
        if (obContactInfo.isCallback())
        {
            OutboundContactInfo contactInList = null;
            boolean added=false;
            int contactSize=contactsToCall.size();
            // contactSize is read before any insert; the break after the insert ends the loop, so
            // the shifted entries are never scanned.
            for(int i=0; i<contactSize ;i++)
            {
                // Null entries are skipped, so a callback is never placed before a null slot.
                if(contactsToCall.get(i)!=null)
                {
                    contactInList = (OutboundContactInfo) contactsToCall.get(i);
                    if( !contactInList.isCallback() )
                    {
                        //contact without callback was found to be in the toCall structure
                        //place a call back before it
                        if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
                            Dialer.obLog.debug("OutboundContactInfo:addContactToCall() for " +
                            		"csqID:" + this.csqID + ", callback added to position " + i);
                        contactsToCall.add(i,obContactInfo);
                        added=true;
                        break;
                    }
                }
            }
            if(!added)
            {
                //no contact w/o callback was found in the toCall structure
                //place the callback at the end
                if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
                    Dialer.obLog.debug("OutboundContactInfo:addContactToCall() for " +
                    		"csqID:" + this.csqID + ",callback added to end.");
                contactsToCall.add(obContactInfo);                
            }
        }
        else
        {
            //not a callback is always added to end of the queue
            contactsToCall.add(obContactInfo);
            if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
                Dialer.obLog.debug("OutboundContactInfo:addContactToCall() for " +
                		"csqID:" + this.csqID + ", not callback, added to end.");
        }
        //now that we have a contact added, shutdown the requestor if one is active
        if(contactRequestor!=null)
        {
            contactRequestor.shutdown();
            contactRequestor = null;
        }
        //reset the number of GetContacts requests sent to 0.
        this.setNrGetContactsReqSent(0);
    }
    
    /**
     * Places the contact ahead of everything, callbacks included, and leaves the requestor and
     * request count untouched.
     */
    public void addContactToCallToFront(OutboundContactInfo obContactInfo)
    {
        contactsToCall.add(0,obContactInfo);
    }
    
    /**
     * Unlike addContactToCall, each new callback goes to index 0, so callbacks leave newest first:
     * adding CB2 to [CB1, N1] gives [CB2, CB1, N1]. The requestor and request count are not
     * touched.
     */
    public void addContactToCallToBackExceptCallbacks(OutboundContactInfo obContactInfo)
    {
        //This method gives preference to CallBack contacts between other contacts
        //Example: a CallBack contact will be placed before any other contacts
        if (obContactInfo.isCallback())
        {
            //place the callback at the front of the queue
            contactsToCall.add(0,obContactInfo);
        }
        else
        {
            //not a callback is always added to end of the queue
            contactsToCall.add(obContactInfo);
        }
    }

    //Access to OBRsrcs
    public int getNumWorkingOBRsrcs()
    {
        return numWorkingOBRsrcs;
    }

    public void setNumWorkingOBRsrcs(int numWorkingOBRsrcs)
    {
        if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
	    Dialer.obLog.debug("OutboundContactInfo:setNumWorkingOBRsrcs() for " +
			"csqID:" + this.csqID + " to " + numWorkingOBRsrcs);
        this.numWorkingOBRsrcs = numWorkingOBRsrcs;
    }

    public void incrementNumWorkingOBRsrcs()
    {
        numWorkingOBRsrcs++;
        if(Dialer.obLog.isEnabled(Dialer.XDEBUG)) 
	    Dialer.obLog.debug("OutboundContactInfo:incrementNumWorkingOBRsrcs() for " +
			"csqID:" + this.csqID + " to " + numWorkingOBRsrcs);
    }
    
    public void decrementNumWorkingOBRsrcs()
    {
         numWorkingOBRsrcs--;
        if(Dialer.obLog.isEnabled(Dialer.XDEBUG)) 
	    Dialer.obLog.debug("OutboundContactInfo:decrementNumWorkingOBRsrcs() for " +
			"csqID:" + this.csqID + " to " + numWorkingOBRsrcs);
    }


    public int getNumActiveRsrcs()
    {
        return numActiveRsrcs;
    }

    public void setNumActiveRsrcs(int numActiveRsrcs)
    {
        if(Dialer.obLog.isEnabled(Dialer.XDEBUG)) 
            Dialer.obLog.debug("OutboundContactInfo:setNumActiveRsrcs() for " +
            		"csqID:" + this.csqID + " to " + numActiveRsrcs);
        this.numActiveRsrcs = numActiveRsrcs;
    }

    //Access to CSQ
    public int getCsqID()
    {
        return csqID;
    }

    public DialerType getDialerType()
    {
        return dialerType;
    }    
	/**
	 * A held requestor whose thread has finished counts as absent here and is replaced by a new
	 * one.
	 */
	public void requestMoreContacts()
	{
		if (this.contactRequestor != null && this.contactRequestor.isAlive())
		{
			//Thread is already started
            if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
                Dialer.obLog.debug("OutboundContactInfo:requestMoreContacts()- thread already " +
                		"started for csqID:" + this.csqID);
		}
		else
		{
            if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
                Dialer.obLog.debug("OutboundContactInfo:requestMoreContacts()" +
                		" - start thread for csqID:" + this.csqID);
			
            //If a requestor was previously activated, set the num of requests to 0
		    this.setNrGetContactsReqSent(0);
            
			//a new thread is started because a finished thread cannot be restarted
			contactRequestor = new PreviewDailerContactsRequestor(csqID, 60000);
			//a thread keeps track of timeouts
			contactRequestor.start();
            
		}
	}//requestMoreContacts
	
	/**
	 * True only while a requestor is held and its thread is still alive.
	 */
	public boolean isRequestingContacts()
	{
		boolean isRequesting = false;
		if (this.contactRequestor != null && this.contactRequestor.isAlive())
			isRequesting = true;
        if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
            Dialer.obLog.debug("OutboundContactInfo:isRequestingContacts() for " +
            		"CSQ " + this.csqID + " returns " + isRequesting);
		return isRequesting;
	}//isRequestingContacts
	
	/**
	 * With no requestor held this only resets the request count to 0.
	 */
	public void stopRequestingContacts()
	{
        if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
            Dialer.obLog.debug("OutboundContactInfo:stopRequestingContacts()" +
            		" for CSQ " + this.csqID);
		if (this.contactRequestor != null)
		{
			this.contactRequestor.shutdown();//stop thread
			this.contactRequestor = null;
		}
		this.setNrGetContactsReqSent(0);
	}//stopRequestingContacts
	
	
    public void incrementNrGetContactsReqSent()
    {
        this.nrGetContactsReqSent++;
        if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
            Dialer.obLog.debug("OutboundContactInfo:incrementNrGetContactsReqSent()" +
            		" for CSQ " + this.csqID + " to " + this.nrGetContactsReqSent);
    }

    public int getNrGetContactsReqSent()
    {
        if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
            Dialer.obLog.debug("OutboundContactInfo:getNrGetContactsReqSent()" +
                    " for CSQ " + this.csqID + " returns " + this.nrGetContactsReqSent);
        return nrGetContactsReqSent;
    }

    public void setNrGetContactsReqSent(int nr)
    {
        if(Dialer.obLog.isEnabled(Dialer.DEBUG)) 
            Dialer.obLog.debug("OutboundContactInfo:setNrGetContactsReqSent()" +
                    " for CSQ " + this.csqID + " to " + nr);
        this.nrGetContactsReqSent = nr;
    }

	
	
	public String toString() {
		 
        return new StringBuilder(   
            "CSQOutboundInfo for csq " + this.csqID +
            " - numActiveRsrcs:" + this.numActiveRsrcs +
            "numWorkingOBRsrcs:" + this.numWorkingOBRsrcs).toString();
    }

    
}
