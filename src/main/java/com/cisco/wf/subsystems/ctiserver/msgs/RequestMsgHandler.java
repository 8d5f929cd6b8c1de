package com.cisco.wf.subsystems.ctiserver.msgs;

/**
 * Wide range of CTIMgrRequestMsg handlers at diff levels need to implement
 * this interface.
 */
public interface RequestMsgHandler {
    /**
     * Declared to throw Exception, so every caller must catch or pass on any checked exception an
     * implementation raises.
     */
    public void handle() throws Exception;
}
