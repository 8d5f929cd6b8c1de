package com.cisco.wf.subsystems.callcontrol.timer;

/*
 * @class ILoggerInf
 * 
 * Interface abstraction for the generic logging
 * 
 */
public interface ILoggerInf {

    /**
     * Only error reporting is required of the logger; nothing else is called on it.
     */
    public void error(String obj);
}
