/*
 * Represents a call-data update for one call as plain fields, turns it into a
 * CRACTICallDataUpdateEvent, and renders it as a one-line text description. Both constructors end
 * in the full one, which hands fixed values to the base class and stores each argument. The
 * conversion reads those fields at the moment it is called. A public field changed after
 * construction therefore shows up in the next conversion and description.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallDataUpdateEvent;
import com.cisco.Ged188.io.CRACTIMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Child message object for the message.
 * Purpose: Defines the CTICallDataUpdateEventMsg object by
 *          storing required data and getting the required data.
 */
public class CTICallDataUpdateEventMsg extends CTIMgrCallEventMsg
{
  /**
   * Starts at 0, but every constructor path overwrites it with the caller's value.
   */
  public int calledPartyDisposition = 0;
  public int callType;
  public int connectionCallID;
  public int newConnectionCallID;
  public String connectionDeviceID;
  public String newConnectionDeviceID;
  public String ani;
  public String callerEnteredDigits;
  public String accountNumber;
  public String wrapupData;
  /**
   * Conversion and description both read indices 0 through 9, so this must be non-null with at
   * least ten entries; a shorter or null array throws when either method runs.
   */
  public String[] callVars;
  /**
   * Optional named variables; null means no extra entries. The description casts each key to
   * String and prints only values that are a String or a List.
   */
  protected HashMap eccVars;

  public CTICallDataUpdateEventMsg(int callType, int connectionCallID, int newConnectionCallID,
                                   String connectionDeviceID, String newConnectionDeviceID,
                                   String ani, String callerEnteredDigits,String accountNumber, String wrapupData,
                                   int calledPartyDisposition, String[] callVars)
  {
    // Delegates with a null map, so a message built this way has no named variables and its
    // description ends after callVar10.
    this(callType, connectionCallID, newConnectionCallID,
         connectionDeviceID, newConnectionDeviceID,
         ani, callerEnteredDigits, accountNumber, wrapupData,
         calledPartyDisposition, callVars, null);
  }

  public CTICallDataUpdateEventMsg(int callType, int connectionCallID, int newConnectionCallID, String connectionDeviceID,
                                   String newConnectionDeviceID, String ani, String callerEnteredDigits,
                                   String accountNumber, String wrapupData, int calledPartyDisposition,
                                   String[] callVars, HashMap eccVars)
  {
    // The base class gets a fixed first value and nulls for its other two arguments, so no device
    // ID reaches it from this class.
    super(25, null, null);
    this.callType = callType;
    this.connectionCallID = connectionCallID;
    this.newConnectionCallID = newConnectionCallID;
    this.connectionDeviceID = connectionDeviceID;
    this.newConnectionDeviceID = newConnectionDeviceID;
    this.ani = ani;
    this.callerEnteredDigits = callerEnteredDigits;
    this.accountNumber = accountNumber;
    this.wrapupData = wrapupData;

    this.calledPartyDisposition = calledPartyDisposition;
    this.callVars = callVars;
    this.eccVars = eccVars;
  }

  public CRACTIMessage convertToCRACTIMsg()
  {
    // Each call builds a new event from the current field values. Slots this class does not track
    // get fixed values, and the last-redirect number is always the empty string.
    return new CRACTICallDataUpdateEvent(
            0, // monitorID
            1, // peripheralID (unused)
            21, // peripheralType (unused)
            0, // localConnectionState (unused)
            0, // mediaroutingDomainID (unused)
            0, // mediaClass (unused)
            callType, // callType
            0, // registrationStatus (unused)
            connectionCallID, 0, // connectionCallID (high half is always 0)
            newConnectionCallID, // newConnectionCallID
            calledPartyDisposition, // calledPartyDisposition
            0, 0, // CSDID (unused)
            connectionDeviceID,
            newConnectionDeviceID,
            ani, // ANI
            callerEnteredDigits, // callerEnteredDigits
            callVars[0],
            callVars[1],
            callVars[2],
            callVars[3],
            callVars[4],
            callVars[5],
            callVars[6],
            callVars[7],
            callVars[8],
            callVars[9],
            wrapupData,
            "", // lastRedirectNumberValue
            accountNumber,
            eccVars
    );
  }

  public String getDescription()
  {
    StringBuffer buf = new StringBuffer("CALL_DATA_UPDATE_EVENT: "+super.getDescription());
    buf.append(", connectionCallID: "+connectionCallID);
    buf.append(", newConnectionCallID: "+newConnectionCallID);
    buf.append(", callType: "+callType);
    buf.append(", connectionDeviceID: "+connectionDeviceID);
    buf.append(", newConnectionDeviceID: "+newConnectionDeviceID);
    buf.append(", ani: "+ ani);
    buf.append(", callerEnteredDigits: "+callerEnteredDigits);
    buf.append(", accountNumber: "+accountNumber);
    buf.append(", wrapupData: "+wrapupData);
    buf.append(", callVar1: "+callVars[0]);
    buf.append(", callVar2: "+callVars[1]);
    buf.append(", callVar3: "+callVars[2]);
    buf.append(", callVar4: "+callVars[3]);
    buf.append(", callVar5: "+callVars[4]);
    buf.append(", callVar6: "+callVars[5]);
    buf.append(", callVar7: "+callVars[6]);
    buf.append(", callVar8: "+callVars[7]);
    buf.append(", callVar9: "+callVars[8]);
    buf.append(", callVar10: "+callVars[9]);
    // Named variables follow the map's iteration order, which a HashMap does not fix, so two equal
    // maps may be listed in different orders.
    if (eccVars != null)
    {
      Iterator iterator = eccVars.keySet().iterator();
      while (iterator.hasNext())
      {
        String name = (String) iterator.next();
        Object obj = eccVars.get(name);
        // A String value prints once. A List prints one indexed entry per element: name x mapped
        // to [a, b] yields ", x[0]: a, x[1]: b". Values of any other type are left out.
        if (obj instanceof String)
          buf.append(", " + name + ": " + obj);
        else if (obj instanceof List)
        {
          List list = (List) obj;
          for (int ii=0; ii < list.size(); ii++)
          {
            buf.append(", " + name);
            buf.append("[" + ii + "]: " + list.get(ii));
          }
        }
      }
    }
    
    return buf.toString();
  }
}
