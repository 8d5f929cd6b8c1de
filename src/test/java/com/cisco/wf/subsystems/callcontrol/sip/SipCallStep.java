package com.cisco.wf.subsystems.callcontrol.sip;

import com.cisco.app.WFAppTask;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.crs.sip.SIPCallControlChannel;
import com.cisco.wf.subsystems.callcontrol.CallImpl;
import com.cisco.wf.subsystems.callcontrol.Port;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.jbstep.WFJBStep;

/**
 * The editor's part in the test: a step that hands the SIP call that started its task, and the
 * call's port, to what the test set in op.
 */
public class SipCallStep extends WFJBStep {
    private static final long serialVersionUID = 1L;

    public interface Op {
        void run(CallImpl call, Port port) throws Exception;
    }

    static volatile Op op;

    public int execute(WFWorkflowTask task) throws WFExecutionException {
        try {
            CallImpl call = (CallImpl) ((ContactApplicationTrigger) ((WFAppTask) task).getTrigger()).getContact();
            op.run(call, (Port) call.getChannel(SIPCallControlChannel.class));
        } catch (Exception e) {
            throw new WFExecutionException("call step failed", e);
        }
        return 0;
    }
}
