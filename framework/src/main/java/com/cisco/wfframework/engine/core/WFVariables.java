/*
 * Declares a workflow's variables as an ordered list of entries holding name, type name and
 * initial value. Name lookups scan the list; index accessors read the entry directly. Types are
 * kept as names and loaded on each getType call, so a type that cannot load shows as null.
 * preprocess turns that null into an exception, and compile turns it into a report error.
 */
package com.cisco.wfframework.engine.core;

import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfframework.obj.WFNameValuePair;
import com.cisco.wfframework.obj.WFWorkflowContextDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The variables of a workflow, in the order they were declared.
 */
public class WFVariables extends WFWorkflowContextDefinition {
    private static final long serialVersionUID = 1L;

    /**
     * The list order is the declaration order and gives each variable its index; add and addAll
     * keep names unique.
     */
    private final List<WFNameValuePair> variables = new ArrayList<WFNameValuePair>();

    /** Declares a variable; its initial value must be of its type (or null). */
    public void add(String name, Class type, Object value) {
        if (indexOf(name) >= 0) {
            throw new IllegalArgumentException("variable " + name + " is already declared");
        }
        // A null initial value is accepted; add("n", Integer.class, "5") throws and declares
        // nothing.
        if (value != null && !type.isInstance(value)) {
            throw new IllegalArgumentException("initial value of " + name + " is not a " + type.getName());
        }
        variables.add(new WFNameValuePair(name, type.getName(), value));
    }

    /** Adds the variables of another definition not declared here yet. */
    public void addAll(WFContextDefinition def) {
        // A variable already declared here keeps its own type and value. If the other definition
        // repeats a name, its first entry wins, since it is added before the second is checked. A
        // null definition adds nothing.
        for (int i = 0; def != null && i < def.getSize(); i++) {
            if (indexOf(def.getName(i)) < 0) {
                // The type name is copied as given, with no check that it loads or that the value
                // matches it; preprocess and compile catch unloadable types later.
                variables.add(new WFNameValuePair(def.getName(i), def.getTypeName(i), def.getValue(i)));
            }
        }
    }

    public int getSize() {
        return variables.size();
    }

    public Enumeration getNames() {
        List<String> names = new ArrayList<String>();
        for (WFNameValuePair p : variables) {
            names.add(p.getName());
        }
        return Collections.enumeration(names);
    }

    public int indexOf(String name) {
        for (int i = 0; i < variables.size(); i++) {
            // A null name never matches, so indexOf(null) returns -1.
            if (variables.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(String name) {
        return indexOf(name) >= 0;
    }

    public String getName(int index) {
        return variables.get(index).getName();
    }

    public Class getType(String name) {
        int i = indexOf(name);
        return i < 0 ? null : getType(i);
    }

    public Class getType(int index) {
        try {
            // Loads without initializing through the thread's context class loader; a missing
            // class yields null rather than an exception.
            return Class.forName(getTypeName(index), false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public String getTypeName(String name) {
        int i = indexOf(name);
        return i < 0 ? null : getTypeName(i);
    }

    public String getTypeName(int index) {
        return variables.get(index).getTypeName();
    }

    public Object getValue(String name) {
        int i = indexOf(name);
        return i < 0 ? null : getValue(i);
    }

    public Object getValue(int index) {
        return variables.get(index).getValue();
    }

    /** Every variable's type must be loadable. */
    public void preprocess() throws WFPreprocessException {
        // Stops at the first variable whose type cannot be loaded.
        for (int i = 0; i < getSize(); i++) {
            if (getType(i) == null) {
                throw new WFPreprocessException("unknown type " + getTypeName(i) + " of variable " + getName(i));
            }
        }
    }

    public void compile(CompilationReport report) {
        for (int i = 0; i < getSize(); i++) {
            // Unlike preprocess, goes on past a failure, so every unloadable variable is reported.
            if (getType(i) == null) {
                report.addCompileError("Variable " + getName(i) + ": unknown type " + getTypeName(i), 1);
            }
        }
    }
}
