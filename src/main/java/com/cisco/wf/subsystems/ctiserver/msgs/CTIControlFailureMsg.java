package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIControlFailureConf;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;

import java.io.IOException;
import java.net.Socket;

/**
 * Control failure confirmation, indicating that a previous service request
 * for a call or agent has failed.
 */
public class CTIControlFailureMsg extends CTIMgrResponseMsg {

    private int failureCode;

    private int errorCode;

    private String text = "";

    /**
     * Creates new CTIControlFailureMsg with invokeId, failureCode, errorCode,
     * text respectively.
     * 
     * @param invokeId ID of the request that failed.
     * @param failureCode failureCode
     * @param errorCode errorCode
     * @param text error desc.
     * @param s socket
     */
    public CTIControlFailureMsg(long invokeId, int failureCode, int errorCode,
            String text, Socket s) {
        super(35, invokeId, s);
        this.failureCode = failureCode;
        this.errorCode = errorCode;
        // A null text keeps the default empty string, so the getter, the conversion and the
        // description never see null.
        if (text != null)
            this.text = text;
    }

    public int getFailureCode() {
        return failureCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return text;
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        return new CRACTIControlFailureConf(this.invokeId,
                this.failureCode, this.errorCode, this.text);
    }
    
    public String getDescription() {
        // The failure code is shown by its constant name, while the error code is printed as a
        // plain number.
        return "CONTROL_FAILURE_CONF " + super.getDescription()
                + " failureCode:"
                + CRACTIMessageConstants.FAILURE_CODE.toString(failureCode)
                + " errorCode:" + errorCode + " text:" + text;
    }
}
