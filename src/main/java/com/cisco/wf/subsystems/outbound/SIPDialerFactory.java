/*
 * Maps each dialer type to its singleton dialer, filled once when the class loads;
 * getDialerInstance returns null for any other type.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.wf.subsystems.rmcm.DialerType;

import java.util.HashMap;

public class SIPDialerFactory {
    
    private static HashMap<DialerType,SIPDialer> dialerMap = new HashMap<DialerType,SIPDialer>(2);
    
    static {
        dialerMap.put(DialerType.IVR_DIALER, IVRDialer.instance());
        dialerMap.put(DialerType.AGENT_DIALER, AgentDialer.instance());
    }
    
    public static Dialer getDialerInstance(DialerType dialerType){
        return dialerMap.get(dialerType);
    }
    
}
