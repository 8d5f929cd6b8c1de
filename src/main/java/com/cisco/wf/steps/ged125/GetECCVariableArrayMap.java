/*
 * Adds an array index to the source-to-destination variable mapping. Serialization writes a
 * version int and then the array index. The superclass's own readObject and writeObject handle the
 * inherited fields, because Java serialization runs each class's private hooks in turn, superclass
 * first. Only version 1 is understood.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.expression.TextExpression;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GetECCVariableArrayMap extends GetECCVariableMap
{
    /**
     * Set by the constructor; -1 is only the default before construction, and a deserialized
     * object takes its value from the stream.
     */
    private int arrayIndex = -1;
    
    /**
     * Package-private, so only code in this package creates instances; every value except the
     * array index is passed to the superclass.
     */
    GetECCVariableArrayMap(TextExpression srcExpr, 
                           String         type,
                           String         dest,
                           int            arrayIndex,
                           int            tokenIndex)
    {
        super(srcExpr, type, dest, tokenIndex);
        
        this.arrayIndex = arrayIndex;
    }
    
    public int getArrayIndex()
    {
        return arrayIndex;
    }
    
    // --------------- Serialization methods ----------------
    
    private static final int CURRENT_VERSION = 1;

    /**
     * Runs after the superclass's readObject has restored the inherited fields; this class's part
     * of the stream holds its version int followed by arrayIndex.
     */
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

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // The version goes first so readObject can choose the matching reader.
        out.writeInt(getVersionID());
        
        writeObjectCurrentVersion(out);
    }
    
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        arrayIndex = stream.readInt();
    }
    
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
    {
        stream.writeInt(arrayIndex);
    }
    
    private void readObjectIncompatibleVersion(int        versionID, 
                                               ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        switch (versionID) {
        case 1:
            readObjectCurrentVersion(stream);
            break;
        // Unknown versions read nothing, so arrayIndex keeps the int default 0 rather than -1,
        // because field initializers do not run during deserialization.
        default:
            break;
        }
    }
    
    private int getVersionID()
    {
        return CURRENT_VERSION;
    }
}
