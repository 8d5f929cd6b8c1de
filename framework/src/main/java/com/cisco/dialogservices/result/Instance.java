package com.cisco.dialogservices.result;

import java.util.Map;

/**
 * The NLSML &lt;instance&gt; of an interpretation: its slots (child elements) and their values; an
 * instance that is a value only (no child elements) has it under the empty slot name.
 */
public class Instance {
    private final Map<String, String> slots;

    Instance(Map<String, String> slots) {
        this.slots = slots;
    }

    public boolean containsKey(String slot) {
        return slots.containsKey(slot);
    }

    public String getValue(String slot) {
        return slots.get(slot);
    }

    public String toString() {
        return "Instance" + slots;
    }
}
