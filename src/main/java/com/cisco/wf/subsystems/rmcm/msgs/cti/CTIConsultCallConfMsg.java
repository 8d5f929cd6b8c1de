/*
 * Holds a new connection's call id, device id and line details and converts them into a
 * CRACTIConsultCallConf. It is built either with all five values or with only the call id and
 * device id, with the others defaulted. Because the call id and device id can still be set
 * afterward, the UTF-8 length check on the device id runs at conversion, just before the outgoing
 * message is built.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIConsultCallConf;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTIUTF8StringMessageField;

import java.io.IOException;
import java.net.Socket;

public class CTIConsultCallConfMsg extends CTIMgrTPCCConfMsg
{
    private int _newConnectionCallId;
    private int _newConnectionDeviceIdType;
    private int _lineHandler;
    private int _lineType;
    private String _newConnectionDeviceId;  

    public CTIConsultCallConfMsg(long invokeId, 
			int newConnectionCallId,
			int newConnectionDeviceIdType,
			int lineHandler,
			int lineType,
			String newConnectionDeviceId,
			Socket s)
    {
	super(51, invokeId, s);
        _newConnectionCallId = newConnectionCallId;
	_newConnectionDeviceIdType = newConnectionDeviceIdType;
	_lineHandler = lineHandler;
	_lineType = lineType;
        _newConnectionDeviceId = newConnectionDeviceId; 
    }

    public CTIConsultCallConfMsg(long invokeId, 
			int newConnectionCallId,
			String newConnectionDeviceId,
      Socket s)
    {
	// Fills the omitted values with fixed defaults: device id type 0, line handler 65535 and line
	// type 3; getDescription shows 65535 as ffff.
	this(invokeId, newConnectionCallId,
	    0,
	    65535,
	    3,
	    newConnectionDeviceId, s);
    }

    public void setNewConnectionCallId(int newConnectionCallId)
    {
        _newConnectionCallId = newConnectionCallId;
    }

    public int getNewConnectionCallId()
    {
        return _newConnectionCallId;
    }
 
    public void setNewConnectionDeviceId(String newConnectionDeviceId)
    {
        _newConnectionDeviceId = newConnectionDeviceId;
    }   

    public String getNewConnectionDeviceId()
    {
        return _newConnectionDeviceId;
    }    

    public void checkLengthForUTF8StringFields() throws IOException
    {
      // Throws IOException when checkStringLength reports that the device id does not fit the
      // limit of 64.
      if (!CRACTIUTF8StringMessageField.
        checkStringLength(_newConnectionDeviceId,
                  64))
      {
        throw new IOException("message filed newConnectionDeviceId" +
            " exceeds length limit");
      }
    }
    

    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
      // The check runs here rather than in a constructor because setNewConnectionDeviceId can
      // replace the device id after construction.
      checkLengthForUTF8StringFields();
      return new CRACTIConsultCallConf(invokeId,
            _newConnectionCallId, 
            _newConnectionDeviceIdType,
            _lineHandler, _lineType, 
            _newConnectionDeviceId);
    } 
    
    public String getDescription()
    {
	String description = "CTIConsultCallConfMsg "+ super.getDescription() + 
		" newConnectionCallId:" + _newConnectionCallId +
		" newConnectionDeviceIdType:" + CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE.toString(_newConnectionDeviceIdType) +
		" lineHandler:" + 
        Integer.toHexString(_lineHandler) +
		" lineType:"+  CRACTIMessageConstants.LINETYPE_CODE.toString(_lineType) +
		" newConnectionDeviceId: " + _newConnectionDeviceId;
	return description;
    }
}
