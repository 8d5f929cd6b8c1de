package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;

// The RoutePointListener interface.
//
public interface RoutePointListener extends EventListener
{
	//
	// Called when a routepoint is added to Call Manager.
	//
	// @param evt an <code>RoutePointEvent</code>.
	//
	public void routePointAdded(RoutePointEvent evt);

	//
	// Called when a routepoint is modified in Call Manager.
	//
	// @param evt an <code>RoutePointEvent</code>.
	//
	public void routePointModified(RoutePointEvent evt);

	//
	// Called when a routepoint is deleted from Call Manager.
	//
	// @param evt an <code>RoutePointEvent</code>.
	//
	public void routePointDeleted(RoutePointEvent evt);
}
