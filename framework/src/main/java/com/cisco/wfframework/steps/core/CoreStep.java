package com.cisco.wfframework.steps.core;

import com.cisco.expression.ExpressionContext;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.step.jbstep.WFJBStep;

/**
 * Common part of the core steps: their variables' expression context.
 */
abstract class CoreStep extends WFJBStep {
    private static final long serialVersionUID = 1L;

    /** The workflow's variables, for parsing and checking expressions. */
    ExpressionContext definitionContext() {
        WFContextDefinition def = getContainer() == null ? null : getContainer().getContextDefinition();
        return new WFExpressionContext(def);
    }

    /** The type of a workflow variable; an error naming the step if there is none. */
    Class variableType(String name) throws WFPreprocessException {
        Class type = definitionContext().getType(name);
        if (type == null) {
            throw new WFPreprocessException(getTypeName() + ": unknown variable: " + name);
        }
        return type;
    }
}
