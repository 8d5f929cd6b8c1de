package com.cisco.wf.subsystems.events;

import java.util.Hashtable;

// The RoutePointModifiedEvent class represents event that was invoked
// when the routepoint was modified in Call Manager
public class RoutePointModifiedEvent extends RoutePointEvent {
    //
    // Constructs a RoutePointModifiedEvent with the specified
    // source.
    //
    // @param route_point String containing the modified routepoint
    // @param groupId the ID of the CTIportGroup to which this routepoint
	//	      belongs
    // @param keys a <code>Hashtable</code> of Key Objects used by listeners
    //
    public RoutePointModifiedEvent(String route_point, int groupId, Hashtable keys) {
        // The id is fixed to ROUTEPOINT_MODIFIED. Listeners get routePointModified because this
        // class is tested, not the id.
        super(route_point, groupId, ROUTEPOINT_MODIFIED, keys);
    }
}
