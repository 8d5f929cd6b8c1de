package com.cisco.wfapi.step;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

/**
 * A step's outputs changed. The mapping gives, for each new output in order, the index of
 * the old output it continues (an Integer, -1 for a new output), so the links of the old
 * outputs can be moved.
 */
public class WFVariableOutputsEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final List<Object> mapping = new ArrayList<Object>();

    public WFVariableOutputsEvent(Object source, Enumeration mapping) {
        super(source);
        while (mapping.hasMoreElements()) {
            this.mapping.add(mapping.nextElement());
        }
    }

    public Enumeration getMapping() {
        return Collections.enumeration(mapping);
    }
}
