package com.cisco.wf.steps.ged125;

import java.io.Serializable;

/**
 * One expanded call variable mapping of a version 2 to 4 Get/Set GED-125 Data step: the source
 * and destination variable names, the encoding type and the token index (-1 for none). Read back
 * from old scripts only, then converted.
 */
class VariableMap implements Serializable
{
    static final long serialVersionUID = 1L;

    private String sourceVariable;
    private String typeName;
    private String destVariable;
    private int tokenIndex = -1;

    public String getSourceVariable() { return sourceVariable; }

    public String getTypeName() { return typeName; }

    public String getDestVariable() { return destVariable; }

    public int getTokenIndex() { return tokenIndex; }
}
