/*
 * Carries the open confirmation response to a request as message type 4, tagged with that
 * request's invoke ID and holding session status, agent details and per-peripheral lists.
 * Conversion passes every field to a new CRACTIOpenConf. getDescription builds a log line that
 * skips null agent strings and walks the peripheral lists up to numPeripherals.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIOpenConf;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * <code>CTIOpenConfMsg</code> carries an outbound
 * OpenConfirmation message.
 *
 */
public class CTIOpenConfMsg  extends CTIMgrResponseMsg
{
    private int       servicesRequested;
    private int       monitorID;
    private int       pgStatus;
    private int       icmCentralControllerTime;
    private boolean   peripheralOnline;
    private int       peripheralType;
    private int       agentState;
    private String    agentExt;
    private String    agentInstrument;
    private String    agentIDLong;
    /**
     * The only final field; it is assigned once, in the constructor.
     */
    private final String    agentID;
    /**
     * Sets how many entries of the two lists below getDescription reads; it is not checked against
     * their sizes.
     */
    private int       numPeripherals;
    /**
     * Both lists are stored by reference, not copied, so later changes the caller makes to them
     * reach the converted message.
     */
    private ArrayList<Integer>  fltPeripheralId;        
    private ArrayList<Integer>  multilineAgentControl;    
    private int configMsgMaskGranted;
    
    /**
     * Constructor.
     *
     */
    public CTIOpenConfMsg(long       invokeID, int      servicesRequested,
                          int        monitorID, int      pgStatus,
                          int        icmCentralControllerTime, boolean peripheralOnline,
                          int        peripheralType, int agentState,
                          String     agentExt, String   agentInstrument,
                          String     agentIDLong, String agentID, int numPeripherals,
                          ArrayList<Integer> fltPeripheralId, ArrayList<Integer> multilineAgentControl,
                          int configMsgMaskGranted, Socket s)
    {
        // The invoke ID goes to the superclass, which exposes it as invokeId for conversion.
        super(4,invokeID,s);

        this.servicesRequested         = servicesRequested;
        this.monitorID                 = monitorID;
        this.pgStatus                  = pgStatus;
        this.icmCentralControllerTime  = icmCentralControllerTime;
        this.peripheralOnline          = peripheralOnline;
        this.peripheralType            = peripheralType;
        this.agentState                = agentState;
        this.agentExt                  = agentExt;
        this.agentInstrument           = agentInstrument;
        this.agentIDLong               = agentIDLong;
        this.numPeripherals        = numPeripherals;
        this.fltPeripheralId           = fltPeripheralId;
        this.multilineAgentControl        = multilineAgentControl;
        this.agentID                = agentID;
        this.configMsgMaskGranted    = configMsgMaskGranted;
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        // The argument order differs from the constructor's: agentID is passed right after
        // agentExt, ahead of agentInstrument and agentIDLong.
        return new CRACTIOpenConf(invokeId, servicesRequested,
                                         monitorID, pgStatus, icmCentralControllerTime,
                                         peripheralOnline, peripheralType, agentState,
                                         agentExt, agentID, agentInstrument, agentIDLong,
                                         numPeripherals,  fltPeripheralId, multilineAgentControl,
                                         configMsgMaskGranted);
    }

    /**
     * Overrides getDescription in CTIMgrResponseMsg.
     *
     * @return A String that describes the contents of this message.
     *
     */
    public String getDescription()
    {
        StringBuilder  builder = new StringBuilder();
        builder.append("OPEN_CONF ").append(super.getDescription())
        .append("serviceRequested = :").append(servicesRequested)
        .append(",monitorID = ").append(monitorID)
        .append(",pgStatus = ").append(pgStatus)
        .append(", icmCentralControllerTime = ").append(icmCentralControllerTime)
        .append(",peripheralOnline = ").append(peripheralOnline)
        .append(",peripheralType = ").append(peripheralType);

        // Each optional agent string is appended only when it is non-null, so an absent value
        // leaves out both the label and the value instead of printing "null".
        if (agentExt != null)
        {
            builder.append(",agentExtension = ").append(agentExt);
        }
        if (agentID != null)
        {
            builder.append(",agentID = ").append(agentID);
        }
        if (agentInstrument != null)
        {
            builder.append(",agentInstrument = ").append(agentInstrument);
        }
        if (agentIDLong != null)
        {
            builder.append(",agentID_Long = ").append(agentIDLong);
        }
        builder.append(",numPeripherals = ").append(numPeripherals);
        // Reads index i from both lists, so each must hold at least numPeripherals entries. For
        // example, numPeripherals 2 with a one-entry list throws IndexOutOfBoundsException, while
        // numPeripherals 0 prints no peripheral entries even if the lists are null.
        for (int i = 0; i < numPeripherals; i++)
        {
        	builder.append(",fltPeripheralId = ").append(fltPeripheralId.get(i));
        	builder.append(",multilineAgentControl = ").append(multilineAgentControl.get(i));
        }
        // Appended after the peripheral pairs, so with numPeripherals 1 the line ends
        // ",fltPeripheralId = X,multilineAgentControl = Y ,configMsgMaskGranted = Z".
        builder.append(" ,configMsgMaskGranted = ").append(configMsgMaskGranted);
        
        return builder.toString();
    }
}
