/*
 * Workflow step that pauses the running task for a number of seconds given by a numeric
 * expression, then leaves by output 0. The shared SECONDS validator requires a Number result both
 * at preprocess and at compile against the workflow's variables. At run time the value is
 * converted to milliseconds and the task's thread sleeps for that long.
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
 * Waits the number of seconds an expression gives.
 */
public class StepDelay extends CoreStep {
    private static final long serialVersionUID = 1L;

    /**
     * A static validator shared by every instance; it requires a Number result and is not rebuilt
     * per step.
     */
    private static final ExpressionValidator SECONDS = new ExpressionValidator(Number.class, false, false);

    private TextExpression expression = new TextExpression("0");

    public TextExpression getExpression() {
        return expression;
    }

    public void setExpression(TextExpression expression) {
        this.expression = expression;
        informDescriptionListeners();
    }

    public String getDescription() {
        return "Delay " + expression + " sec";
    }

    public void preprocess() throws WFPreprocessException {
        try {
            expression.preprocess(definitionContext(), SECONDS);
        } catch (ExpressionException e) {
            throw new WFPreprocessException(getDescription() + ": " + e.getMessage(), e);
        }
    }

    public void compile(CompilationReport report) {
        try {
            expression.parse(definitionContext(), SECONDS);
        } catch (ExpressionException e) {
            report.addCompileError(getTypeName() + ": invalid delay: " + expression, e, 1);
        }
    }

    public int execute(WFWorkflowTask task) throws WFExecutionException {
        Number seconds = (Number) expression.evaluate(new WFExpressionContext(task.getContext()));
        // Fractions are kept down to the millisecond and the remainder is truncated: 1.5 gives
        // 1500 ms, and 0.0009 gives 0 ms.
        long ms = (long) (seconds.doubleValue() * 1000);
        // A negative delay is rejected here, because Thread.sleep throws IllegalArgumentException
        // for a negative argument.
        if (ms < 0) {
            throw new WFExecutionException(getDescription() + ": negative delay " + seconds);
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, so code further up the
            // thread can still see it.
            Thread.currentThread().interrupt();
            throw new WFExecutionException(getDescription() + ": interrupted", e);
        }
        return 0;
    }
}
