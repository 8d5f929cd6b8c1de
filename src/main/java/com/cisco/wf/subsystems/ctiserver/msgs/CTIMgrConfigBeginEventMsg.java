/*
 * Holds the values of a config-begin event bound for a socket. convertToCRACTIMsg passes the
 * config type, the config info and the four keys to a new CRACTIConfigBeginEvent, in the same
 * order the constructor takes them. getDescription prints the same values after the superclass's
 * socket text.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIConfigBeginEvent;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

public class CTIMgrConfigBeginEventMsg extends CTIMgrConfigEventMsg
{
  /**
   * The constructor stores these values unchanged, and each conversion reads them again.
   */
  private int configType;
  private int configInfo;
  private long serviceKey;
  private long skillGroupKey;
  private long agentKey;
  private long deviceKey;
  
  public CTIMgrConfigBeginEventMsg(Socket s, int configType, int configInfo, long serviceKey, long skillGroupKey, long agentKey, long deviceKey)
  {
    super(233, s);
    this.configType = configType;
    this.configInfo = configInfo;
    this.serviceKey = serviceKey;
    this.skillGroupKey = skillGroupKey;
    this.agentKey = agentKey;
    this.deviceKey = deviceKey;
  }//end constructor
  

  public CRACTIMessage convertToCRACTIMsg()
    throws IOException
    {
       return new CRACTIConfigBeginEvent(configType,configInfo,serviceKey,skillGroupKey,agentKey,deviceKey);
    }

  public String getDescription()
    {
      // The first label directly follows the superclass text; for example, configType 2 gives
      // "...configType = 2,configInf = ...".
      return new String(
          "CONFIG_BEGIN_EVENT "+
          super.getDescription()+
          "configType = "+configType+","+
          "configInf = "+configInfo+", "+
          "serviceKey = "+serviceKey+", "+
          "skillGroupKey = "+skillGroupKey+", "+
          "agentKey = "+agentKey+", "+
          "deviceKey = "+deviceKey);
    }//end getDescription() 
    
}//end class CTIMgrConfigBeginEventMsg
