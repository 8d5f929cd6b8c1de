package com.cisco.script;

import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfframework.engine.core.WorkflowRuntime;

/**
 * A script the system itself runs, named by its path in the repository (either slash).
 */
public class SystemScript {

    private final String name;

    public SystemScript(String name) {
        this.name = name.replace('\\', '/');
    }

    public String getName() {
        return name;
    }

    /** Loads the script from the repository, ready to run. */
    public WFWorkflow load() throws ScriptException {
        try {
            return WorkflowRuntime.getInstance().loadWorkflow(name);
        } catch (WFException e) {
            throw new ScriptException("cannot load system script " + name, e);
        }
    }
}
