package com.cisco.expression;

import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;

/**
 * Expressions over the variables of a workflow. Built from a context definition it gives
 * the variables' types only (to parse and check expressions); built from a task's
 * {@link WFContext} it also reads and writes their values.
 */
public class WFExpressionContext implements ExpressionContext {

    private final WFContextDefinition definition;
    private final boolean hasEmptyResult;
    private final Object emptyResult;

    public WFExpressionContext(WFContextDefinition definition) {
        this.definition = definition;
        this.hasEmptyResult = false;
        this.emptyResult = null;
    }

    /** An empty expression yields emptyResult in this context. */
    public WFExpressionContext(WFContextDefinition definition, Object emptyResult) {
        this.definition = definition;
        this.hasEmptyResult = true;
        this.emptyResult = emptyResult;
    }

    public Class getType(String name) {
        return definition != null && definition.contains(name) ? definition.getType(name) : null;
    }

    public Object getValue(String name) throws ExpressionException {
        if (!(definition instanceof WFContext)) {
            throw new ExpressionException("variable " + name + " has no value outside a running task");
        }
        int index = definition.indexOf(name);
        if (index < 0) {
            throw new ExpressionException("unknown variable: " + name);
        }
        return definition.getValue(index);
    }

    public void setValue(String name, Object value) throws ExpressionException {
        if (!(definition instanceof WFContext)) {
            throw new ExpressionException("variable " + name + " cannot be set outside a running task");
        }
        int index = definition.indexOf(name);
        if (index < 0) {
            throw new ExpressionException("unknown variable: " + name);
        }
        try {
            ((WFContext) definition).setValue(index, value);
        } catch (IllegalArgumentException e) {
            throw new ExpressionException("cannot set " + name + ": " + e.getMessage(), e);
        }
    }

    public boolean hasEmptyResult() {
        return hasEmptyResult;
    }

    public Object getEmptyResult() {
        return emptyResult;
    }
}
