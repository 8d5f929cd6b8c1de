package com.cisco.wf.subsystems.callcontrol.timer;

/*
 * @class ITimerCallbackInf
 * 
 * Interface abstraction for the callback handler called in case of timeout
 * 
 */
public interface ITimerCallbackInf {
    /**
     * Runs on the callback thread, not the timer thread; data is the object passed when the timer
     * was started.
     */
    public void onTimeout(Object data);
}
