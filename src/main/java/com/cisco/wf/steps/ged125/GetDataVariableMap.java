package com.cisco.wf.steps.ged125;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The old form of one field row of GetGED125DataStep: the source field (its index), the
 * destination variable and the token index (-1: the whole value). Read only when an old step
 * is loaded and converted to expressions.
 */
public class GetDataVariableMap implements Serializable, GetGED125DataStepConst
{
    private static final int CURRENT_VERSION = 1;

    private int    srcVarIndex = -1;
    private String destVar;
    private int    indexOfToken = -1;

    public GetDataVariableMap(String srcVar, String dest, int tokenIndex)
    {
        this.srcVarIndex = FIELD.toTagID(srcVar);
        this.destVar = dest;
        this.indexOfToken = tokenIndex;
    }

    public int getSrcVarIndex()
    {
        return srcVarIndex;
    }

    public String getDestVariable()
    {
        return destVar;
    }

    public int getTokenIndex()
    {
        return indexOfToken;
    }

    /** Version int, source field index, destination, token index; an unknown version reads nothing. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        if (in.readInt() == CURRENT_VERSION) {
            srcVarIndex = in.readInt();
            destVar = (String) in.readObject();
            indexOfToken = in.readInt();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(CURRENT_VERSION);
        out.writeInt(srcVarIndex);
        out.writeObject(destVar);
        out.writeInt(indexOfToken);
    }
}
