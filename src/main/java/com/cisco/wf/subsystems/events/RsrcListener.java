package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;

//
// The RsrcListener interface.
//
public interface RsrcListener extends EventListener {
    //
    // Called when a <code>Resource</code> has been added to the RsrcMgrSubsys.
    //
    // @param evt an <code>RsrcEvent</code>.
    //
    public void rsrcAdded(RsrcEvent evt);

    //
    // Called when a <code>Resource</code> has been modified in the RsrcMgrSubsys.
    //
    // @param evt an <code>RsrcEvent</code>.
    //
    public void rsrcModified(RsrcEvent evt);

    //
    // Called when a <code>Resource</code> has been deleted from the RsrcMgrSubsys.
    //
    // @param evt an <code>RsrcEvent</code>.
    //
    public void rsrcDeleted(RsrcEvent evt);

    //
    // Called when a <code>Resource</code> has changed state in the RsrcMgrSubsys.
    //
    // @param evt an <code>RsrcEvent</code>.
    //
    public void rsrcStateChanged(RsrcEvent evt);

	//
	// Called when information about many resources have changed in the RsrcMgrSubsys.
	//
	// @param evt an <code>RsrcEvent</code>.
	//
	public void rsrcsModified(RsrcEvent evt);

	//
	// Called when information about many resources have been added to the RsrcMgrSubsys.
	//
	// @param evt an <code>RsrcEvent</code>.
	//
	public void rsrcsAdded(RsrcEvent evt);

	//
	// Called when information about many resources have been removed from the RsrcMgrSubsys.
	//
	// @param evt an <code>RsrcEvent</code>.
	//
	public void rsrcsDeleted(RsrcEvent evt);

	//
	// Called when the RsrcMgrSubsys has reserved information about many resources.
	//
	// @param evt an <code>RsrcEvent</code>.
	//
	public void rsrcsReserved(RsrcEvent evt);

}
