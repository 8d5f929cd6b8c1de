/*
 * Answers a close request with a confirmation that carries only the invoke ID, converted into a
 * CRACTICloseConf.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICloseConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

/**
 * Close confirmation message.
 */
public class CTICloseConfMsg extends CTIMgrResponseMsg {

    /**
     * Creates new CTICloseConfMsg
     */
    public CTICloseConfMsg(long invokeID, Socket s) {
        super(8, invokeID, s);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        return new CRACTICloseConf(this.invokeId);
    }

    public String getDescription() {
        // The label comes first, followed by whatever the superclass description reports.
        return "CLOSE_CONF " + super.getDescription();
    }

}
