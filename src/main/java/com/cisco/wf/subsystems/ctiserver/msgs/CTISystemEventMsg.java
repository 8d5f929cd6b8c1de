/*
 * Holds one system event: a PG status, a controller timestamp, an event ID with three int
 * arguments, a device type, free text, a device ID and a vector of connected agents. The
 * constructor gives the superclass code 31 with two null arguments. convertToCRACTIMsg copies
 * every field except connAgents into a new CRACTISystemEvent, so the agent vector stays on this
 * object and is reached through getConnAgents. getDescription joins the same fields after the
 * superclass text.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTISystemEvent;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class CTISystemEventMsg extends CTIMgrEventMsg{

    public int pgStatus;
    public Date icmCentralControllerTime;
    public int systemEventID;
    public int systemEventArg1;
    public int systemEventArg2;
    public int systemEventArg3;
    public int eventDeviceType;    
    public String text;
    public String eventDeviceID;
    
    /**
     * This is null by default and whenever the caller passes null, so users of getConnAgents must
     * check before iterating. The raw Vector has no element type, so readers cast each element
     * themselves.
     */
    public Vector connAgents = null;

    public CTISystemEventMsg(int messageType,
                             int pgStatus,
                             Date icmCentralControllerTime,
                             int systemEventID,
                             int systemEventArg1,
                             int systemEventArg2,
                             int systemEventArg3,
                             int eventDeviceType,
                             String text,
                             String eventDeviceID,
                             Vector connAgents) {
        // This constructor gives the superclass code 31 and null for both of its other arguments,
        // whatever values are passed in.
        super(31, null, null);
        this.pgStatus = pgStatus;
        this.icmCentralControllerTime = icmCentralControllerTime;
        this.systemEventID = systemEventID;
        this.systemEventArg1 = systemEventArg1;
        this.systemEventArg2 = systemEventArg2;
        this.systemEventArg3 = systemEventArg3;
        this.eventDeviceType = eventDeviceType;
        this.text = text;
        this.eventDeviceID = eventDeviceID;
        this.connAgents = connAgents;
    }
    
    /**
     * Each call builds a new CRACTISystemEvent from the current fields. connAgents is not among
     * the arguments, so it never reaches the converted message.
     */
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        return new CRACTISystemEvent(this.pgStatus,
                                     this.icmCentralControllerTime,
                                     this.systemEventID,
                                     this.systemEventArg1,
                                     this.systemEventArg2,
                                     this.systemEventArg3,
                                     this.eventDeviceType,
                                     this.text,
                                     this.eventDeviceID);
    }
    
    /**
     * Returns the stored Vector reference itself, not a copy, so changes made through it are
     * visible on this message.
     */
    public Vector getConnAgents() {
        return this.connAgents;
    }
    
    public String getDescription() {
        // Each label follows the previous value directly. For example, pgStatus 1 and a null time
        // give "pgStatus = 1icmCentralControllerTime = null", so anything reading this text must
        // split on the label names.
        String description = "SYSTEM_EVENT " + 
                             super.getDescription() + 
                             "pgStatus = " + pgStatus + 
                             "icmCentralControllerTime = " + icmCentralControllerTime + 
                             "systemEventID = " + systemEventID +
                             "systemEventArg1 = " + systemEventArg1 +
                             "systemEventArg2 = " + systemEventArg2 +
                             "systemEventArg3 = " + systemEventArg3 +
                             "eventDeviceType = " + eventDeviceType +
                             "text =" + text +
                             "eventDeviceID = " + eventDeviceID;
                             
        return description;
    }
}
