package com.cisco.wfapi.subsystem;

/**
 * A subsystem that starts workflows (on calls, HTTP requests, agent events ...). Its init()
 * calls initInvoking() and its destroy() calls destroyInvoking().
 */
public abstract class WFInvokingSubsystem extends WFGenericSubsystem {

    public void init() throws WFSubsystemException {
        super.init();
        initInvoking();
    }

    public void destroy() {
        destroyInvoking();
        super.destroy();
    }

    public abstract void initInvoking() throws WFSubsystemException;

    public abstract void destroyInvoking();

    /** The workflow runtime's invoker, from the container. */
    public WFInvoker getInvoker() {
        return getContainer().getInvoker();
    }
}
