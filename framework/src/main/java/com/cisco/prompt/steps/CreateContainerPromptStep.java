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
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.jbstep.WFJBStep;

/**
 * Makes one prompt of the prompts its expressions give, concatenated (container type 0) or
 * escalating (type 1), and stores it in the output variable.
 */
public class CreateContainerPromptStep extends WFJBStep {
    private static final long serialVersionUID = 1L;

    public static final int CONCATENATED = 0;
    public static final int ESCALATING = 1;

    private TextExpression[] promptExpressions = new TextExpression[0];
    private String outputVarName = "";
    private int containerType = CONCATENATED;

    public void setPromptExpressions(TextExpression[] promptExpressions) {
        this.promptExpressions = promptExpressions;
    }

    public void setOutputVarName(String outputVarName) {
        this.outputVarName = outputVarName;
        informDescriptionListeners();
    }

    public void setContainerType(int containerType) {
        this.containerType = containerType;
    }

    public String getDescription() {
        return "Create " + (containerType == ESCALATING ? "Escalating" : "Concatenated") + " Prompt (" + outputVarName + ")";
    }

    private void parse(ExpressionContext ctx, boolean preprocess) throws ExpressionException {
        ExpressionValidator playable = new ExpressionValidator(Playable.class, false, false);
        for (TextExpression e : promptExpressions) {
            if (preprocess) e.preprocess(ctx, playable); else e.parse(ctx, playable);
        }
        new TextExpression(outputVarName).parse(ctx, new ModifiableExpressionValidator());
    }

    public void compile(CompilationReport report) {
        try {
            parse(new WFExpressionContext(getContainer().getContextDefinition()), false);
        } catch (ExpressionException e) {
            report.addCompileError(getDescription() + ": " + e.getMessage(), e, 1);
        }
    }

    public void preprocess() throws WFPreprocessException {
        try {
            parse(new WFExpressionContext(getContainer().getContextDefinition()), true);
        } catch (ExpressionException e) {
            throw new WFPreprocessException(getDescription() + ": " + e.getMessage(), e);
        }
    }

    public int execute(WFWorkflowTask task) throws WFExecutionException {
        WFExpressionContext ctx = new WFExpressionContext(task.getContext());
        Playable[] prompts = new Playable[promptExpressions.length];
        for (int i = 0; i < prompts.length; i++) {
            prompts[i] = (Playable) promptExpressions[i].evaluate(ctx);
        }
        Playable prompt = containerType == ESCALATING ? new EscalatingPrompt(prompts) : new ConcatenatedPrompt(prompts);
        TextExpression var = new TextExpression(outputVarName);
        var.parse(ctx, new ModifiableExpressionValidator());
        ((Modifiable) var.getResult()).assign(prompt, ctx);
        return 0;
    }
}
