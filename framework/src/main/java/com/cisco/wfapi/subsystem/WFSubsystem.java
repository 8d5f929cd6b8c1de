package com.cisco.wfapi.subsystem;

/**
 * A part of the engine that the engine starts with init() and stops with destroy().
 */
public interface WFSubsystem {

    /** The state codes of a subsystem. */
    interface SubsystemState {
        int INITIALIZING = 1;
        int IN_SERVICE = 2;
        int OUT_OF_SERVICE = 3;
        int SHUTTING_DOWN = 4;
        int SHUTDOWN = 5;
        int PARTIAL_SERVICE = 6;
        int NOT_CONFIGURED = 7;
    }

    final class STATE implements SubsystemState {
        private static final String[] NAMES = {"UNKNOWN", "INITIALIZING", "IN_SERVICE", "OUT_OF_SERVICE",
            "SHUTTING_DOWN", "SHUTDOWN", "PARTIAL_SERVICE", "NOT_CONFIGURED"};

        private STATE() {
        }

        public static String toString(int state) {
            return state > 0 && state < NAMES.length ? NAMES[state] : NAMES[0] + "(" + state + ")";
        }
    }

    void init() throws WFSubsystemException;

    void destroy();

    int getState();

    String getInfo();
}
