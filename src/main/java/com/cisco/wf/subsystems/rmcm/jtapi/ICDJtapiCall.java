/*
 * Wraps a CiscoCall as an ICDCall and returns the wrapped call and its call ID; a null call gives
 * a null ID.
 */
package com.cisco.wf.subsystems.rmcm.jtapi;

import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.wf.subsystems.rmcm.ICDCall;

public class ICDJtapiCall implements ICDCall
{
   private CiscoCall call;

   public ICDJtapiCall( CiscoCall ciscoCall )
   {
      call = ciscoCall;
   }

   public Object getCallId()
   {
      if( call != null )
         return call.getCallID();

      return null;
   }

   public Object getCall()
   {
      return call;
   }
}
