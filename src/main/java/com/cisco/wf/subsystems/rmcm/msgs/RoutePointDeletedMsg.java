package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.Hashtable;

/**
 * Message to signify that an existing route point resource has been
 * removed from the system.
 * 
 */
public class RoutePointDeletedMsg extends ConfigMsg {
    private String routePoint = null;
    /**
     * The -1 default is always replaced by the constructor argument.
     */
    private int groupId = -1;
    /**
     * Passed in by the sender and returned unchanged by getLockObj; this class never locks on it
     * itself.
     */
    private Object lockObj = null;

    public RoutePointDeletedMsg( String routePoint, int groupId, Object lockObj, Hashtable routeSources ) {
        // The route point name goes to the base class and is also kept here for getRoutePoint and
        // the description.
        super(66, routePoint, routeSources);
        this.groupId = groupId;
        this.routePoint = routePoint;
        this.lockObj = lockObj;
    }
    
                
    /**
     * Method which returns the route point name
     * 
     * @return String - route point name
     */
    public String getRoutePoint() {
        return this.routePoint;
    }
    
    /**
     * Method which returns the CTI port group id
     * for this route point
     * 
     * @return int - the group id
     */
    public int getCTIPortGroupID() {
        return this.groupId;
    }
    
    /**
     * Return the locking object used to synchronize msg flow. 
     * 
     * @return Object lockObj 
     */
    public Object getLockObj() {
        return lockObj;
    }

    public String getDescription() {
        return "RoutePointDeletedMsg (Route point name:" + routePoint + ")";
    }
}
