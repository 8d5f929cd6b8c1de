package com.cisco.wf.subsystems.outbound.sip.impl;

import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitation;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipNewInvitationInterface;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;

/**
 * Incoming INVITEs are not supported; each one is answered with 500.
 */
public class NewInvitationInterfaceImpl implements DsSipNewInvitationInterface {

    NewInvitationInterfaceImpl() {
    }
    
    /**
     * Reject the incoming INVITE with a 500 response.
     * Incoming calls are not supported.
     * @param  invitation  An DsSipInvitation object corresponding to the invitation that's come in.
     */
    public void invitation(DsSipInvitation invitation) {
        
        if (Logger.isEnabled(7)) {
            Logger.debug("NewInvitationInterfaceImpl received: "+ Logger.LINE_SEPARATOR + invitation.getInvite());
        }

        // A failure to reject is only logged at debug level and never propagates to the stack.
        try {
            DsSipResponse errResponse = invitation.createResponse(500, null);
            invitation.reject(errResponse);
            
        } catch(Exception e) {
            if (Logger.isEnabled(7)) {
                Logger.debug("NewInvitationInterfaceImpl Error in rejecting invitation", e);
            }
        }
    }

}
