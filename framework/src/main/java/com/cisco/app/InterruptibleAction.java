package com.cisco.app;

/**
 * Work a task does that an interruption may cut short: interrupt() is called with the
 * interruption while run() runs.
 */
public interface InterruptibleAction {

    Object run() throws ApplicationException, ApplicationInterruption;

    void interrupt(ApplicationInterruption interruption);
}
