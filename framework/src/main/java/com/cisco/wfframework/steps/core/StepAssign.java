/*
 * Workflow step that writes the value of an expression into the named workflow variable. At
 * preprocess and at compile, the value expression is checked against the variable's declared type,
 * which is looked up through the workflow's context definition. Compile also checks that the name
 * parses as an assignable target. At run time the name is parsed again against the task's own
 * context, the evaluated value is assigned to it, and the step leaves by output 0.
 */
package com.cisco.wfframework.steps.core;

import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

/**
 * Sets a variable to the value of an expression.
 */
public class StepAssign extends CoreStep {
    private static final long serialVersionUID = 1L;

    private String name = "";
    private TextExpression value = new TextExpression("");

    /**
     * Sets both fields together and then notifies the description listeners, because
     * getDescription is built from them.
     */
    public void setNameValue(String name, TextExpression value) {
        this.name = name;
        this.value = value;
        informDescriptionListeners();
    }

    public String getName() {
        return name;
    }

    public TextExpression getValue() {
        return value;
    }

    public String getDescription() {
        return "Set " + name + " = " + value;
    }

    /**
     * Wraps the variable name as an expression so that parsing can resolve it to a Modifiable
     * target.
     */
    private TextExpression target() {
        return new TextExpression(name);
    }

    /**
     * variableType throws WFPreprocessException for an unknown name, and that exception passes
     * straight out. Expression errors are rewrapped with the step description.
     */
    public void preprocess() throws WFPreprocessException {
        try {
            value.preprocess(definitionContext(), new ExpressionValidator(variableType(name), false, false));
        } catch (ExpressionException e) {
            throw new WFPreprocessException(getDescription() + ": " + e.getMessage(), e);
        }
    }

    public void compile(CompilationReport report) {
        try {
            target().parse(definitionContext(), new ModifiableExpressionValidator());
            value.parse(definitionContext(), new ExpressionValidator(variableType(name), false, false));
        } catch (ExpressionException | WFPreprocessException e) {
            report.addCompileError(getTypeName() + ": invalid " + getDescription(), e, 1);
        }
    }

    public int execute(WFWorkflowTask task) throws WFExecutionException {
        WFExpressionContext ctx = new WFExpressionContext(task.getContext());
        TextExpression var = target();
        // Parsed against the task's context rather than the definition, so the assignment lands in
        // this task's variables.
        var.parse(ctx, new ModifiableExpressionValidator());
        ((Modifiable) var.getResult()).assign(value.evaluate(ctx), ctx);
        return 0;
    }
}
