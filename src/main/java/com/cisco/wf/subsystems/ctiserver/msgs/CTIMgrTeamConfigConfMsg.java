/*
 * Confirms a team-config request with a status and an optional text. It converts to a
 * CRACTITeamConfigConf that carries the stored invoke ID.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTITeamConfigConf;

import java.io.IOException;
import java.net.Socket;

public class CTIMgrTeamConfigConfMsg extends CTIMgrResponseMsg implements CTIMgrTeamConfigMsg
{
  private int  status;
  /**
   * Defaults to an empty string, so the conversion and the description never see a null text.
   */
  private String  text = "";

  public CTIMgrTeamConfigConfMsg(long invokeID, int status, Socket s)
  {
    this(invokeID, status, "", s);
  } // end constructor
  
  public CTIMgrTeamConfigConfMsg(long invokeID, int status, String text, Socket s)
  {
    super(244, invokeID, s);
    this.status = status;
    // A null text keeps that empty default; for example, passing null shows " text:" with nothing
    // after it.
    if (text != null)
      this.text = text;
  } // end constructor
  
  public CRACTIMessage convertToCRACTIMsg()
    throws IOException 
    {
      return new CRACTITeamConfigConf(invokeId, status, text);
    }

  public String getDescription() 
    {
      return new String("TEAM_CONFIG_CONF " + super.getDescription() + " status:" + status + " text:" + text);
    } // end getDescription()
    
}
