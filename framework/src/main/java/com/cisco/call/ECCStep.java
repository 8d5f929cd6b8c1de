package com.cisco.call;

import com.cisco.expression.TextExpression;

/**
 * A step that reads or writes expanded call variables, by the names its expressions give.
 */
public interface ECCStep {
    TextExpression[] getECCExpr();
}
