package com.cisco.wfframework.obj;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A source of real-time statistics a script can read (Get Reporting Statistic step): its
 * field names, and for each field the method giving its value for a row (a CSQ, a
 * resource ...) and the contact asking.
 */
public abstract class ReportingObject {

    /** The fields, in display order. */
    protected Vector fieldNames = new Vector();

    /** Field name to its method (row identifier, contact). */
    protected Hashtable fieldToMethodMapping = new Hashtable();

    /** Field names of old scripts to their current names. */
    protected Hashtable oldToNewFieldNames = new Hashtable();

    public Vector getFieldNames() {
        return fieldNames;
    }

    public Hashtable getFieldToMethodMapping() {
        return fieldToMethodMapping;
    }

    /** True when the fields are read for a row, named by a row identifier. */
    public boolean hasRowIdentifier() {
        return false;
    }

    /** The class name of the row identifier. */
    public String getRowIdentifierType() {
        return "java.lang.Object";
    }

    /** True when the field is read for the contact asking. */
    public boolean needsContact(String field) {
        return false;
    }

    /** The current name of a field renamed since old scripts, or null. */
    public String getNewFieldName(String field) {
        return (String) oldToNewFieldNames.get(field);
    }
}
