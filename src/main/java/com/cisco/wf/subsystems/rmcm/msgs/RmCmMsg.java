package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.util.msgq.Message;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

/**
 * Each subclass routes itself to its handler in handleMsg(), so code taking messages off the queue
 * need not switch on the id.
 */
public abstract class RmCmMsg extends Message {

    /**
     * Constructor
     * 
     * @param id
     */
    public RmCmMsg( int id ) {
        super( id );
    }

    /**
     * Method to implement in each subclass to handle 
     * the message in the appropriate handler
     * 
     * @throws InvalidStateTransitionException 
     */
    public abstract void handleMsg() throws InvalidStateTransitionException;
}
