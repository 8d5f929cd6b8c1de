/*
 * Carries a terminal configuration event as message type 276. When converted, it passes its stored
 * terminal info list and operation unchanged to a CRACTIConfigTerminalEvent that is built anew on
 * each call.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTIConfigTerminalEvent;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.AbstractList;

public class CTIMgrConfigTerminalEventMsg extends CTIMgrConfigEventMsg {
    private AbstractList terminalInfoList;
    private CRACTIConfigTerminalEvent.OPERATION operation;

    /**
     * Constructor
     *
     */
    public CTIMgrConfigTerminalEventMsg(Socket s, AbstractList terminalInfoList, CRACTIConfigTerminalEvent.OPERATION operation) {
        super(276, s);
        this.terminalInfoList = terminalInfoList;
        this.operation = operation;
    }


    /**
     * Converts a CTIMgr ConfigTerminalEventMsg to a CRA CTI Config message.
     *
     * @exception IOException  If the message cannot be created.
     *
     */
    public CRACTIMessage convertToCRACTIMsg() throws IOException, CRACTIInvalidMessageException {
        // A new event is built from the stored fields on every call, and the list is held by
        // reference, so changes the caller makes to it before conversion show up in the output.
        return new CRACTIConfigTerminalEvent(terminalInfoList, operation);
    }
}
