/*
 * Exposes a contact through the channel API, so callers can queue a contact, change its priority,
 * allocate resources for it and post-route it. Most methods cast the stored contact to CallContact
 * and forward to it. The rest forward to the resource manager or post-route manager singletons. A
 * channel starts idle with the contact given to the constructor, and the contact can be replaced
 * later. Every forwarding method except setClearedByAdmin needs a non-null contact that is a
 * CallContact.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.channel.Channel;
import com.cisco.channel.DynamicChannel;
import com.cisco.user.User;
import com.cisco.wf.subsystems.rmcm.postRoute.PostRouteMgr;

/**
 * ICDChannel.java
 * Channel implementation for use with ICDContact
 */

public class ICDChannel extends Channel implements DynamicChannel {
    private Contact icdContact;
    private com.cisco.call.CallContact.Controller controller;

    public ICDChannel(Contact icdContact) {
        super("Cisco ICD Channel",100);
        setState(Channel.IDLE);
        this.icdContact = icdContact;
    }

    public Contact getICDContact() {
        return icdContact;
    }

    public void setICDContact(Contact icdContact) {
        this.icdContact = icdContact;
    }

    public com.cisco.call.CallContact.Controller getController() {
        return this.controller;
    }

    public void setController(com.cisco.call.CallContact.Controller controller) {
        this.controller = controller;
    }

    /**
     * Clears the interruption first. When isCancelSession is set, it asks the resource manager to
     * cancel the session, passing 5 as given. In every case it then blocks until the contact
     * reports that the cancelled-session processing has run.
     */
    public void handleResourceUnAvailable(Resource rs, long taskID, ApplicationInterruption e, boolean isCancelSession) {
        RsrcMgr rm = RsrcMgr.instance();
        e.clear();

        if(isCancelSession)
            rm.cancelSession(rs,icdContact,5);

        ((CallContact)icdContact).waitUntilProcessSessionCancelledHasExecuted();
    }

    /**
     * The resource-unavailable switch is stored as the contact's connecting flag. These three
     * methods synchronize on the channel itself.
     */
    public synchronized void enableResourceUnAvailable() {
        ((CallContact)icdContact).setConnectingFlag();
    }

    public synchronized void disableResourceUnAvailable() {
        ((CallContact)icdContact).resetConnectingFlag();
    }

    public synchronized boolean isResourceUnAvailableEnabled() {
	    return((CallContact)icdContact).isConnecting();
    }
    public int getCsqId(String esdName) {
        return RsrcMgr.instance().getEsdID(esdName);
    }

    public int getEsdType(int esdID) {
        return RsrcMgr.instance().getEsdType(esdID);
    }

    public Resource allocateResource(int esdID) throws ApplicationException {
        // The resource manager receives this channel along with the ESD ID.
        return RsrcMgr.instance().allocateResource(esdID, this);
    }

    public Resource getResource(String ID) {
        return RsrcMgr.instance().getResource(ID);
    }

    public User getUser(String loginID) {
        return RsrcMgr.instance().getUserObj(loginID);
    }

    public Resource getAllocatedResource() {
        return ((CallContact)icdContact).getAllocatedResource();
    }

    public int getICDContactID() {
        return ((CallContact)icdContact).getICDContactID();
    }

    public String getICDContactIDStr() {
	return ((CallContact)icdContact).getICDContactIDStr();
    }

    public int getInternalId() {
        return ((CallContact)icdContact).getId();
    }

    public void setProcessSessionCancelledExecuted(boolean flag) {
        ((CallContact)icdContact).setProcessSessionCancelledExecuted(flag);
    }

    public void dequeue(int csqID) {
        ((CallContact)icdContact).dequeue(csqID);
    }

    public void dequeueAll(int reason) {
	((CallContact)icdContact).dequeueAll(reason);
    }

    /**
     * This is the only forwarding method that tolerates a missing contact; it does nothing in that
     * case.
     */
    public void setClearedByAdmin(boolean clearByAdmin) {
	if (icdContact != null)
	    ((CallContact)icdContact).setClearedByAdmin(clearByAdmin);
    }

    public void waitUntilProcessSessionCancelledHasExecuted() {
        ((CallContact)icdContact).waitUntilProcessSessionCancelledHasExecuted();
    }

    public void setContactPriority(int priority) {
        ((CallContact)icdContact).setContactPriority(priority);
    }

    public void increaseContactPriority(int amount) {
        ((CallContact)icdContact).increaseContactPriority(amount);

    }

    public void decreaseContactPriority(int amount) {
        ((CallContact)icdContact).decreaseContactPriority(amount);
    }


    public String processPostRoute(String destination, int timeoutInSecs) {
        String routeStatus = null;
        PostRouteMgr prMgr = PostRouteMgr.instance();
        // The destination, timeout and contact go to the post-route manager, and its status string
        // is returned unchanged.
        routeStatus = prMgr.processRouteReq(destination, timeoutInSecs, (CallContact)icdContact);
        return routeStatus;
    }

    public void resetTransferCompletionStateFlags() {
        ((CallContact)icdContact).getTransferCompletionState().resetAllFlags();
    }

    public Resource allocateResource(String ID) throws ApplicationException {
        // The cast throws if the resource stored under this ID is not an Agent. The agent is
        // returned only when it exists and its allocate call for this channel returns true;
        // otherwise the result is null.
        Agent rsrc = (Agent)RsrcMgr.instance().getResource(ID);
	if (rsrc != null && rsrc.allocate(this))
	    return rsrc;
	else
	    return null;
    }
}
