/*
 * Keeps dialog parameters in a map from name to boxed value, in insertion order, where a name
 * mapped to null is present but empty. Setters box the primitive and replace any earlier value.
 * Getters go through typed(), which rejects a value of another class; the primitive getters also
 * go through value(), which rejects an absent or empty one. Nothing converts between types, so a
 * value set with setIntParam and read with getFloatParam throws.
 */
package com.cisco.dialogservices;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named, typed parameters of a dialog service (timeouts, thresholds, modes). A parameter may be
 * present with no value ("empty"). Reading one as another type than it holds throws
 * IncorrectParameterTypeException.
 */
public class DialogParameters implements Serializable {

    /**
     * Replacing a value keeps the name's first position, so toString and getKeyIterator list names
     * in the order they were first set.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public boolean containsParam(String name) {
        return params.containsKey(name);
    }

    /** @return true when the parameter is absent or empty */
    public boolean isNullParam(String name) {
        // Also true for a name never set; use containsParam to tell an empty parameter from an
        // absent one.
        return params.get(name) == null;
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    public Iterator getKeyIterator() {
        // The iterator runs over the live key set, so its remove() deletes the parameter.
        return params.keySet().iterator();
    }

    public Object getParam(String name) {
        return params.get(name);
    }

    /** Adds the parameters of other that this one does not have. */
    public void mergeParams(DialogParameters other) {
        // Names already here win even when they are empty here; an empty entry of other is copied
        // as present and empty.
        for (Map.Entry<String, Object> e : other.params.entrySet())
            if (!params.containsKey(e.getKey())) params.put(e.getKey(), e.getValue());
    }

    public String getStringParam(String name) throws IncorrectParameterTypeException {
        return (String) typed(name, String.class);
    }

    /** @return false when the parameter is absent or empty */
    public boolean getBooleanParam(String name) throws IncorrectParameterTypeException {
        Boolean b = (Boolean) typed(name, Boolean.class);
        return b != null && b.booleanValue();
    }

    public int getIntParam(String name) throws IncorrectParameterTypeException {
        // Absent or empty throws rather than giving 0, unlike getBooleanParam, which gives false.
        return ((Integer) value(name, Integer.class)).intValue();
    }

    public float getFloatParam(String name) throws IncorrectParameterTypeException {
        return ((Float) value(name, Float.class)).floatValue();
    }

    public char getCharParam(String name) throws IncorrectParameterTypeException {
        return ((Character) value(name, Character.class)).charValue();
    }

    public void setStringParam(String name, String value) {
        params.put(name, value);
    }

    public void setBooleanParam(String name, boolean value) {
        params.put(name, Boolean.valueOf(value));
    }

    public void setIntParam(String name, int value) {
        params.put(name, Integer.valueOf(value));
    }

    public void setFloatParam(String name, float value) {
        params.put(name, Float.valueOf(value));
    }

    public void setCharParam(String name, char value) {
        params.put(name, Character.valueOf(value));
    }

    /** Sets the parameter present with no value. */
    public void setEmptyParam(String name) {
        params.put(name, null);
    }

    private Object typed(String name, Class<?> type) throws IncorrectParameterTypeException {
        Object v = params.get(name);
        // A null value passes here, so getStringParam returns null for an absent or empty
        // parameter.
        if (v != null && !type.isInstance(v))
            throw new IncorrectParameterTypeException(name + " holds a " + v.getClass().getSimpleName() + ", not a " + type.getSimpleName());
        return v;
    }

    private Object value(String name, Class<?> type) throws IncorrectParameterTypeException {
        Object v = typed(name, type);
        if (v == null) throw new IncorrectParameterTypeException(name + " has no " + type.getSimpleName() + " value");
        return v;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) b.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        return b.toString();
    }
}
