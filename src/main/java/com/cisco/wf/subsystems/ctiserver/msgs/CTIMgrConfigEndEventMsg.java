/*
 * Holds a config-end status and text for a socket. Only the status goes into the
 * CRACTIConfigEndEvent; the text is shown only in getDescription.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIConfigEndEvent;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

public class CTIMgrConfigEndEventMsg extends CTIMgrConfigEventMsg  
{
  private int status;
  private String text;
  
  public CTIMgrConfigEndEventMsg(Socket s, int status,String text){
    super(234, s);
    this.status = status;
    this.text = text;
    
  }//end constructor
  
  public CRACTIMessage convertToCRACTIMsg()
    throws IOException
    {
       // The text field is not passed here, so it never reaches the event.
       return new CRACTIConfigEndEvent(status);
    }
  
  public String getDescription()
  {
    return new String(
        "CONFIG_END_EVENT "+
        super.getDescription()+
        "status = "+status+","+
        "text = "+text);
  }
  
}//end class CTIMgrConfigEndEventMsg
