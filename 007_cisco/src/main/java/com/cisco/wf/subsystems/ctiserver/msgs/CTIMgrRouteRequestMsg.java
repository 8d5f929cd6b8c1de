/*
 * Carries a route request to a client socket. The constructors only store the values they are
 * given; the shorter one passes a null ECC map. convertToCRACTIMsg builds a new
 * CRACTIRouteRequestEvent on each call, spreading the first ten call variables into separate
 * positional arguments and passing the ECC map whole. getDescription lists every field, then the
 * ECC entries when a map is present.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIRouteRequestEvent;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CTIMgrRouteRequestMsg extends CTIMgrPostRouteEventMsg
{
  private int routingCrossRefID;
  private int connectionCallID;
  private int timeOut;
  private String connectionDeviceID;
  private String currentRoute;
  private String callingDevice;
  private String ani;
  private String dnis;
  private String dialedNumber;
  private String callerEnteredDigits;
  /**
   * Both convertToCRACTIMsg and getDescription read indices 0 through 9 directly, so this array
   * must hold at least ten elements; entries past the tenth are ignored, and a null or shorter
   * array throws.
   */
  private String[] callVars;
  /**
   * Optional map from names to values; getDescription casts each key to String and prints only
   * String or List values, so values of any other type are left out of the text.
   */
  private Map eccs = null;

 public CTIMgrRouteRequestMsg(Socket s,int routingCrossRefID,
                              int connectionCallID,int timeOut,
                              String connectionDeviceID,String currentRoute,
                              String callingDevice,String ani, String dnis,
                              String dialedNumber,
                              String callerEnteredDigits,String[] callVars)
 {
  // Delegates with a null ECC map, so the event carries no ECC data and the description has no ECC
  // section.
  this(s,routingCrossRefID,connectionCallID,timeOut,connectionDeviceID,
    currentRoute,callingDevice,ani,dnis,dialedNumber,callerEnteredDigits,
    callVars,null);
 }

 public CTIMgrRouteRequestMsg(Socket s,int routingCrossRefID,
                              int connectionCallID,int timeOut,
                              String connectionDeviceID,String currentRoute,
                              String callingDevice,String ani, String dnis,
                              String dialedNumber,
                              String callerEnteredDigits,String[] callVars,
                              Map eccs)
 {
    super(213, s);
    this.routingCrossRefID = routingCrossRefID;
    this.connectionCallID = connectionCallID;
    this.timeOut = timeOut;
    this.connectionDeviceID = connectionDeviceID;
    this.currentRoute = currentRoute;
    this.callingDevice = callingDevice;
    this.ani = ani;
    this.dnis = dnis;
    this.dialedNumber = dialedNumber;
    this.callerEnteredDigits =callerEnteredDigits;
    this.callVars = callVars;
    this.eccs = eccs;

 } //end constructor
 public CRACTIMessage convertToCRACTIMsg()
  throws IOException
  {
     // A new event is built from the fields on every call, so changes made to the shared callVars
     // array or eccs map after construction show up in the event.
     return new CRACTIRouteRequestEvent(routingCrossRefID,connectionCallID,
     timeOut,connectionDeviceID,currentRoute,callingDevice,ani,dnis,
     dialedNumber,callerEnteredDigits,callVars[0],callVars[1], callVars[2],
     callVars[3],callVars[4],callVars[5], callVars[6],callVars[7],
     callVars[8],callVars[9],eccs);
  }
  
  public String getDescription()
  {
      StringBuffer buf = new StringBuffer(
            "ROUTE_REQUEST_EVENT "+
            super.getDescription());
      // This label is appended straight after the superclass text, with no comma between them.
      buf.append("routingCrossRefID = "+routingCrossRefID);
      buf.append(", connectionCallID: "+connectionCallID);
      buf.append(", timeOut: "+timeOut);
      buf.append(", connectionDeviceID: "+connectionDeviceID);
      buf.append(", currentRoute: "+currentRoute);
      buf.append(", callingDevice: "+callingDevice);
      buf.append(", ani: "+ani);
      buf.append(", dnis: "+dnis);
      buf.append(", dialedNumber: "+dialedNumber);
      buf.append(", callerEnteredDigits: "+callerEnteredDigits);
      buf.append(", callVar_1: "+callVars[0]);
      buf.append(", callVar_2: "+callVars[1]);
      buf.append(", callVar_3: "+callVars[2]);
      buf.append(", callVar_4: "+callVars[3]);
      buf.append(", callVar_5: "+callVars[4]);
      buf.append(", callVar_6: "+callVars[5]);
      buf.append(", callVar_7: "+callVars[6]);
      buf.append(", callVar_8: "+callVars[7]);
      buf.append(", callVar_9: "+callVars[8]);
      buf.append(", callVar_10: "+callVars[9]);
      // The ECC section is skipped entirely when no map was given.
      if (eccs != null)
      {
        Object obj = null;
        Iterator iterator = eccs.keySet().iterator();
        while (iterator.hasNext()) {
          // A key that is not a String throws ClassCastException here.
          String name = (String) iterator.next();
          obj = eccs.get(name);
          if (obj instanceof String) {
            buf.append(", "+name+": "+obj);
          } else if (obj instanceof List) {
            List list = (List) obj;
              for (int ii=0; ii<list.size(); ii++) {
                buf.append(", "+name);
                buf.append("["+ii+"]: "+list.get(ii));
            }
          }
        }
      }
    return buf.toString();
  }//end getDescription()
}//end class CTIMgrRouteRequestMsg
