package com.cisco.wf.subsystems.ged125;

/**
 * An array expanded call variable (its elements are addressed by index).
 */
public class ExpCallVarArrayObject extends ExpCallVarObject {
    static final long serialVersionUID = 1L;

    public ExpCallVarArrayObject(String variableName, String description) {
        super(variableName, description);
    }
}
