/*
 * Maps each dialer type to its single dialer instance, filled once when the class loads. The SIP
 * map holds only the IVR and agent dialers.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.wf.subsystems.rmcm.DialerType;

import java.util.HashMap;

public class DialerFactory
{
   private static HashMap<DialerType,Dialer> dialerMap = new HashMap<DialerType,Dialer>(3);
   private static HashMap<DialerType,SIPDialer> sipDialerMap = new HashMap<DialerType,SIPDialer>(2);

   static
   {
      dialerMap.put(DialerType.IVR_DIALER, IVRDialer.instance());
      dialerMap.put(DialerType.AGENT_DIALER, AgentDialer.instance());
      dialerMap.put(DialerType.PREVIEW_DIALER, PreviewDialer.instance());
      sipDialerMap.put(DialerType.IVR_DIALER, IVRDialer.instance());
      sipDialerMap.put(DialerType.AGENT_DIALER, AgentDialer.instance());
   }

   public static Dialer getDialerInstance(DialerType dialerType)
   {
      // A type with no entry yields null.
      return dialerMap.get(dialerType);
   }

   public static SIPDialer getSIPDialerInstance(DialerType dialerType)
   {
      // PREVIEW_DIALER has no SIP entry, so it yields null here.
      return sipDialerMap.get(dialerType);
   }


}
