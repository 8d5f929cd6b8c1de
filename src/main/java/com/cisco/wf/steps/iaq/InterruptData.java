/*
 * Immutable carrier for one interrupt's request parameters, built through one of two constructors.
 * Both constructors set the shared routing fields (connect and queue flags, routing index,
 * contact, channel, selected variable, ring time), then each fills its own group and blanks the
 * other. The ESD form leaves resource and rsrcIDstr null, while the resource form leaves esdName
 * null and esdID and esdType at -1.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.contact.Contact;
import com.cisco.expression.Modifiable;
import com.cisco.user.User;
import com.cisco.wf.subsystems.rmcm.ICDChannel;

/*
 *  Data carried by an interrupt: either an ExecuteESD request or a
 *  Request Specific Resource request.
 */
class InterruptData
{
 public final boolean toConnect;
 public final boolean toQueue;
 public final int routingIndex;
 public final Contact contact;
 public final ICDChannel icdChannel;
 // ExecuteESD parms
 public final String  esdName;
 public final int esdID;
 public final int     esdType;
 // RequestSpecific resource parms
 public final User    resource;
 public final String  rsrcIDstr;
 // to be filled with availability status
 public final Modifiable rsrcSelectedVariable;
 public final int ringTimeValue;


  // ExecuteESD data constructor
  InterruptData(
        boolean       connect,
        boolean       queue,
        int           index,
        Contact       contact,
        ICDChannel    channel,
        String        name,
        int           id,
        int           type,
        Modifiable    selectedVar,
        int           ringTime)
  {
        this.toConnect      = connect;
        this.toQueue        = queue;
        this.routingIndex   = index;
        this.contact        = contact;
        this.icdChannel     = channel;
        this.esdName        = name;
        this.esdID          = id;
        this.esdType        = type;

        // Fields of the other request kind are still assigned because every final field must be
        // set exactly once in each constructor.
        resource            = null;
        rsrcIDstr           = null;

        rsrcSelectedVariable = selectedVar;
        this.ringTimeValue = ringTime;
  }

  // Request Specific Resource data constructor
  InterruptData(
        boolean       connect,
        boolean       queue,
        int           index,
        Contact       contact,
        ICDChannel    channel,
        User          resource,
        String        rsrcIDstr,
        Modifiable    selectedVar,
        int           ringTime)
  {
        this.toConnect      = connect;
        this.toQueue        = queue;
        this.routingIndex   = index;
        this.contact        = contact;
        this.icdChannel     = channel;
        this.esdName        = null;
        // Here -1 marks the ESD id and type as absent, while the ESD constructor takes both from
        // its caller unchanged.
        this.esdID          = -1;
        this.esdType        = -1;

        this.resource       = resource;
        this.rsrcIDstr      = rsrcIDstr;

        this.rsrcSelectedVariable = selectedVar;
        this.ringTimeValue = ringTime;
  }
 }
