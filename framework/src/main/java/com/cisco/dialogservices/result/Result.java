/*
 * Wraps the interpretation list ResultFactory builds, in document order, exposing it by index, by
 * count and through a read-only iterator.
 */
package com.cisco.dialogservices.result;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A recognition result (NLSML &lt;result&gt;): its interpretations in the recognizer's order.
 */
public class Result {
    private final List<Interpretation> interpretations;

    Result(List<Interpretation> interpretations) {
        this.interpretations = interpretations;
    }

    public Interpretation getInterpretation(int index) {
        // An index outside 0 to getNumInterpretations()-1 throws IndexOutOfBoundsException.
        return interpretations.get(index);
    }

    public int getNumInterpretations() {
        return interpretations.size();
    }

    public Iterator getInterpretations() {
        return Collections.unmodifiableList(interpretations).iterator();
    }

    public String toString() {
        return "Result" + interpretations;
    }
}
