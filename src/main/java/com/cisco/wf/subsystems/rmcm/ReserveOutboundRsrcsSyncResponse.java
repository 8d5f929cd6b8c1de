/*
 * Pairs a map of resources to integers, stored as given at construction and returned as that same
 * instance, with a completion flag that starts false and changes only through setResponseComplete.
 */
package com.cisco.wf.subsystems.rmcm;

import java.util.Map;

public class ReserveOutboundRsrcsSyncResponse {
    
    private Map<Resource, Integer> reservedResources;
    private boolean responseComplete;
    
    public boolean isResponseComplete() {
        return responseComplete;
    }

    public void setResponseComplete(boolean responseComplete) {
        this.responseComplete = responseComplete;
    }

    public Map<Resource, Integer> getReservedResources() {
        return reservedResources;
    }
    
    public ReserveOutboundRsrcsSyncResponse(Map<Resource, Integer> resourcesList) {
        this.reservedResources = resourcesList;
        this.responseComplete = false;
    }

}
