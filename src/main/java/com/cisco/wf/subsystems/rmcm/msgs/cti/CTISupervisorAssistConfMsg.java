/*
 * Builds one of two outbound confirmation messages that share the same fields, chosen by the
 * message type the caller passes. Once the device id passes the 64 length check, type 122 yields a
 * CRACTIEmergencyCallConf and type 119 a CRACTISupervisorAssistConf, and any other type throws
 * IllegalArgumentException. The chosen type goes to the superclass and is also kept in
 * messageType, which getDescription uses to name the message. convertToCRACTIMsg returns the
 * object built once here.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIEmergencyCallConf;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISupervisorAssistConf;
import com.cisco.Ged188.io.CRACTIUTF8StringMessageField;

import java.io.IOException;
import java.net.Socket;

public class CTISupervisorAssistConfMsg extends CTIMgrTPCCConfMsg {

    private final CRACTIMessage msg;
    /**
     * Kept alongside the superclass copy so getDescription can name the type from this class's own
     * field.
     */
    private final int messageType;

    /**
     * Private, and leaves msg null and messageType -1.
     */
    private CTISupervisorAssistConfMsg()
    {
        super(-1, -1, null);
        msg = null;
        messageType = -1;
    }

    public CTISupervisorAssistConfMsg(int msgType,
                                      long invokeId,
                                      int connectionCallId,
                                      int connectionDeviceIdType,
                                      int assistDeviceHandleType,
                                      int assistDeviceHandle,
                                      String connectionDeviceId,
                                      Socket s) throws IllegalArgumentException
    {
        // msgType reaches the superclass before it is validated, so the type check below happens
        // only after superclass setup.
        super(msgType, invokeId, s);
        messageType = msgType;

        // The length check comes before the type check. An overlong device id combined with an
        // invalid type therefore reports the length problem.
        if ( !CRACTIUTF8StringMessageField.checkStringLength(connectionDeviceId,64) )
        {
            throw new IllegalArgumentException("Message field connectionDeviceId exceeds length limit");
        }

        // 122 is the emergency call confirmation, 119 the supervisor assist confirmation
        if ( messageType == 122 )
            msg = new CRACTIEmergencyCallConf(invokeId,
                                              connectionCallId,
                                              connectionDeviceIdType,
                                              assistDeviceHandleType,
                                              assistDeviceHandle,
                                              connectionDeviceId);
        else if ( messageType == 119 )
            msg = new CRACTISupervisorAssistConf(invokeId,
                                                 connectionCallId,
                                                 connectionDeviceIdType,
                                                 assistDeviceHandleType,
                                                 assistDeviceHandle,
                                                 connectionDeviceId);
        else
            throw new IllegalArgumentException("Invalid Message Type Specifed (" + msgType + ")");
    }

    /**
     * Returns the prebuilt object. The null check covers only instances made by the private
     * constructor.
     */
    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        if ( msg == null )
        {
            throw new IOException("Outbound message not constructed");
        }

        return msg;
    }

    public String getDescription()
    {
        return "CTISupervisorAssistConfMsg " +
                super.getDescription() + ", Encapsulating " +
                        CRACTIMessageConstants.GED188MSG.toString(messageType) + ", Details: "
                                + msg.paramString();
    }

}
