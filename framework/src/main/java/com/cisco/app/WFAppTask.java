package com.cisco.app;

import com.cisco.wfapi.WFWorkflowTask;

/**
 * A workflow task run for an application: the trigger that started it and the
 * application's task (null when a subsystem invoked the workflow itself).
 */
public interface WFAppTask extends WFWorkflowTask {

    ApplicationTrigger getTrigger();

    ApplicationTask getTask();
}
