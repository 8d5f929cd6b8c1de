package com.cisco.wf.subsystems.events;

import java.util.Hashtable;

// The RoutePointAddedEvent class represents event that was invoked
// when the routepoint was added in CM
public class RoutePointAddedEvent extends RoutePointEvent {
    //
    // Constructs a RoutePointAddedEvent with the specified
    // source.
    //
    // @param route_point String containing the added routepoint
    // @param groupId the ID of the CTIportGroup to which this routepoint
	//	      belongs
    // @param keys a <code>Hashtable</code> of Key Objects used by listeners
    //
    public RoutePointAddedEvent(String route_point, int groupId, Hashtable keys) {
        // The id is fixed to ROUTEPOINT_ADDED. Listeners get routePointAdded because this class is
        // tested, not the id.
        super(route_point, groupId, ROUTEPOINT_ADDED, keys);
    }
}
