package com.cisco.wfapi.step;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Follows a customizer's edits of a step's outputs: starting from the step's outputs,
 * outputs are added and removed by index, and the mapping from new to old outputs is
 * what {@link WFVariableOutputsEvent} carries.
 */
public class WFVariableOutputsStepCustomizerHelper {

    /** Entry i is the old index of new output i, or -1. */
    private final List<Integer> mapping = new ArrayList<Integer>();

    /** Starts from the given number of unchanged outputs. */
    public void reset(int outputs) {
        mapping.clear();
        for (int i = 0; i < outputs; i++) {
            mapping.add(Integer.valueOf(i));
        }
    }

    public void reset() {
        mapping.clear();
    }

    /** A new output at the index. */
    public void addOutput(int index) {
        mapping.add(Math.min(index, mapping.size()), Integer.valueOf(-1));
    }

    /** A new output at the end. */
    public void addOutput() {
        mapping.add(Integer.valueOf(-1));
    }

    /** Puts back, at the index, an output taken out by returnAndRemoveOutput. */
    public void addOutput(int index, Object output) {
        mapping.add(Math.min(index, mapping.size()), (Integer) output);
    }

    /** Takes the output at the index out of the mapping and returns it. */
    public Object returnAndRemoveOutput(int index) {
        return mapping.remove(index);
    }

    public void removeOutput(int index) {
        if (index >= 0 && index < mapping.size()) {
            mapping.remove(index);
        }
    }

    public Enumeration getMapping() {
        return Collections.enumeration(new ArrayList<Integer>(mapping));
    }
}
