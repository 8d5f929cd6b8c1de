package com.cisco.wf.steps.ged125;

import com.cisco.wf.subsystems.ged125.ExpCallVarObject;

import java.util.Hashtable;

/**
 * The expanded call variables by name, as saved in ICMECC.DAT.
 */
public class ExpCallVarTable extends Hashtable<String, ExpCallVarObject> {
    static final long serialVersionUID = 1L;
}
