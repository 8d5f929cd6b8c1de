/*
 * Wraps a failure status and text as an event, optionally tied to an agent DN and socket, and
 * converts it into a CRACTIFailureEvent.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIFailureEvent;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

public class CTIFailureEventMsg extends CTIMgrEventMsg {

    public int _status;

    public String _text;
    
    public CTIFailureEventMsg(String agentDN, Socket s, int status, String text) {
        super(2, agentDN, s);
        this._status = status;
        // Unlike the failure confirmation, a null text is stored as is, so the description then
        // shows null.
        this._text = text;
    }

    /**
     * Both shorter constructors delegate to the full one with a null agent DN.
     */
    public CTIFailureEventMsg(int status, String text) {
        this(null, null, status, text);
    }

    public CTIFailureEventMsg(Socket s, int status, String text) {
        this(null, s, status, text);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        CRACTIMessage gedMsg = new CRACTIFailureEvent(_status, _text);

        return gedMsg;
    }

    public String getDescription() {
        return "FAILURE_EVENT " + super.getDescription()
                + " status = " + _status + " text =" + _text;
    }
}
