package com.cisco.wf.subsystems.outbound.sip.impl;

import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.dynamicsoft.DsLibs.DsSipRefer.DsSipIncomingReferRequest;
import com.dynamicsoft.DsLibs.DsSipRefer.DsSipNewReferInterface;

/**
 * This class provides method to handle incoming REFER/NOTIFY requests.
 * At present it rejects all incoming REFER requests with response 406.
 * 
 */
public class NewReferInterfaceImpl implements DsSipNewReferInterface {


    /**
     * Package-private constructor, instances are created within this package.
     */
    NewReferInterfaceImpl() {
    }
    
    /**
     * One method in DsSipNewReferInterface.
     * When this method is invoked it means that a refer message has arrived "from scratch".
     * 
     * @param incomingReferRequest the incoming DsSipIncomingReferRequest object that has just arrived.
     */
    public void referred(DsSipIncomingReferRequest incomingReferRequest) {

        if (Logger.isEnabled(7)) {
            Logger.debug("NewReferCallback.referred()"+Logger.LINE_SEPARATOR+incomingReferRequest.getRequest());
        }
        try {
            // Every incoming REFER is rejected with 406. Errors are logged and swallowed, so no
            // exception leaves the callback.
            incomingReferRequest.reject(incomingReferRequest.createResponse(406));
            
        } catch(Exception e) {
            // just log the error
            Logger.log("SIP_STACK_ERROR", new Object[] {"NewReferInterfaceImpl.referred",  null,  "error sending response", e});
        }
    }

}
