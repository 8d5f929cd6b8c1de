package com.cisco.app;

/**
 * An event that interrupts a running application task (a resource became available, a
 * call dropped ...). A step that set a handler for it continues at the output its
 * interrupt() returns; the data given with the handler travels with the interruption.
 */
public abstract class ApplicationInterruption extends ApplicationException {
    private static final long serialVersionUID = 1L;

    private transient Object data;

    protected ApplicationInterruption() {
    }

    protected ApplicationInterruption(String message) {
        super(message);
    }

    /** True when this handler's interruption applies to the one delivered. */
    public boolean matches(ApplicationInterruption interruption) {
        return getClass().isInstance(interruption);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
