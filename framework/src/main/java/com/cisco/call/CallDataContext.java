package com.cisco.call;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The call data of one call: 16 indexed fields (2 calling number, 3 caller-entered digits,
 * 4-13 call variables 1-10, 14 account number), the expanded call variables by name and the
 * agents' wrap-up data. Every set is told to the listeners added with addCallDataListener.
 */
public class CallDataContext {
    public static final Integer CALLER_ENTERED_DIGITS_INTEGER = 3;
    public static final Integer CALLVAR1_INTEGER = 4;
    public static final Integer CALLVAR2_INTEGER = 5;
    public static final Integer CALLVAR3_INTEGER = 6;
    public static final Integer CALLVAR4_INTEGER = 7;
    public static final Integer CALLVAR5_INTEGER = 8;
    public static final Integer CALLVAR6_INTEGER = 9;
    public static final Integer CALLVAR7_INTEGER = 10;
    public static final Integer CALLVAR8_INTEGER = 11;
    public static final Integer CALLVAR9_INTEGER = 12;
    public static final Integer CALLVAR10_INTEGER = 13;
    public static final Integer ACCOUNT_NUMBER_INTEGER = 14;
    /** Key of the expanded call variables (a Map of name to value) in setVariables. */
    public static final Integer EXP_CALLVARIABLE_INTEGER = 16;

    private static final int FIELDS = 16;
    private static final List<CallDataAdapter> listeners = new CopyOnWriteArrayList<>();

    private final CallDataParameters params;
    private final Object id;
    private final String[] vars = new String[FIELDS];
    private final HashMap<String, String> expVars = new HashMap<>();
    private List<String> multiWrapUp;

    public CallDataContext(CallDataParameters params, Object id) {
        this.params = params;
        this.id = id;
    }

    public static void addCallDataListener(CallDataAdapter listener) {
        listeners.add(listener);
    }

    public synchronized String getVariable(int index) {
        return vars[index];
    }

    public synchronized String[] getVariables() {
        return vars.clone();
    }

    public void setVariable(int index, String value, CallDataInfo info) {
        boolean changed;
        synchronized (this) {
            changed = !Objects.equals(vars[index], value);
            vars[index] = value;
        }
        CallDataEvent event = event(index, info);
        for (CallDataAdapter l : listeners) {
            if (changed) l.callDataChanged(event); else l.callDataUpdated(event);
        }
    }

    public void setVariables(Map values) {
        setVariables(values, null);
    }

    /** Sets the fields and expanded variables the map holds (keys as the *_INTEGER constants). */
    public void setVariables(Map values, CallDataInfo info) {
        synchronized (this) {
            for (Object o : values.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                int index = ((Integer) e.getKey()).intValue();
                if (index == EXP_CALLVARIABLE_INTEGER.intValue()) {
                    expVars.putAll((Map<String, String>) e.getValue());
                } else {
                    vars[index] = (String) e.getValue();
                }
            }
        }
        fireAll(event(-1, info));
    }

    /** The separator between the tokens of one value ("|" without parameters). */
    private String separator() {
        String s = params == null ? null : params.getSeparator();
        return s == null || s.isEmpty() ? "|" : s;
    }

    /** The token of the field's value at tokenIndex (-1: the whole value). */
    public synchronized String getVariable(int index, int tokenIndex) {
        return CallVar.token(vars[index], tokenIndex, separator());
    }

    /** Sets the CallVar and EccVar entries of vars, in order, as one change. */
    public void setVariables(java.util.Vector vars) {
        synchronized (this) {
            for (Object o : vars) {
                if (o instanceof CallVar) {
                    CallVar v = (CallVar) o;
                    this.vars[v.getIndex()] = v.applyTo(this.vars[v.getIndex()], separator());
                } else {
                    EccVar v = (EccVar) o;
                    expVars.put(v.getKey(), v.applyTo(expVars.get(v.getKey()), separator()));
                }
            }
        }
        fireAll(event(-1, null));
    }

    /** The token of the scalar expanded variable at tokenIndex (-1: the whole value). */
    public synchronized String getExpCallVariable(String name, int tokenIndex) {
        return CallVar.token(expVars.get(name), tokenIndex, separator());
    }

    /** The token of element arrayIndex of the expanded array variable (-1: the whole value). */
    public synchronized String getExpVariable(String name, int arrayIndex, int tokenIndex) {
        return CallVar.token(expVars.get(EccVar.key(name, arrayIndex)), tokenIndex, separator());
    }

    public synchronized String getExpVariable(String name) {
        return expVars.get(name);
    }

    public synchronized HashMap getExpVariables() {
        return new HashMap<>(expVars);
    }

    public void setExpVariable(String name, String value) {
        setExpVariable(name, value, null);
    }

    public void setExpVariable(String name, String value, CallDataInfo info) {
        boolean changed;
        synchronized (this) {
            changed = !Objects.equals(expVars.put(name, value), value);
        }
        CallDataEvent event = event(-1, info);
        for (CallDataAdapter l : listeners) {
            if (changed) l.callDataEccChanged(event); else l.callDataEccUpdated(event);
        }
    }

    public synchronized void removeExpVariable(String name) {
        expVars.remove(name);
    }

    public synchronized List<String> getMultiWrapUp() {
        return multiWrapUp;
    }

    public synchronized void setMultiWrapUp(List<String> wrapUp) {
        multiWrapUp = wrapUp;
    }

    /**
     * Copies the fields, expanded variables and wrap-up data that source holds into dest, over
     * what dest holds only with overwrite; lists what was copied on trace (may be null).
     */
    public static void copyCallData(CallDataContext source, CallDataContext dest, CallDataInfo info,
                                    boolean overwrite, StringBuffer trace) {
        String[] from = source.getVariables();
        HashMap<String, String> fromExp = source.getExpVariables();
        List<String> wrapUp = source.getMultiWrapUp();
        synchronized (dest) {
            for (int i = 0; i < FIELDS; i++) {
                if (from[i] != null && (overwrite || dest.vars[i] == null)) {
                    dest.vars[i] = from[i];
                    if (trace != null) trace.append(" field ").append(i).append('=').append(from[i]);
                }
            }
            for (Map.Entry<String, String> e : fromExp.entrySet()) {
                if (overwrite || !dest.expVars.containsKey(e.getKey())) {
                    dest.expVars.put(e.getKey(), e.getValue());
                    if (trace != null) trace.append(' ').append(e.getKey()).append('=').append(e.getValue());
                }
            }
            if (wrapUp != null && (overwrite || dest.multiWrapUp == null)) {
                dest.multiWrapUp = wrapUp;
            }
        }
        dest.fireAll(dest.event(-1, info));
    }

    private CallDataEvent event(int index, CallDataInfo info) {
        synchronized (this) {
            return new CallDataEvent(id, new CallData(index, vars.clone(), new HashMap<>(expVars)), info);
        }
    }

    private void fireAll(CallDataEvent event) {
        for (CallDataAdapter l : listeners) {
            l.allCallDataChanged(event);
        }
    }

    public String toString() {
        return "CallDataContext[" + id + "]";
    }
}
