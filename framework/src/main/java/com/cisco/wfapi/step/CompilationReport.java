/*
 * Steps add errors through addCompileError during WFJBStep.compile; callers then test hasErrors
 * and read getErrors or toString. The list only grows, and readers get a read-only view of it.
 */
package com.cisco.wfapi.step;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the errors found while compiling the steps of a workflow. Each error keeps its
 * message, its cause (if any) and its severity.
 */
public class CompilationReport {

    /** One error found by a step's compile. */
    public static class Error {
        private final String message;
        private final Throwable cause;
        private final int severity;

        /**
         * Package-private, so errors outside this package are made only through addCompileError.
         */
        Error(String message, Throwable cause, int severity) {
            this.message = message;
            this.cause = cause;
            this.severity = severity;
        }

        public String getMessage() {
            return message;
        }

        public Throwable getCause() {
            return cause;
        }

        public int getSeverity() {
            return severity;
        }

        public String toString() {
            // Appends the cause's message only when there is one: message "bad" with cause message
            // "null value" gives "bad: null value"; no cause or a null cause message gives just
            // "bad".
            return cause == null || cause.getMessage() == null ? message : message + ": " + cause.getMessage();
        }
    }

    private final List<Error> errors = new ArrayList<Error>();

    public void addCompileError(String message, int severity) {
        // Delegates with a null cause, so toString prints only the message.
        addCompileError(message, null, severity);
    }

    public void addCompileError(String message, Throwable cause, int severity) {
        errors.add(new Error(message, cause, severity));
    }

    public List<Error> getErrors() {
        // A read-only view over the live list, so errors added later show through it.
        return Collections.unmodifiableList(errors);
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public String toString() {
        // One line per error in the order added, each ending in a newline; an empty report gives
        // an empty string.
        StringBuilder sb = new StringBuilder();
        for (Error e : errors) {
            sb.append(e).append('\n');
        }
        return sb.toString();
    }
}
