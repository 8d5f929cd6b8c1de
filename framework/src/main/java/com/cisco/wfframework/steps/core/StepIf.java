/*
 * Branching step that evaluates a boolean expression against the task's variables. It returns
 * output index 0 when the result is true and 1 when it is false. The constructor fixes two
 * outputs, labelled True and False, in that order. The shared BOOLEAN validator requires a Boolean
 * result at preprocess and at compile.
 */
package com.cisco.wfframework.steps.core;

import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

/**
 * Follows output 0 (True) or 1 (False) by the value of a boolean expression.
 */
public class StepIf extends CoreStep {
    private static final long serialVersionUID = 1L;

    private static final ExpressionValidator BOOLEAN = new ExpressionValidator(Boolean.class, false, false);

    private TextExpression expr = new TextExpression("");

    public StepIf() {
        setNumberOfOutputPoints(2);
        setOutputLabelAt(0, "True");
        setOutputLabelAt(1, "False");
    }

    public TextExpression getExpr() {
        return expr;
    }

    public void setExpr(TextExpression expr) {
        this.expr = expr;
        informDescriptionListeners();
    }

    public String getDescription() {
        return "If (" + expr + ")";
    }

    public void preprocess() throws WFPreprocessException {
        try {
            expr.preprocess(definitionContext(), BOOLEAN);
        } catch (ExpressionException e) {
            // Rewrapped with the step description so the message shows which If step and which
            // expression failed.
            throw new WFPreprocessException(getDescription() + ": " + e.getMessage(), e);
        }
    }

    public void compile(CompilationReport report) {
        try {
            expr.parse(definitionContext(), BOOLEAN);
        } catch (ExpressionException e) {
            report.addCompileError(getTypeName() + ": invalid expression: " + expr, e, 1);
        }
    }

    public int execute(WFWorkflowTask task) throws WFExecutionException {
        // The cast relies on the validator having required a Boolean. An expression that evaluates
        // true returns 0 (True); one that evaluates false returns 1 (False).
        return ((Boolean) expr.evaluate(new WFExpressionContext(task.getContext()))).booleanValue() ? 0 : 1;
    }
}
