/*
 * Records one mapping from a source TextExpression to a destination variable name, together with
 * an encoding type and a token index. The constructor turns the type name into an index through
 * GED125EncodingType.TYPE.getIndex, and getTypeName turns it back. An unrecognized name is
 * therefore stored as -1 and read back as "Unknown Encode Type: -1". Serialization writes a
 * version int and then the four fields in a fixed order, which readObjectCurrentVersion must
 * match.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.expression.TextExpression;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GetECCVariableMap implements Serializable, GED125EncodingType
{
    private TextExpression srcVarExpr;
    private int            typeIndex = -1;
    private String         destVar;
    private int            indexOfToken = -1;
    
    public GetECCVariableMap(TextExpression srcExpr, 
                             String         type,
                             String         dest,
                             int            tokenIndex)
    {
        // Wraps the argument in a new TextExpression instead of keeping the caller's reference.
        this.srcVarExpr = new TextExpression(srcExpr);
        // A null type throws NullPointerException inside getIndex; a lower-case name such as
        // "string" gives -1.
        this.typeIndex = GED125EncodingType.TYPE.getIndex(type);
        this.destVar = dest;
        this.indexOfToken = tokenIndex;
    }
    
    /**
     * Returns the held object itself, not a copy, so changes made through it affect this mapping.
     */
    public TextExpression getSourceExpr()
    {
        return srcVarExpr;
    }
    
    public String getTypeName()
    {
        return GED125EncodingType.TYPE.toString(typeIndex);
    }
    
    public int getTypeIndex()
    {
        return typeIndex;
    }
    
    public String getDestVariable()
    {
        return destVar;
    }
    
    public int getTokenIndex()
    {
        return indexOfToken;
    }
    
    // --------------- Serialization methods ----------------

    private static final int CURRENT_VERSION = 1;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        int objectVersion = in.readInt();
        if(objectVersion == getVersionID()) {
            
            // Same Version IDs, use basic serialization mechanism
            readObjectCurrentVersion(in);
        } else {
            
            // Version IDs do not match, use alternate serialization mechanism
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * The version goes first so readObject can choose the matching reader.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(getVersionID());
        
        writeObjectCurrentVersion(out);
    }
    
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        // Reads must follow the write order exactly: expression, type index, destination, token
        // index.
        srcVarExpr = (TextExpression) stream.readObject();
        typeIndex = stream.readInt();
        destVar = (String) stream.readObject();
        indexOfToken = stream.readInt();
    }
    
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
    {
        stream.writeObject(srcVarExpr);
        stream.writeInt(typeIndex);
        stream.writeObject(destVar);
        stream.writeInt(indexOfToken);
    }
    
    private void readObjectIncompatibleVersion(int        versionID, 
                                               ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        switch (versionID) {
        case 1:
            readObjectCurrentVersion(stream);
            break;
        // Unknown versions read nothing, leaving the fields at Java defaults: null references and
        // 0 ints, not -1, because field initializers do not run during deserialization.
        default:
            break;
        }
    }
    
    private int getVersionID()
    {
        return CURRENT_VERSION;
    }
}
