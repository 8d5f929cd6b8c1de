/*
 * Carries a batch of device records for a config-device event, together with an action code passed
 * through unchanged. One constructor keeps the caller's list, and the other wraps a single
 * DeviceData in a one-element list. convertToCRACTIMsg passes the list and the action to
 * CRACTIConfigDeviceEvent.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIConfigDeviceEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.wf.subsystems.ctiserver.autoConfig.DeviceData;

import java.io.IOException;
import java.net.Socket;
import java.util.AbstractList;
import java.util.ArrayList;

public class CTIMgrConfigDeviceEventMsg extends CTIMgrConfigEventMsg {
   /**
    * The first constructor stores the caller's list itself, so later changes by the caller show up
    * at conversion time.
    */
   private AbstractList devices = null;
   private int action ;

   public CTIMgrConfigDeviceEventMsg(Socket s, AbstractList device_data, int action){
     super(238,s);
     devices = device_data;
     this.action = action;
   }//end constructor
   public CTIMgrConfigDeviceEventMsg(Socket s, DeviceData device_data, int action){
     super(238,s);
     // Wrapping a single record lets the conversion and the record count treat both constructors
     // the same way.
     devices = new ArrayList(1);
     devices.add(device_data);
     this.action = action;
   }

   public CRACTIMessage convertToCRACTIMsg()
      throws IOException
      {
         return new CRACTIConfigDeviceEvent(devices,action);
      }

   public String getDescription()
   {
      return new String(
        "CONFIG_DEVICE_EVENT "+
        super.getDescription()+
        "NumRecords = "
        +(devices != null?devices.size():0)
        );
   }//end getDescription()
}//end class CTIMgrConfigDeviceEventMsg
