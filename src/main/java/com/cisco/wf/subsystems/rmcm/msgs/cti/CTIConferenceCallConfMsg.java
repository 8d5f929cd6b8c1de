/*
 * Conference-call confirmation carrying the new connection and connected-party details for sending
 * out. convertToCRACTIMsg first runs checkLengthForUTF8StringFields, so a CRACTIConferenceCallConf
 * is built only after the new connection device id and every connected-party device id pass the
 * library's length check with a limit of 64. If any of them fails, an IOException ends the
 * conversion. getDescription formats the same fields and decodes two type codes through library
 * constant tables.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIConferenceCallConf;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTIUTF8StringMessageField;

import java.io.IOException;
import java.net.Socket;

public class CTIConferenceCallConfMsg
   extends CTIMgrTPCCConfMsg {
   private int _newConnectionCallId;
   private int _newConnectionDeviceIdType;
   private int _numParties;
   private int _lineHandler;
   private int _lineType;
   private String _newConnectionDeviceId;
   private int _connectedPartyCallId;
   private int _connectedPartyDeviceIdType;
   /**
    * This may be null, which the length check skips and getDescription shows as "null". The array
    * reference is stored as given, so later changes the caller makes to its elements show up here.
    */
   private String[] _connectedPartyDeviceIdArray;

   public CTIConferenceCallConfMsg(long invokeId, int newConnectionCallId, int newConnectionDeviceIdType, int numParties, int lineHandler, int lineType,
                                   String newConnectionDeviceId, int connectedPartyCallId, int connectedPartyDeviceIdType, String[] connectedPartyDeviceIdArray, Socket sock) {
      super(49, invokeId, sock);
      _newConnectionCallId = newConnectionCallId;
      _newConnectionDeviceIdType = newConnectionDeviceIdType;
      _numParties = numParties;
      _lineHandler = lineHandler;
      _lineType = lineType;
      _newConnectionDeviceId = newConnectionDeviceId;
      _connectedPartyCallId = connectedPartyCallId;
      _connectedPartyDeviceIdType = connectedPartyDeviceIdType;
      _connectedPartyDeviceIdArray = connectedPartyDeviceIdArray;
   }

   /**
    * Being public, this can also be called on its own before conversion. It stops and throws at
    * the first string that fails, and it changes no state.
    */
   public void checkLengthForUTF8StringFields() 
   throws IOException 
   {
      if (! CRACTIUTF8StringMessageField.checkStringLength
          (_newConnectionDeviceId,64))
      {
         throw new IOException("message failed " +
                               "newConnectionDeviceId exceeds length limit");
      }
      
      // A null array means there are no connected-party ids to check, and an empty array runs the
      // loop zero times.
      if (_connectedPartyDeviceIdArray == null) return;
      for (int i=0;i<_connectedPartyDeviceIdArray.length;i++) {
         if (! CRACTIUTF8StringMessageField.checkStringLength
             (_connectedPartyDeviceIdArray[i],64))
         {
            throw new IOException("message failed " +
               "newConnectionDeviceId exceeds length limit");
         }
      }
   }

   /**
    * Converts this message into its CRACTIMessage form.
    */
   public CRACTIMessage convertToCRACTIMsg()
      throws IOException {
      
      // This runs before the library object is built, so an over-length id shows up as an
      // IOException from this method instead of producing a message.
      checkLengthForUTF8StringFields();
      
      CRACTIMessage msg = new CRACTIConferenceCallConf(invokeId, _newConnectionCallId, _newConnectionDeviceIdType, _numParties,
                                                       _lineHandler, _lineType, _newConnectionDeviceId, _connectedPartyCallId, _connectedPartyDeviceIdType, _connectedPartyDeviceIdArray);
      return msg;
   }

   /**
    * getDescription() implemented to provide useful message information for logging purposes
    * return String "CTICoferenceCallConfMsg ...."
    */
   public String getDescription() {
      StringBuffer tmp = new StringBuffer();
      // The array part is built first. For example, {"A","B"} gives
      // "connectedPartyDeviceIdArrayStr[0]=A connectedPartyDeviceIdArrayStr[1]=B ", ending with a
      // trailing space.
      if (_connectedPartyDeviceIdArray == null) {
         tmp.append("null");
      }
      else {
         for (int k=0;k<_connectedPartyDeviceIdArray.length;k++) {
            tmp.append("connectedPartyDeviceIdArrayStr[" + k + "]=" + _connectedPartyDeviceIdArray[k] + " ");
         }
      }

      String description;
      // The line handler is shown in hex, so 255 prints as "ff" and -1 as "ffffffff".
      // connectedPartyDeviceIdType is printed as its raw number, while the other two type codes go
      // through the constant tables.
      description = "CTICoferenceCallConfMsg " + super.getDescription() +
         " newConnectionCallId:" + _newConnectionCallId + " newConnectionDeviceIdType:" +
         CRACTIMessageConstants.CONNECTION_DEVICE_ID_TYPE_CODE.toString(_newConnectionDeviceIdType) + " numParties:" + _numParties +
         " lineHandler:" + Integer.toHexString(_lineHandler) + " lineType:" + CRACTIMessageConstants.LINETYPE_CODE.toString(_lineType) +
         " newConnectionDeviceId: " + _newConnectionDeviceId + " connectedPartyCallId:" + _connectedPartyCallId +
         " connectedPartyDeviceIdType:" + _connectedPartyDeviceIdType + " connectedPartyDeviceIdArray: " + tmp.toString();

      return description;
   }
}
