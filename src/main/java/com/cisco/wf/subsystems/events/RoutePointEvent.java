package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;

import java.util.Hashtable;

// The RoutePointEvent class represents routepoint events.
public class RoutePointEvent extends ConfigEvent {
    // RoutePointEvent identifiers.
    public static final int ROUTEPOINT_FIRST = 1;
    // An Event which signifies that a routepoint was added to
	// Call Manager
    public static final int ROUTEPOINT_ADDED = 1;
    // An Event which signifies that a routepoint was modified in
	// Call Manager
    public static final int ROUTEPOINT_MODIFIED = 2;
    // An Event which signifies that a routepoint was deleted from
	// Call Manager
    public static final int ROUTEPOINT_DELETED = 3;
    /**
     * The constructor accepts only ids from ROUTEPOINT_FIRST to this value, which is 1 to 3.
     */
    public static final int ROUTEPOINT_LAST = ROUTEPOINT_DELETED;

    // makes group ID of the CTIportGroup which owns this routepoint available
    // to listeners
    protected int groupID;

    // makes the routepoint name available to listeners
    protected String routePoint = null;

    //
    // Constructs a RoutePointEvent with the specified
    // source and identifier.
    //
    // @param route_point the <code>String</code> containing the affected routepoint
    // @param groupId the ID of the CTIportGroup to which this routepoint belongs
    // @param id an integer indicating the type of RoutePointEvent.
    // @param keys a <code>Hashtable</code> of Key Objects used by listeners
    // @exception IllegalArgumentException thrown if the id
    //            is not recognized.
    //
    public RoutePointEvent(String route_point, int groupId, int id, Hashtable keys) {
        // The routepoint string becomes the event source seen by ConfigEvent.
        super(route_point, id, keys);

        // This check runs only after the superclass constructor, since that call must come first.
        // The message names the routepoint rather than the rejected id.
        if (id < ROUTEPOINT_FIRST || id > ROUTEPOINT_LAST)
            throw new IllegalArgumentException("invalid RoutePointEvent identifier: " +
                route_point);
		// These fields are set only once the id has passed the check.
		groupID = groupId;
		routePoint = route_point;
    }

    //
    // Returns the source (a String) of the event.
    // This is the routepoint that was the subject of the event
    //
    public String getRoutePoint() {
        return routePoint;
    }

    //
    // Returns CTIportGroup ID (an integer) of the event.
    //
    public int getCTIPortGroupID() {
        return groupID;
    }

    //
    // Dispatch the RoutePointEvent to the specified RoutePointListener
    //
    // @param listener a <code>RoutePointListener</code>
    //
    protected void dispatchEvent(EventListener listener, EventListenerMap elm) {
        if (listener instanceof RoutePointListener) {
            RoutePointListener l = (RoutePointListener) listener;
            // The callback is picked by subclass, not by id. A plain RoutePointEvent, whatever its
            // id, falls through to ConfigEvent's dispatch.
            if (this instanceof RoutePointAddedEvent)
                l.routePointAdded(this);
            else if (this instanceof RoutePointModifiedEvent)
              l.routePointModified(this);
            else if (this instanceof RoutePointDeletedEvent)
                l.routePointDeleted(this);
			else
				super.dispatchEvent(listener, elm);
			return;
        }

        // Listeners that are not RoutePointListeners are handed to ConfigEvent's dispatch.
        super.dispatchEvent(listener, elm);
    }
}
