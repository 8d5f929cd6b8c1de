/*
 * Holds one field's name, type name and a short type code as a serializable value object, with a
 * constructor that sets all three and setters for changing each one later.
 */
package com.cisco.wf.subsystems.edbs;

import java.io.Serializable;

/**
 *   This class encapsulates the info of a field.
 */
public class FieldNameInfo implements Serializable {
    private static final long serialVersionUID = -4762117942809613012L;
    private String fieldName = null;
    private String typeName = null;
    /**
     * Stays 0 when the no-argument constructor is used and setDataType is never called.
     */
    private short dataType = 0;
    public FieldNameInfo() {
    }
    public FieldNameInfo(String name, String type, short sqlType) {
        fieldName = name;
        typeName = type;
        dataType = sqlType;
    }
    public String getFieldName() {
        return fieldName;
    }
    public String getTypeName() {
        return typeName;
    }
    public short getDataType() {
        return dataType;
    }
    public void setFieldName(String name) {
        fieldName = name;
    }
    public void setTypeName(String type) {
        typeName = type;
    }
    public void setDataType(short sqlType) {
        dataType = sqlType;
    }
}
