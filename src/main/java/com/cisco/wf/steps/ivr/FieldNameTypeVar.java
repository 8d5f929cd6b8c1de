/*
 * Holds one mapping of a field name, a type name, a java.sql.Types code and a variable name, and
 * serializes it in its own versioned format. Two switches turn a java.sql.Types code into a
 * default value and into a Java class name; their case groups match, and for each handled code
 * other than the two binary codes the default is an instance of the named class. writeObject puts
 * a version number before the four fields, and readObject checks it before reading them back in
 * the same order.
 */
package com.cisco.wf.steps.ivr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Entry holding a field name, its type and the variable it maps to.
 */
public class FieldNameTypeVar implements Serializable {
    /**
     * Package-private fields set together by the constructor or setFieldNameTypeVar; typeName is
     * stored as given and is not derived from type here.
     */
    String field;
    String typeName;
    short type;
    String variable;

    /**
     * Returned by typeToTypeName for any code it does not map.
     */
    static final String UNSUPPORTED_TYPE = "unsupported type";

    // Returns the default value for a java.sql.Types code.
    // Binary types and unsupported types give null.
    public static Object getDefaultNullValue( short type ) {
        // The zero returns are autoboxed by their literal: 0L gives a Long, 0 an Integer, 0.0 a
        // Double; for example INTEGER yields Integer 0 and BIGINT Long 0.
        switch (type) {
        case java.sql.Types.NVARCHAR:
        case java.sql.Types.ROWID:
        case java.sql.Types.CHAR:
        case java.sql.Types.VARCHAR:
        case java.sql.Types.LONGVARCHAR:
        case java.sql.Types.OTHER:
            // A new empty String object on each call rather than the shared literal.
            return new String("");

        case java.sql.Types.BIT:
            return Boolean.FALSE;

        case java.sql.Types.BIGINT:
            return 0L;

        case java.sql.Types.TIME:
            // Time and Date defaults are 0 milliseconds from the epoch.
            return new Time( 0L );

        case java.sql.Types.DATE:
            return new Date( 0L );

        case java.sql.Types.SMALLINT:
        case java.sql.Types.TINYINT:
        case java.sql.Types.INTEGER:
            return 0;

        case java.sql.Types.FLOAT:
        case java.sql.Types.DOUBLE:
            return 0.0;

        case java.sql.Types.DECIMAL:
        case java.sql.Types.NUMERIC:
            return new BigDecimal( 0.0 );

        case java.sql.Types.REAL:
            return new Float( 0.0 );

        case java.sql.Types.BINARY:
        case 11:
        case java.sql.Types.TIMESTAMP:
            return new Timestamp( 0L );

        case java.sql.Types.LONGVARBINARY:
        case java.sql.Types.VARBINARY:
            return null;
        }
        return null;
    }

    /**
     * Constructor
     */
    FieldNameTypeVar() {
    }

    /**
     * Stores the arguments as given, with no check that typeName agrees with typeToTypeName(type).
     */
    FieldNameTypeVar( String fieldName, String typeName, short type, String variable ) {
        this.field = fieldName;
        this.typeName = typeName;
        this.type = type;
        this.variable = variable;
    }

    /**
     * setFieldNameTypeVar
     *
     * @param fieldName String
     * @param typeName String
     * @param type short
     * @param variable String
     */
    public void setFieldNameTypeVar( String fieldName, String typeName, short type, String variable ) {
        this.field = fieldName;
        this.typeName = typeName;
        this.type = type;
        this.variable = variable;
    }

    /**
     * getField
     *
     * @return String
     */
    public String getField() {
        return field;
    }

    public String getTypeName() {
        return typeName;
    }

    public short getType() {
        return type;
    }

    public String getVariable() {
        return variable;
    }

    // Maps a java.sql.Types code to a Java class name and
    // returns unsupported type if there is no match for the input type

    public String typeToTypeName( short type ) {
        // Keep in step with getDefaultNullValue: each case group here names the class of the
        // default returned there, e.g. BIGINT gives "java.lang.Long" and 0L.
        switch (type) {
        case java.sql.Types.NVARCHAR:
        case java.sql.Types.ROWID:
        case java.sql.Types.CHAR:
        case java.sql.Types.VARCHAR:
        case java.sql.Types.LONGVARCHAR:
        case java.sql.Types.OTHER:
            return "java.lang.String";

        case java.sql.Types.BIT:
            return "java.lang.Boolean";

        case java.sql.Types.BIGINT:
            return "java.lang.Long";

        case java.sql.Types.TIME:
            return "java.sql.Time";

        case java.sql.Types.DATE:
            return "java.sql.Date";

        case java.sql.Types.SMALLINT:
        case java.sql.Types.TINYINT:
        case java.sql.Types.INTEGER:
            return "java.lang.Integer";

        case java.sql.Types.FLOAT:
        case java.sql.Types.DOUBLE:
            return "java.lang.Double";

        case java.sql.Types.DECIMAL:
        case java.sql.Types.NUMERIC:
            return "java.math.BigDecimal";

        case java.sql.Types.REAL:
            return "java.lang.Float";

        case java.sql.Types.BINARY:
        case 11:
        case java.sql.Types.TIMESTAMP:
            return "java.sql.Timestamp";

        case java.sql.Types.LONGVARBINARY:
        case java.sql.Types.VARBINARY:
            // The binary codes get a class name here even though getDefaultNullValue returns null
            // for them.
            return "com.cisco.doc.Document";
        }
        return UNSUPPORTED_TYPE;
    }

    /**
     * Fixed, so the class's serialization identity stays the same when its members change.
     */
    static final long serialVersionUID = 618164130652692384L;

    /**
     * Written before the fields by writeObject and compared by readObject.
     */
    private static final int CURRENT_VERSION = 1;

    //-----------------------------------------------------------------------------
    // interface Serializable

    private void readObject( ObjectInputStream in )
            throws IOException, ClassNotFoundException {

        // The version int comes first in the stream; a mismatch goes to
        // readObjectIncompatibleVersion, whose only case is the current version, so any other
        // value reads nothing more and leaves every field at its Java default.
        int objectVersion = in.readInt();
        if ( objectVersion == getVersionID() ) {
            readObjectCurrentVersion( in );
        }
        else {
            readObjectIncompatibleVersion( objectVersion, in );
        }

    } // readObject method

    private void writeObject( ObjectOutputStream out )
            throws IOException {

        // Only the version and these four values are written, and default field serialization is
        // not invoked, so a new field needs an explicit write in writeObjectCurrentVersion and a
        // read in readObjectCurrentVersion.
        out.writeInt( getVersionID() );
        writeObjectCurrentVersion( out );

    } // writeObject method

    private void readObjectCurrentVersion( ObjectInputStream stream )
            throws IOException, ClassNotFoundException {

        // Read order must mirror writeObjectCurrentVersion: field, typeName, the short type, then
        // variable.
        this.field = (String) stream.readObject();
        this.typeName = (String) stream.readObject();
        this.type = stream.readShort();
        this.variable = (String) stream.readObject();

    } // readObjectCurrentVersion method

    private void writeObjectCurrentVersion( ObjectOutputStream stream )
            throws IOException {

                stream.writeObject( this.field );
                stream.writeObject( this.typeName );
                stream.writeShort( this.type );
                stream.writeObject( this.variable );

    } // writeObjectCurrentVersion method

    private void readObjectIncompatibleVersion( int versionID, ObjectInputStream stream )
            throws IOException, ClassNotFoundException {

        switch( versionID ) {
            case CURRENT_VERSION:
                readObjectCurrentVersion( stream );
                break;
            default:
                break;
        }

    } // readObjectIncompatibleVersion method

    private int getVersionID() {
        return CURRENT_VERSION;
    } // getVersionID method

} // class
