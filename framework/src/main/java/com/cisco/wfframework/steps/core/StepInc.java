/*
 * Workflow step that adds one to a numeric workflow variable. preprocess checks that the variable
 * exists and that its declared type is a Number. compile runs the same check and turns a failure
 * into one compile error. At run time it evaluates the expression name + 1 against the task's
 * context, assigns the result back to the variable, and leaves by output 0.
 */
package com.cisco.wfframework.steps.core;

import com.cisco.expression.ExpressionException;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

/**
 * Adds one to a number variable.
 */
public class StepInc extends CoreStep {
    private static final long serialVersionUID = 1L;

    private String varName = "";

    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
        informDescriptionListeners();
    }

    public String getDescription() {
        return "Increment " + varName;
    }

    /**
     * Built on each call from the current name; with varName set to count and count holding 4, it
     * evaluates to 5.
     */
    private TextExpression increment() {
        return new TextExpression(varName + " + 1");
    }

    public void preprocess() throws WFPreprocessException {
        // variableType has already thrown for an unknown name by the time this assignability check
        // runs.
        if (!Number.class.isAssignableFrom(variableType(varName))) {
            throw new WFPreprocessException(getDescription() + ": not a number variable");
        }
    }

    public void compile(CompilationReport report) {
        try {
            preprocess();
        } catch (WFPreprocessException e) {
            report.addCompileError(e.getMessage(), 1);
        }
    }

    public int execute(WFWorkflowTask task) throws WFExecutionException {
        WFExpressionContext ctx = new WFExpressionContext(task.getContext());
        try {
            TextExpression var = new TextExpression(varName);
            // Parsed in the task's context so the assignment lands in this task's own variable.
            var.parse(ctx, new com.cisco.expression.ModifiableExpressionValidator(new Class[] {Number.class}, 1));
            ((com.cisco.expression.Modifiable) var.getResult()).assign(increment().evaluate(ctx), ctx);
        } catch (ExpressionException e) {
            // Parse and evaluation errors become execution errors that name the step.
            throw new WFExecutionException(getDescription() + ": " + e.getMessage(), e);
        }
        return 0;
    }
}
