/*
 * Builds a failure confirmation for a request, identified by its invoke ID, with a status code and
 * text, and converts it into a CRACTIFailureConf.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIFailureConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

public class CTIFailureConfMsg extends CTIMgrResponseMsg {

    private int statusCode;

    /**
     * Never null: the constructor keeps this "" default on null input and setFailureText turns
     * null into "".
     */
    private String text = "";

    public CTIFailureConfMsg(long invokeID, int status, Socket s) {
        // Without text the message defaults to an empty string.
        this(invokeID, status, "", s);
    }

    public CTIFailureConfMsg(long invokeID, int status, String text, Socket s) {
        super(1, invokeID, s);
        this.statusCode = status;
        if (text != null)
            this.text = text;
    }

    /**
     * Replaces statusCode, the value getStatusCode returns and conversion sends.
     */
    public void setFailureCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setFailureText(String text) {
        if (text == null)
            this.text = "";
        else
            this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        CRACTIMessage gedMsg = new CRACTIFailureConf(this.invokeId, this.statusCode,
                this.text);

        return gedMsg;
    }
    
    public String getDescription() {
        String description = "FAILURE_CONF " + super.getDescription() 
        + " statusCode:"
        + statusCode
        + " text:"
        + text;
        
        return description;
    }

}
