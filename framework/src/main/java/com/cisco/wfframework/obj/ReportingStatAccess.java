package com.cisco.wfframework.obj;

import com.cisco.contact.Contact;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads a field of a reporting object.
 */
public final class ReportingStatAccess {

    private ReportingStatAccess() {
    }

    /** The value of the field's method for the row and contact; null if it cannot be read. */
    public static Object getReportingStat(ReportingObject ro, Method field, Object rowId, Contact contact) {
        try {
            return field.invoke(ro, rowId, contact);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            return null;
        }
    }
}
