package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactEndedEventReqMsg;

import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * <p>Contact defines Contact objects that are relevant to the Contact Manager.
 */
public abstract class Contact extends MeshListAble implements LogLevels, LogRealTimeFailures, Mnemonics{
 
    /** the logging object used in Contact.java*/
    private static Log cmLog = ContactMgr.cmLog;

    /**
     *  linked list to maintain all of the resources that are associated with
     *  the contact
     */
    private LinkedList associatedResources = new LinkedList();

    /** flag to indicate whether or not the disconnected event has been posted */
    private boolean postedDisconnected = false;
    
    /** object to guard the setting of postedDisconnected */
    private Object postedDisconnectedLock = new Object();

    /**
     * boolean value which is set if the administrator
     * shuts down the subsystem.  The boolean is used to prevent
     * the ContactEnded event from being fired.
     */
    private boolean clearedByAdmin = false;

    /**
     * object to guard the setting and reading of clearedByAdmin
     * or postedDisconnected
     */
    private Object clearingLock = new Object();

    /**
     * prevents other threads from raising the contact ended event while we
     * are really getting rid of this contact
     */
    private boolean postedEnded = false;
       
    /**
     * Create a new contact
     */
    Contact()
    {
        associatedResources = new LinkedList();
    }
    
    /**
     * Returns a placeholder contact whose ids are all -1, whose lookups return null and whose
     * setters do nothing; it belongs to no queue and carries no call.
     */
    public static Contact createDummyContact() {
    	Contact dummyContact = new Contact() {
			public int getId() {
				return -1;
			}
			public int getContactId() {
				return -1;
			}
			public int getICDContactID() {
				return -1;
			}
			public String getICDContactIDStr() {
				return null;
			}			
			public CallContactID getICDCallContactID() {
				return null;
			}
			public com.cisco.contact.Contact getAppContact() {
				return null;
			}
			public void setAppContact(com.cisco.contact.Contact appContact) {
			}
			public long getSessionId() {
				return -1;
			}
			public int getSeqNum() {
				return -1;
			}
			public ICDContactAdapter getICDContactAdapter() {
				return null;
			}
			public void setICDContactAdapter(ICDContactAdapter icdContactAdapter) {
			}
		};
		return  dummyContact;
    }

    public abstract int getId();

    public abstract int getContactId();

    public abstract int getICDContactID();

    public abstract String getICDContactIDStr();

    public abstract CallContactID getICDCallContactID();

    public abstract com.cisco.contact.Contact getAppContact();

    public abstract void setAppContact(com.cisco.contact.Contact ct);

    public abstract long getSessionId();

    public abstract int getSeqNum();

    public abstract ICDContactAdapter getICDContactAdapter();

    public abstract void setICDContactAdapter(ICDContactAdapter contactAdapter);

     /**
     * Removes this Contact from the specified queue.
     * @param   quid        ID containing the name of the list from which
     *                      we are removing the contact.
     */
    void removeFromCQ(MeshListRef quid)
    { 
        // Only the list named by quid is touched; membership in other contact queues stays as it
        // is.
        RsrcMgr.instance().getContactMeshListGroup().removeFromList(this, quid);
    }

    /**
     * Removes this Contact from all queues of which it is a member.
     */
    void removeFromAllCQs()
    {
        // Drops the contact from every list of the contact mesh group it belongs to, in one call.
        RsrcMgr.instance().getContactMeshListGroup().removeFromAllLists(this);        
    }

    /**
     * Add the specified resource to the associatedResources list.
     * If the resource is already in the list, nothing is done.
     * @param agent the Resource to be added
     */         
    public void addAssociatedResource(Resource agent)
    {
        // A null resource is ignored, so callers need not check before adding.
        if (agent != null) {
            if (cmLog.isEnabled( DEBUG) ) {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(getICDContactID()).append("[").append(getICDContactIDStr()).append("] (").append(getId())
                .append(") .addAssociatedResource(").append(agent.getID()).append(")");
                cmLog.debug(traceStr.toString());
            }

            // Duplicates are found with equals(), so the list holds each resource at most once;
            // the scan is linear in the list length.
            boolean addAgent = true;
            ListIterator iterator = associatedResources.listIterator();
            while ( iterator.hasNext() )
            {

                Resource resource = (Resource)iterator.next();
                if ( resource.equals( agent ) )
                {
                    addAgent = false;
                    break;
                }
            }

            if ( addAgent )
                associatedResources.add( agent );
        } 
    }

    /**
     * Removes the specified resource from the associatedResources
     * list. If the resource is not in the list, nothing is done.
     * Else If the contact is not associated with any more agents and the contact is terminated
     * on other side, reap the contact
     * @param agent the Resource to be removed
     */                  
    public void removeAssociatedResource(Resource agent)
    {
        if (agent != null) {
            if (cmLog.isEnabled( XDEBUG) ) {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(getICDContactID()).append("[").append(getICDContactIDStr()).append("] (").append(getId())
                .append(") .removeAssociatedResource(").append(agent.getID()).append(")");
                cmLog.debug(traceStr.toString());
            }
            // LinkedList.remove drops only the first equal element, which is the only one because
            // adds skip duplicates.
            associatedResources.remove( agent );
            if (cmLog.isEnabled( XDEBUG) ) {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(getICDContactID()).append("[").append(getICDContactIDStr()).append("] (").append(getId())
                .append(") .removeAssociatedResource(").append(agent.getID()).append(")")
                .append(" associatedResources.isEmpty() is ")
                .append(associatedResources.isEmpty())
                .append(" ContactMgr.getResourceFromContact is ")
                .append(ContactMgr.getResourceFromContact(getICDContactIDStr()))
                .append(" postedDisconnected is ")
                .append(getPostedDisconnected());
                cmLog.debug(traceStr.toString());
            }
            // The contact is ended only when all four hold: no resources left, no endpoint mapped,
            // disconnect already posted, and it is a call contact. ContactEndpointAssoc.remove
            // runs the same test, so whichever of the two releases last triggers the end.
            if (associatedResources.isEmpty() &&
            ContactMgr.getResourceFromContact(getICDContactIDStr()) == null &&
            getPostedDisconnected() && (this instanceof CallContact)) {
                //Lets Reap this contact...
                CallContact thisCallContact = (CallContact)this;
                // Ending happens asynchronously through the contact manager queue; connected
                // agents are passed as null here.
                ContactMgr.instance().getCmMsgQ().post(new CMFireContactEndedEventReqMsg(thisCallContact,thisCallContact.getContactType(),new Date(), null));
            }
        }
    }

    /**
     * Return a linked list of all associated resources
     * @return the linked list of associated resources
     */
    public LinkedList getAssociatedResources() {
        // The live list is returned, not a copy, so changes made by the caller alter this
        // contact's associations.
        return associatedResources;
    }

    /**
     * returns the status of the postedDisconnected flag
     * @return a boolean which indicates the status of the
     *         postedDisconnected flag
     */
    public boolean getPostedDisconnected() {
        return postedDisconnected;
    }

    /**
     * sets the postedDisconnected flag
     * @param flag the boolean value that indicates the status
     *             of postedDisconnected
     */
    public void setPostedDisconnected(boolean flag) {

        if (cmLog.isEnabled( XDEBUG) ) {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(getICDContactID()).append("[").append(getICDContactIDStr()).append("] (").append(getId())
            .append(") .setPostedDisconnected(").append(flag).append(")");
            cmLog.debug( XDEBUG,traceStr.toString());
        }
        // No lock is taken here; a caller that tests and then sets the flag must hold the lock
        // objects handed out by this class to make the pair atomic.
        postedDisconnected = flag;
    }
    
    /**
     * return the posted disconnected lock object
     * @return the postedDisconnected lock object
     */
    public Object getPostedDisconnectedLock()
    {
        // The same object is returned for the life of the contact, so all threads synchronizing on
        // it contend on one monitor.
        return postedDisconnectedLock;
    }

    /**
     * returns the status of the postedEnd flag
     * @return boolean which indicates the status of the
     *         postedEnd flag
     */
    public boolean getPostedEnded() {
        return postedEnded;
    }

    /**
     * sets the postedEnded flag
     * @param flag the boolean value that indicates the status
     *             of postedEnded
     */
    public void setPostedEnded(boolean flag) {
        if (cmLog.isEnabled( XDEBUG) ) {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(getICDContactID()).append("[").append(getICDContactIDStr()).append("] (").append(getId())
            .append(") .setPostedEnded(").append(flag).append(")");
            cmLog.debug( XDEBUG,traceStr.toString());
        }
        // Marks that this contact is being ended so other threads do not raise the ended event
        // again; testing and setting must happen under a caller-held lock to be atomic.
        postedEnded = flag;
    }

    /**
     * determines if the contact has been cleared by an administrator request
     * @return boolean value which indicates whether the contact
     * has been cleared by an administrator request
     */
    public boolean isClearedByAdmin() {
        return clearedByAdmin;
    }

    /**
     * set the cleared By Admin Flag
     * @param flag the new value for clearedByAdmin
     */
    public void setClearedByAdmin(boolean flag) {
        // When true, the ContactEnded event is meant to be suppressed because the subsystem is
        // being shut down; read and write it under getClearingLock().
        clearedByAdmin = flag;
    }

    /**
     * return the object that is used in synchronization
     * when locking against the clearedByAdmin and postedDisconnected flags
     * @return the clearingLock object
     */
    public Object getClearingLock() {
        // One lock covers both clearedByAdmin and postedDisconnected, so callers holding it see a
        // shutdown and a disconnect in a consistent order.
        return clearingLock;
    }

} // Contact

// End Contact.java
