package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.WFAppTask;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.jbstep.WFJBStep;

/**
 * The editor's part in the tests: a step that hands the call that started its task, and the
 * call's port, to what the test set in op (the call-control steps are not in the build yet).
 */
public class CallStep extends WFJBStep {
    private static final long serialVersionUID = 1L;

    public interface Op {
        void run(CallImpl call, TAPIPortGroup.Port port) throws Exception;
    }

    public static volatile Op op;

    public int execute(WFWorkflowTask task) throws WFExecutionException {
        try {
            CallImpl call = (CallImpl) ((ContactApplicationTrigger) ((WFAppTask) task).getTrigger()).getContact();
            op.run(call, (TAPIPortGroup.Port) call.getChannel(JTAPICallControlChannel.class));
        } catch (Exception e) {
            throw new WFExecutionException("call step failed", e);
        }
        return 0;
    }
}
