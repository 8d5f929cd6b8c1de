package com.cisco.wf.subsystems.ged125;

import java.io.Serializable;

/**
 * A scalar expanded call variable (ECC) known to the editor: its name and description, as kept
 * in ICMECC.DAT.
 */
public class ExpCallVarObject implements Serializable {
    static final long serialVersionUID = 1L;

    private final String variableName;
    private final String description;

    public ExpCallVarObject(String variableName, String description) {
        this.variableName = variableName;
        this.description = description;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getDescription() {
        return description;
    }
}
