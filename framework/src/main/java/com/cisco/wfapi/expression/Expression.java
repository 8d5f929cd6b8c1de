package com.cisco.wfapi.expression;

import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFPreprocessException;

/**
 * The older step API for an expression: a formula validated for a result type against a
 * context definition, then evaluated against a task's context. It works through
 * {@link TextExpression}.
 */
public class Expression {

    private String formula;
    private Class type;
    private boolean allowEmpty;
    private TextExpression expr;

    /** Keeps the formula and checks that it yields the type. */
    public void validate(WFContextDefinition context, String formula, Class type, boolean allowEmpty)
        throws WFExpressionException {
        this.formula = formula;
        this.type = type;
        this.allowEmpty = allowEmpty;
        typeCheck(context);
    }

    /** Parses the formula and checks its type against the variables. */
    public void typeCheck(WFContextDefinition context) throws WFExpressionException {
        try {
            expr = new TextExpression(formula);
            expr.parse(new WFExpressionContext(context), new ExpressionValidator(type, false, allowEmpty));
        } catch (ExpressionException e) {
            throw new WFExpressionException(e.getMessage(), e);
        }
    }

    /** Makes the validated formula ready to evaluate. */
    public void preprocess(WFContextDefinition context) throws WFExpressionException, WFPreprocessException {
        if (formula == null) {
            throw new WFPreprocessException("expression not validated");
        }
        typeCheck(context);
    }

    public Object evaluate(WFContext context) throws WFExpressionException {
        try {
            return expr.evaluate(new WFExpressionContext(context));
        } catch (ExpressionException e) {
            throw new WFExpressionException(e.getMessage(), e);
        }
    }

    public String getFormula() {
        return formula;
    }
}
