/*
 * Base for Rmon user messages, carrying a super id with a null resource id.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public abstract class RmonUserMsg extends RsrcMgrMsg {
    protected String superId;

    /**
     * RMONUserMsg constructor.
     * @param msgId
     * @param superId
     */
    public RmonUserMsg( int msgId, String superId ) {
        super( msgId, null );
        this.superId = superId;
    }

    public String getSuperId() {
        return this.superId;
    }

    /**
     * Gives the class name, the resource id, which is null unless reset, then the super id, which
     * subclasses repeat after it.
     */
    public String getDescription() {
        return super.getDescription() + "RmonUser SuperId:" + superId;
    }
}
