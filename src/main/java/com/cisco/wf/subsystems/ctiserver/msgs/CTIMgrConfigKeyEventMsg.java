/*
 * Holds the service, skill-group, agent and device config keys, plus a status, for a config-key
 * event. convertToCRACTIMsg passes all five values to a new CRACTIConfigKeyEvent, in constructor
 * order. getDescription lists the same values for logging.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIConfigKeyEvent;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

public class CTIMgrConfigKeyEventMsg extends CTIMgrConfigEventMsg
{
  private long serviceConfigKey;
  private long skillGroupConfigKey;
  private long agentConfigKey;
  private long deviceConfigKey;
  /**
   * Passed through unchanged as the last argument of the event.
   */
  private int status;
  
  public CTIMgrConfigKeyEventMsg(Socket s, long serviceConfigKey, long skillGroupConfigKey, long agentConfigKey,
      long deviceConfigKey, int status)
  {
    super(231, s);
    this.serviceConfigKey = serviceConfigKey;
    this.skillGroupConfigKey = skillGroupConfigKey;
    this.agentConfigKey = agentConfigKey;
    this.deviceConfigKey = deviceConfigKey;
    this.status = status;
  }//end constructor
  
  public CRACTIMessage convertToCRACTIMsg()
      throws IOException
      {
         return new CRACTIConfigKeyEvent(serviceConfigKey,skillGroupConfigKey,agentConfigKey,deviceConfigKey,status);
      }

  public String getDescription()
  {
    // The labels are joined with no separators; for example, service key 5 and skill-group key 7
    // give "service_config_key = 5skill_group_config_key = 7".
    return new String(
        "CONFIG_KEY_EVENT "+
        super.getDescription()+
        "service_config_key = "+serviceConfigKey+
        "skill_group_config_key = "+skillGroupConfigKey+
        "agent_config_key = "+agentConfigKey+
        "device_config_key = "+deviceConfigKey+
        "status ="+status);
  }//end getDescription()
  
}//end class CTIMgrConfigKeyEventMsg
