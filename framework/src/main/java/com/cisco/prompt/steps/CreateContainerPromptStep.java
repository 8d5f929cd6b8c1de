/*
 * Builds one container prompt at run time from a list of expressions and assigns it to a variable
 * given by name. preprocess checks each expression against the container's context definition
 * before any run. execute evaluates the expressions in order, wraps the results according to
 * containerType, and stores the wrapper through the variable's modifiable result. The three
 * setters hold the configuration that both phases read.
 */
package com.cisco.prompt.steps;

import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.EscalatingPrompt;
import com.cisco.prompt.Playable;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.jbstep.WFJBStep;

/**
 * Makes a container prompt of the prompts its expressions give and stores it in a variable:
 * container type 0 plays them one after the other, 1 escalates (one per play, the first first).
 */
public class CreateContainerPromptStep extends WFJBStep {
    private static final long serialVersionUID = 1L;

    public static final int CONCATENATED = 0;
    public static final int ESCALATING = 1;

    private TextExpression[] promptExpressions = new TextExpression[0];
    private String outputVarName = "";
    /**
     * Any value other than ESCALATING yields a concatenated prompt, both in execute and in the
     * description.
     */
    private int containerType = CONCATENATED;

    public void setPromptExpressions(TextExpression[] promptExpressions) {
        this.promptExpressions = promptExpressions;
    }

    public void setOutputVarName(String outputVarName) {
        this.outputVarName = outputVarName;
    }

    public void setContainerType(int containerType) {
        this.containerType = containerType;
    }

    public String getDescription() {
        return "Create " + (containerType == ESCALATING ? "escalating" : "concatenated") + " prompt " + outputVarName;
    }

    public void preprocess() throws WFPreprocessException {
        // A step not placed in a container is checked against a null context definition.
        ExpressionContext ctx = new WFExpressionContext(getContainer() == null ? null : getContainer().getContextDefinition());
        try {
            for (TextExpression e : promptExpressions) {
                e.preprocess(ctx, new ExpressionValidator(Playable.class, false, false));
            }
        } catch (ExpressionException e) {
            // The step's description prefixes the message, so the error names the step that
            // failed.
            throw new WFPreprocessException(getDescription() + ": " + e.getMessage(), e);
        }
    }

    public int execute(WFWorkflowTask task) throws WFExecutionException {
        WFExpressionContext ctx = new WFExpressionContext(task.getContext());
        Playable[] prompts = new Playable[promptExpressions.length];
        for (int i = 0; i < prompts.length; i++) {
            // The cast relies on the Playable check made in preprocess; each result keeps its
            // expression's index, so play order follows the array.
            prompts[i] = (Playable) promptExpressions[i].evaluate(ctx);
        }
        TextExpression var = new TextExpression(outputVarName);
        // The output name is parsed as an expression that must be assignable, and its result
        // receives the new container.
        var.parse(ctx, new ModifiableExpressionValidator());
        ((Modifiable) var.getResult()).assign(
            containerType == ESCALATING ? new EscalatingPrompt(prompts) : new ConcatenatedPrompt(prompts), ctx);
        return 0;
    }
}
