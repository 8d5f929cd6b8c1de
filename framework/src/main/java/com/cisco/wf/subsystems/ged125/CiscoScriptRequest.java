package com.cisco.wf.subsystems.ged125;

/**
 * The run-script request the routing peer sent for a call; the script's result is set on it and
 * returned to the peer.
 */
public class CiscoScriptRequest {
    private final String scriptId;
    private volatile Object result;

    public CiscoScriptRequest(String scriptId) {
        this.scriptId = scriptId;
    }

    public String getScriptId() {
        return scriptId;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}
