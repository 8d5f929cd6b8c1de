/*
 * Carries a notification type and a boolean toggle in a resource manager message; the type goes to
 * the superclass with a null second argument and is also kept here for getnotificationType.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public class AgentStateParamUpdatedMsg extends RsrcMgrMsg {
    public AgentStateParamUpdatedMsg(int notificationType, boolean toggleValue) {
        super(notificationType, null);
        this.notificationType = notificationType;
        this.toggleValue = toggleValue;
    }

    private int notificationType;
    private boolean toggleValue;

    public int getnotificationType() {
        return notificationType;
    }

    public boolean gettoggleValue() {
        return toggleValue;
    }

    public String getDescription() {
        // Only the toggle appears in the text; the notification type is left out.
        return "AgentStateParamUpdatedMsg: The value of toggleValue is " + toggleValue;
    }
}
