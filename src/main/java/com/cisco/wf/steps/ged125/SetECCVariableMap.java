package com.cisco.wf.steps.ged125;

import com.cisco.expression.TextExpression;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 
* SetECCVariableMap encapsulates data fields of each ECC variable.
* It is an internal class when user allows ECC manipulation
* @see com.cisco.wf.steps.ged125.SetGED125DataStep
*/

public class SetECCVariableMap implements Serializable,
				GED125EncodingType {

	/// Serial Version ID
	static final long serialVersionUID = -620595792980803335L;

	/** Source Expression of the ECC*/
	private TextExpression srcExpr;
	/** Type of ECC*/
	private int typeIndex = -1;
	/** Destination Expression of the ECC*/
	private TextExpression destExpr;
	/** Token Index of String ECC*/
	private int indexOfToken = -1;
	
	/**
	 * writeObject writes this number before the fields. Raise it and add a case below whenever the
	 * layout changes.
	 */
	private static final int CURRENT_VERSION = 2;

	/**
	* The Constructor for SetECCVariableMap
	* @param srcExpr TextExpression that contains ECC to be manipulated
	* @param typeExpr name of the type of the ECC
	* @param destVar the destination expression of the ECC
	* @param tokenExpr the token index for String data
	*/

	public SetECCVariableMap (
		TextExpression	srcExpr,
		String	typeExpr,
		TextExpression	destVar,
		int	tokenExpr) {

		this.srcExpr = new TextExpression(srcExpr);
		this.typeIndex = GED125EncodingType.TYPE.getIndex(typeExpr);
		this.destExpr = new TextExpression(destVar);
		this.indexOfToken = tokenExpr;
	}

	/**
	* Get method for source expression
	* @return TextExpression the source expression 
	*/

	public TextExpression getSourceExpr() {
		return srcExpr;
	}

	/**
	* Get method for type of data
	* @return String the type name of data
	*/

	public String getTypeName() {
		return GED125EncodingType.TYPE.toString(typeIndex);
	}

	/**
	* Get method for type of index data
	* @return int the type of data
	*/

	public int getTypeIndex() {
		return typeIndex;
	}

	/**
	* Get method for destination expression
	* @return TextExpression the destination expression 
	*/

	public TextExpression getDestExpr() {
		return destExpr;
	}

	/**
	* Get method for token index for string data
	* @return int token index 
	*/

	public int getTokenIndex() {
		return indexOfToken;
	}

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

		// The order is source, type, destination, token, matching writeObjectCurrentVersion.
		srcExpr = 
			((TextExpression)stream.readObject());
		typeIndex = (stream.readInt());

		destExpr = 
			((TextExpression)stream.readObject());
		indexOfToken = stream.readInt();
    }

    private void readObjectVersionOne(ObjectInputStream stream)
    	throws IOException,ClassNotFoundException {

		srcExpr = 
			((TextExpression)stream.readObject());
		typeIndex = (stream.readInt());

		// Version 1 stored the destination as a String name in the third slot. It is wrapped in a
		// TextExpression so getDestExpr still works on old data.
		String destVar = (String)stream.readObject();
		indexOfToken = stream.readInt();
		destExpr = new TextExpression(destVar);
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream)
    	throws IOException {

		stream.writeObject(srcExpr);
		stream.writeInt(typeIndex);
		stream.writeObject(destExpr);
		stream.writeInt(indexOfToken);
    }

    private void readObjectIncompatibleVersion(int versionID,
    	ObjectInputStream stream)
    	throws IOException, ClassNotFoundException {

		// An unknown version reads nothing, leaving both expressions null and both indexes 0.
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
