package com.cisco.wf.subsystems.events;

import java.util.Hashtable;

// The RoutePointDeletedEvent class represents event that was invoked
// when the routepoint was deleted from Call Manager
public class RoutePointDeletedEvent extends RoutePointEvent {
    //
    // Constructs a RoutePointDeletedEvent with the specified
    // source.
    //
    // @param route_point String containing the deleted routepoint
    // @param groupId the ID of the CTIportGroup to which this routepoint
	//	      belongs
    // @param keys a <code>Hashtable</code> of Key Objects used by listeners
    //
    public RoutePointDeletedEvent(String route_point, int groupId, Hashtable keys) {
        // The id is fixed to ROUTEPOINT_DELETED. Listeners get routePointDeleted because this
        // class is tested, not the id.
        super(route_point, groupId, ROUTEPOINT_DELETED, keys);
    }
}
