/*
 * Maps each operation constant to the string it reports: ADD reports "CREATE", and UPDATE and
 * DELETE report their own names.
 */
package com.cisco.wf.reporting.jms;

public enum RTRJMSOperationType {
    ADD("CREATE"),
    UPDATE("UPDATE"),
    DELETE("DELETE");

    private String operation;

    private RTRJMSOperationType(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }
}
