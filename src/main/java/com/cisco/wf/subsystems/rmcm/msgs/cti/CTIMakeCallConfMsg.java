/*
 * Builds a make-call confirmation of message type 57 from the new connection's call id, device id
 * and line details. On each conversion, convertToCRACTIMsg first checks the device id length
 * against 64 through CRACTIUTF8StringMessageField and then creates a CRACTIMakeCallConf. A failed
 * check and a CRACTIInvalidMessageException from that constructor both reach the caller as an
 * IOException.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTIMakeCallConf;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTIUTF8StringMessageField;

import java.io.IOException;
import java.net.Socket;

public class CTIMakeCallConfMsg extends CTIMgrTPCCConfMsg
{
    private int _newConnectionCallId;
    private int _newConnectionDeviceIdType;
    private int _lineHandler;
    private int _lineType;
    private String _newConnectionDeviceId;

    public CTIMakeCallConfMsg(long invokeId,
                              int newConnectionCallId,
                              int newConnectionDeviceIdType,
                              int lineHandler,
                              int lineType,
                              String newConnectionDeviceId,
                              Socket s)
    {
        super(57,invokeId,s);
        _newConnectionCallId = newConnectionCallId;
        _newConnectionDeviceIdType = newConnectionDeviceIdType;
        _lineHandler = lineHandler;
        _lineType = lineType;
        _newConnectionDeviceId = newConnectionDeviceId;
    }

    /**
     * Call constructor with default values
     * @param invokeId
     * @param newConnCallId
     * @param newConnDevId
     * @param s sending socket
     */
    public CTIMakeCallConfMsg(long invokeId,
                              int newConnCallId,
                              String newConnDevId,
                              Socket s){
        // Supplies fixed defaults of deviceIdType 0, lineHandler 0xFFFF and lineType 3;
        // getDescription then prints the handler as "ffff".
        this(invokeId, newConnCallId, 
                0, //deviceIdType
                0xFFFF, //lineHandler
                3, //lineType
                newConnDevId, 
                s);
    }

    /** Make sure each UTF8 string argument used to instantiate this
     * instance does not exceed the maximum length. 
     */
    public void checkLengthForUTF8StringFields() 
        throws IOException
    {
        // A false result from the length check becomes an IOException, so an oversized id is
        // rejected before any message object is built.
        if(! CRACTIUTF8StringMessageField.checkStringLength(
                _newConnectionDeviceId,
                64)){
            throw new IOException("message filed newConnectionDeviceId exceeds length limit");
        }
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        // Runs before construction, so a too-long id fails with the same message text whichever
        // path detects it.
        checkLengthForUTF8StringFields();
        try{
            return new CRACTIMakeCallConf(invokeId, _newConnectionCallId,
                    _newConnectionDeviceIdType, _lineHandler,
                    _lineType, _newConnectionDeviceId);
        } catch (CRACTIInvalidMessageException ime) {
            // A validation failure inside the constructor is reported with the length-limit text,
            // and the original exception is not attached.
            throw new IOException("message filed newConnectionDeviceId exceeds length limit");
        }
    }

    public String getDescription(){
    	// The device id type and line type are rendered as names through CRACTIMessageConstants,
    	// while the line handler is printed in hex with no prefix.
    	final String description = "CTIMakeCallConfMsg "+super.getDescription() +
                " newConnectionCallId:" + _newConnectionCallId +
                " newConnectionDeviceIdType:" +
                CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE.toString(_newConnectionDeviceIdType) +
                " lineHandler:" + Integer.toHexString(_lineHandler) +
                " lineType:" + CRACTIMessageConstants.LINETYPE_CODE.toString(_lineType) +
                " newConnectionDeviceId: " + _newConnectionDeviceId;

        return description;
    }

}
