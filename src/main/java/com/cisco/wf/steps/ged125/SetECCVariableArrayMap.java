package com.cisco.wf.steps.ged125;

import com.cisco.expression.TextExpression;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** 
* SetECCVariableArrayMap extends SetECCVariableMap and encapsulates the array index
* of each ECC variable.
* It is an internal class when user allows ECC manipulation
* @see com.cisco.wf.steps.ged125.SetGED125DataStep
*/

public class SetECCVariableArrayMap extends SetECCVariableMap {

	/// Serial Version ID
	final static long serialVersionUID = -7504717416066225557L;

	/** Index of Array element*/
	private int arrayIndex = -1;

	/**
	 * This version covers only arrayIndex. Serialization runs SetECCVariableMap's own readObject
	 * and writeObject first, with that class's own version number.
	 */
	private static final int CURRENT_VERSION = 2;
	
	/**
	* The Constructor for SetECCVariableArrayMap
	* @param srcExpr TextExpression that contains data to be manipulated
	* @param typeExpr name of the type of the data
	* @param destExpr the destination expression of the data
	* @param arrayIndex the index of the array element
	* @param tokenExpr the token index for String data
	*/

	SetECCVariableArrayMap (
			TextExpression srcExpr,
			String typeExpr,
			TextExpression destExpr,
			int arrayIndex,
			int tokenExpr) {

		super(srcExpr, typeExpr, destExpr, tokenExpr);
		this.arrayIndex = arrayIndex;
	}

	/**
	* Get method for array index
	* @return int the array index
	*/

	public int getArrayIndex() {
		return arrayIndex;
	}


    /**
     * By the time this runs, the superclass fields have already been restored, so only arrayIndex
     * is read here.
     */
    private void readObject(ObjectInputStream in)
    	throws IOException, ClassNotFoundException {

		int objectVersion = in.readInt();	

		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} 	
		else {
			readObjectIncompatibleVersion(objectVersion, in); 
		}
	}

    private void writeObject(ObjectOutputStream out)
    	throws IOException {

		out.writeInt(getVersionID());
		writeObjectCurrentVersion(out);
    }

    private void readObjectCurrentVersion(ObjectInputStream stream)
    	throws IOException,ClassNotFoundException {

		arrayIndex = stream.readInt();
    }

    private void readObjectVersionOne(ObjectInputStream stream)
    	throws IOException,ClassNotFoundException {

		// Version 1 has the same layout as the current version for this class.
		arrayIndex = stream.readInt();
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream)
    	throws IOException {
		stream.writeInt(arrayIndex);
    }

    private void readObjectIncompatibleVersion(int versionID,
    	ObjectInputStream stream)
    	throws IOException, ClassNotFoundException {

		// An unknown version reads nothing, and arrayIndex stays 0 rather than -1.
		switch (versionID) {
		    case 1:
				readObjectVersionOne(stream);
				break;
			default:
		}
    }

    private int getVersionID() {
    	return(CURRENT_VERSION);
    }
}
