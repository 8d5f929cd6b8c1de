package com.cisco.wf.steps.ged125;

import com.cisco.expression.TextExpression;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 
* SetDataVariableMap encapsulates data fields of each data variable.
* It is an internal class when user allows data manipulation
* @see com.cisco.wf.steps.ged125.SetGED125DataStep
*/

public class SetDataVariableMap implements Serializable,
											SetGED125DataStepConst,
											GED125EncodingType {

	/// Serial Version ID
	static final long serialVersionUID = -7490727484184055629L;

	/** Source Expression of the data*/
	private TextExpression srcExpr;
	/** Type of data*/
	private int typeIndex = -1;
	/** Destination field index of the data*/
	private int destVarIndex = -1;
	/** Token Index of String Data*/
	private int indexOfToken = -1;
	
	/**
	 * writeObject writes this number before the fields. Raise it and add a case below whenever the
	 * field layout changes.
	 */
	private static final int CURRENT_VERSION = 3;

	/**
	* The Constructor for SetDataMap
	* @param srcExpr TextExpression that contains data to be manipulated
	* @param typeExpr name of the type of the data
	* @param destVar the destination field name of the data
	* @param tokenExpr the token index for String data
	*/

	public SetDataVariableMap (
		TextExpression	srcExpr,
		String	typeExpr,
		String	destVar,
		int	tokenExpr) {

		this.srcExpr = new TextExpression(srcExpr);
		// Type and destination are kept only as indexes. The name getters convert them back
		// through the same tables.
		this.typeIndex = GED125EncodingType.TYPE.getIndex(typeExpr);
		this.destVarIndex = SetGED125DataStepConst.FIELD.toTagID(destVar);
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
	* Get method for destination field
	* @return String the destination field
	*/
	public String getDestVariable() {
		return SetGED125DataStepConst.FIELD.toString(destVarIndex);
	}

	/**
	* Get method for destination field
	* @return int the destination field index
	*/
	public int getDestVarIndex() {
		return destVarIndex;
	}

	/**
	* Get method for token index for string data
	* @return int token index 
	*/

	public int getTokenIndex() {
		return indexOfToken;
	}

	/**
	* Deserialization method for reading from persistent storage
	*/

    private void readObject(ObjectInputStream in)
    	throws IOException, ClassNotFoundException {

		// The version int comes first, and the field read order must mirror
		// writeObjectCurrentVersion.
		int objectVersion = in.readInt();	

		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} 	
		else {
			readObjectIncompatibleVersion(objectVersion, in); 
		}
	}

	/**
	* Serialization method for writing to persistent storage
	*/

    private void writeObject(ObjectOutputStream out)
    	throws IOException {

		out.writeInt(getVersionID());
		writeObjectCurrentVersion(out);
    }

	/**
	* Deserialization of current version of the data
	* @param stream Object input stream
	*/
    private void readObjectCurrentVersion(ObjectInputStream stream)
    	throws IOException,ClassNotFoundException {

		// The order is source expression, type, destination, token, exactly as written.
		srcExpr = 
			(TextExpression)stream.readObject();
		typeIndex = stream.readInt();
		destVarIndex = stream.readInt();
		indexOfToken = stream.readInt();
    }

    private void readObjectVersionTwo(ObjectInputStream stream)
    	throws IOException,ClassNotFoundException {

    	// Versions 1 and 2 stored the source as a plain string and had no token index, so the
    	// token is set to -1.
    	String srcVar = (String)stream.readObject();
    	typeIndex = stream.readInt();
    	destVarIndex = stream.readInt();
    	indexOfToken = -1;
    	srcExpr = new TextExpression(srcVar);
    }

    private void readObjectVersionOne(ObjectInputStream stream)
    	throws IOException,ClassNotFoundException {

    	String srcVar = (String)stream.readObject();
    	typeIndex = stream.readInt();
    	destVarIndex = stream.readInt();
    	indexOfToken = -1;
    	srcExpr = new TextExpression(srcVar);
    }
	/**
	* Serialization of current version of the data
	* @param stream Object output stream
	*/
    private void writeObjectCurrentVersion(ObjectOutputStream stream)
    	throws IOException {
		stream.writeObject(srcExpr);
		stream.writeInt(typeIndex);
		stream.writeInt(destVarIndex);
		stream.writeInt(indexOfToken);
    }

	/**
	* Deserialization of an older version of the data
	* @param versionID the version to be used for deserializing
	* @param stream Object input stream
	*/
    private void readObjectIncompatibleVersion(int versionID,
    	ObjectInputStream stream)
    	throws IOException, ClassNotFoundException {

		// An unknown version reads no fields. Deserialization skips field initializers, so they
		// stay null and 0, not -1.
		switch (versionID) {
		    case 1:
				readObjectVersionOne(stream);
				break;
			case 2:
				readObjectVersionTwo(stream);
				break;
			default:
		}
    }

	/**
	* Get method for internal version format
	* @return int the version number
	*/
    private int getVersionID() {
    	return(CURRENT_VERSION);
    }
}
