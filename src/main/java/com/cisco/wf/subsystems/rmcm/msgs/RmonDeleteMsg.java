/*
 * Asks, as message 49, to delete the Rmon user with the given super id.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

/**
 * Message to delete an Rmon user.
 * 
 */
public class RmonDeleteMsg extends RmonUserMsg {
    
    public RmonDeleteMsg(String superId ) {
        super( 49, superId );
    }

    public String getDescription() {
        return super.getDescription() + "RmonDeleteMsg SuperId:" + superId;
    }
}
