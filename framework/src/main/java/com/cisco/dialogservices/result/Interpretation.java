/*
 * Holds one parsed interpretation as ResultFactory builds it: the instance list, the first input
 * (null when there was none) and a confidence where -1 means none was given.
 */
package com.cisco.dialogservices.result;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One NLSML &lt;interpretation&gt;: its instances, the input heard and the confidence (0-100),
 * when the recognizer gave one.
 */
public class Interpretation {
    private final List<Instance> instances;
    private final Input input;
    private final int confidence;

    Interpretation(List<Instance> instances, Input input, int confidence) {
        // The list is kept as given, not copied.
        this.instances = instances;
        this.input = input;
        this.confidence = confidence;
    }

    public Instance getInstance(int index) {
        return instances.get(index);
    }

    public Iterator getInstances() {
        // The iterator is read-only: its remove() throws UnsupportedOperationException.
        return Collections.unmodifiableList(instances).iterator();
    }

    public int getNumInstances() {
        return instances.size();
    }

    public Input getInput() {
        return input;
    }

    public boolean isConfidenceSet() {
        // -1 marks an absent confidence; 0 is a real, set value.
        return confidence >= 0;
    }

    public int getConfidence() {
        return confidence;
    }

    public String toString() {
        return "Interpretation[" + instances + ", " + input + ", confidence=" + confidence + "]";
    }
}
