/*
 * Builds the monitoring-end record for a contact, with code 1 passed to RmonEvent. It holds the
 * remote user, the session id, the start and end times and a cause, and prints them in toString.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

public class EndMonitoringEvent extends RmonEvent {
    protected Object rsrc;

    public EndMonitoringEvent(Contact src, Object rsrc, int acmiCallType) {
    }
    
    public EndMonitoringEvent(Contact contact, String remoteUserName, Date initMonitoringTime,
                            long sessionId, Date endMonitoringTime, int cause) {
        // The remote user name, times, session id and cause are fields declared in RmonEvent. This
        // class only adds rsrc.
        super(contact, 1);
        this.remoteUserName = remoteUserName;
        this.initMonitoringTime = initMonitoringTime;
        this.sessionId = sessionId;
        this.endMonitoringTime = endMonitoringTime;
        this.cause = cause;
    }

    public Date getEndMonitoringTime() {
        return endMonitoringTime;
    }

    public int getCause() {
        return cause;
    }
   
    @Override
    public String toString(){
        // String concatenation prints any null field as "null" instead of throwing.
        return( new String("RmonRecord: remoteUserName: "+remoteUserName+
                           " sessionId="+ sessionId +", initMonitoringTime="+initMonitoringTime+
                           ", endMonitoringTime="+endMonitoringTime+", cause="+ cause));

    }
}
