/*
 * Builds the request message for a failed call on a contact. The superclass gets message id 43,
 * which equals MSG_FIRST + 28, the MSG_FIRE_CALL_FAILED_EVENT_REQ value, along with a null
 * resource. The connection call id, the three device ids and the cause are kept here for read-only
 * getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

public class CMFireContactFailedEventReqMsg extends CMEventReqMsg {
    
    private int _connectionCallId = -1;
    private String _connectionDeviceId = null; 
    private String _failingDeviceId = null;
    private String _calledDeviceId = null;
    private int _eventCause;
         

    
    public CMFireContactFailedEventReqMsg(Contact contact, int etype,
                                          Date eventTime, int connectionCallId,
                                          String connectionDeviceId, String failingDeviceId,
                                          String calledDeviceId, int eventCause, 
                                          Vector connAgents) {
        // No resource object is passed, so the failure is described only by the device id strings
        // stored below.
        super(43, 
              contact, null, etype, eventTime, connAgents);        
        _connectionCallId = connectionCallId;
        _connectionDeviceId = connectionDeviceId;
        _failingDeviceId = failingDeviceId;
        _calledDeviceId = calledDeviceId;
        _eventCause = eventCause;

    }

    public int getCallId () { return _connectionCallId;}
    public String getConnectionDeviceId () { return _connectionDeviceId;}
    public String getFailingDeviceId () { return _failingDeviceId;}
    public String getCalledDeviceId () { return _calledDeviceId;}
    public int getEventCause (){return _eventCause; }
}
