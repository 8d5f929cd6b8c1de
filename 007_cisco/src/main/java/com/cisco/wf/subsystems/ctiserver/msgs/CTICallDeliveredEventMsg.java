/*
 * Captures a call-delivered event for one call, converts it into a CRACTICallDeliveredEvent, and
 * gives a readable description for logs. The constructor folds the monitored flag into a line
 * type, passes the connection device ID to the base class and keeps everything else as given.
 * Every field is assigned only in the constructor, so an instance is fixed once built.
 * convertToCRACTIMsg combines those fields with fixed values for the slots this class does not
 * hold. getDescription lists the same fields plus any named variables.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallDeliveredEvent;
import com.cisco.Ged188.io.CRACTIMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Child message object for the bridge subsystem message.
 * Purpose: Defines the CTICallDeliveredEventMsg message by
 *          storing required data and getting the required data.
 */
public class CTICallDeliveredEventMsg extends CTIMgrCallEventMsg
{
  public final int connectionCallID;
  /**
   * Set only in the constructor from the monitored flag, then sent in the event and shown in the
   * description.
   */
  private int lineType;
  public final int skillGroupNumber;
  public final int serviceNumber;
  public final int alertingDeviceType;
  public final int callingDeviceType;
  public final int calledDeviceType;
  public final int lastRedirectDeviceType;
  public final int localConnectionState;
  public final int eventCause;
  public final String connectionDeviceID;
  public final String alertingDeviceID;
  public final String callingDeviceID;
  public final String calledDeviceID;
  public final String lastRedirectDeviceID;
  public final int secondaryConnectionCallID;
  public final String ani;
  public final String dnis;
  public final String uui;
  public final String dialedNumber;
  public final String callerEnteredDigits;
  /**
   * Conversion and description both read indices 0 through 9, so this must be non-null with at
   * least ten entries.
   */
  private String[] callVars;
  public final String wrapupData;
  /**
   * Optional named variables keyed by String; may be null. The same map reference is handed to the
   * event and walked by the description.
   */
  private Map eccs;

  public CTICallDeliveredEventMsg(int connectionCallID, boolean monitoredCall,
                                  int skillGroupNumber, int serviceNumber,
                                  int alertingDeviceType, int callingDeviceType,
                                  int calledDeviceType, int lastRedirectDeviceType,
                                  int localConnectionState, int eventCause,
                                  String connectionDeviceID, String alertingDeviceID,
                                  String callingDeviceID, String calledDeviceID,
                                  String lastRedirectDeviceID, int secondaryConnectionCallID,
                                  String ani, String dnis, String uui, String dialedNumber,
                                  String callerEnteredDigits, String[] callVars,
                                  String wrapupData, Map eccs)
  {
    // connectionDeviceID goes to the base class here and is also kept in this class's own field
    // below.
    super(9, connectionDeviceID, null);
    // line type: 3 for monitored calls, 10 otherwise
    if (monitoredCall)
      lineType = 3;
    else
      lineType = 10;
    this.connectionCallID = connectionCallID;
    this.skillGroupNumber = skillGroupNumber;
    this.serviceNumber = serviceNumber;

    this.localConnectionState = localConnectionState;
    this.eventCause = eventCause;
    this.alertingDeviceID = alertingDeviceID;
    this.alertingDeviceType = alertingDeviceType;
    this.callingDeviceID = callingDeviceID;
    this.callingDeviceType = callingDeviceType;
    this.calledDeviceID = calledDeviceID;
    this.calledDeviceType = calledDeviceType;
    this.connectionDeviceID = connectionDeviceID;
    this.lastRedirectDeviceID = lastRedirectDeviceID;
    this.lastRedirectDeviceType = lastRedirectDeviceType;
    this.secondaryConnectionCallID = secondaryConnectionCallID;
    this.ani = ani;
    this.dnis = dnis;
    this.uui = uui;
    this.dialedNumber = dialedNumber;
    this.callerEnteredDigits = callerEnteredDigits;
    this.callVars = callVars;
    this.wrapupData = wrapupData;
    this.eccs = eccs;
  }

  public CRACTIMessage convertToCRACTIMsg()
  {
    // Both counts are always sent as 0, whatever eccs holds; the map itself is passed separately
    // as the last argument.
    int numNamedVariables = 0;
    int numNamedArrays = 0;
    // A new event is built on each call. User-to-user info is sent as the bytes from
    // String.getBytes(), which uses the platform default charset, and a null uui stays null rather
    // than becoming an empty array.
    return new CRACTICallDeliveredEvent(
            0, // monitorID
            1, // peripheralID (unused)
            21, // peripheralType (unused)
            0, // connectionDeviceIDType (unused)
            connectionCallID,
            0xFFFF,
            lineType,
            serviceNumber,
            -1, // announcementID (invalid)
            skillGroupNumber,
            -1, // universalConnectionCallID
            0, // everCaptive (boolean)
            alertingDeviceType,
            callingDeviceType,
            calledDeviceType,
            lastRedirectDeviceType,
            localConnectionState,
            eventCause,
            numNamedVariables,
            numNamedArrays, 
            connectionDeviceID,
            alertingDeviceID,
            callingDeviceID,
            calledDeviceID,
            lastRedirectDeviceID,
            secondaryConnectionCallID,
            ani,
            dnis,
            uui == null ? null : uui.getBytes(),
            dialedNumber,
            callerEnteredDigits,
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
            this.eccs
    );
  }
  public String getDescription()
  {
    StringBuffer buf = new StringBuffer("CALL_DELIVERED_EVENT: "+super.getDescription());
    buf.append(", connectionCallID: "+connectionCallID);
    buf.append(", lineType: "+lineType);
    buf.append(", skillGroupNumber: "+skillGroupNumber);
    buf.append(", serviceNumber: "+serviceNumber);
    buf.append(", alertingDeviceType: "+alertingDeviceType);
    buf.append(", callingDeviceType: "+callingDeviceType);
    buf.append(", calledDeviceType: "+calledDeviceType);
    buf.append(", lastRedirectDeviceType: "+lastRedirectDeviceType);
    buf.append(", localConnectionState: "+localConnectionState);
    buf.append(", eventCause: "+eventCause);
    buf.append(", connectionDeviceID: "+connectionDeviceID);
    buf.append(", alertingDeviceID: "+alertingDeviceID);
    buf.append(", callingDeviceID: "+callingDeviceID);
    buf.append(", calledDeviceID: "+calledDeviceID);
    buf.append(", lastRedirectDeviceID: "+lastRedirectDeviceID);
    buf.append(", secondaryCallID: "+secondaryConnectionCallID);
    buf.append(", ani: "+ani);
    buf.append(", dnis: "+dnis);
    // Prints the original string, not the byte form that conversion sends.
    buf.append(", userToUserInfo: "+uui);
    buf.append(", dialedNumber: "+dialedNumber);
    buf.append(", callerEnteredDigits: "+callerEnteredDigits);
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
    buf.append(", wrapupData: "+wrapupData);
    // Named variables follow the map's iteration order. Each String value prints once, and each
    // List prints one indexed entry per element: name n with [1, 2] gives ", n[0]: 1, n[1]: 2".
    // Other value types are skipped.
    if (eccs != null)
    {
      Iterator iterator = eccs.keySet().iterator();
      while (iterator.hasNext())
      {
        // Each key is cast to String, so a map holding a key of another type throws
        // ClassCastException here.
        String name = (String) iterator.next();
        Object obj = eccs.get(name);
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
