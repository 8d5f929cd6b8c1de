package com.cisco.call;

/**
 * Receives the changes of call data contexts (see CallDataContext.addCallDataListener); a value set
 * to what it already was is an update rather than a change. Every method does nothing here.
 */
public abstract class CallDataAdapter {
    public void callDataChanged(CallDataEvent event) {
    }

    public void callDataUpdated(CallDataEvent event) {
    }

    public void callDataEccChanged(CallDataEvent event) {
    }

    public void callDataEccUpdated(CallDataEvent event) {
    }

    public void allCallDataChanged(CallDataEvent event) {
    }
}
