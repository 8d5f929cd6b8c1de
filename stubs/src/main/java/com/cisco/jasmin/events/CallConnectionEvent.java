/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Connection;

public class CallConnectionEvent extends CallEvent {
    private final Connection connection;
    private final int cause;

    public CallConnectionEvent(Connection connection, int id, int cause) {
        super(connection.getCall(), id);
        this.connection = connection;
        this.cause = cause;
    }
    public Connection getConnection() { return connection; }
    public int getCause() { return cause; }
    public String toString() { return super.toString() + "[line=" + connection.getLine().getDN() + ",cause=" + Cause.toString(cause) + "]"; }

    /** Causes of connection events; failures use the SIP status for a busy party. */
    public static final class Cause {
        public static final int UNKNOWN = 300, NORMAL = 301, TRANSFERRED = 302, CONFERENCED = 303, INVALID_NUMBER = 304,
            REDIRECTED = 305, REJECTED = 306, NO_ANSWER = 307, FORWARD_NO_ANSWER = 308, TRANSFER_FAILED = 309,
            CANCELLED = 310, NETWORK_ERROR = 311, BUSY = 486, NEW_CALL = 2001, ANSWERED = 2002, RESUMED = 2003;
        public static String toString(int c) {
            switch (c) {
                case NORMAL: return "NORMAL"; case TRANSFERRED: return "TRANSFERRED"; case CONFERENCED: return "CONFERENCED";
                case INVALID_NUMBER: return "INVALID_NUMBER"; case REDIRECTED: return "REDIRECTED"; case REJECTED: return "REJECTED";
                case NO_ANSWER: return "NO_ANSWER"; case FORWARD_NO_ANSWER: return "FORWARD_NO_ANSWER";
                case TRANSFER_FAILED: return "TRANSFER_FAILED"; case CANCELLED: return "CANCELLED"; case NETWORK_ERROR: return "NETWORK_ERROR";
                case BUSY: return "BUSY"; case NEW_CALL: return "NEW_CALL"; case ANSWERED: return "ANSWERED"; case RESUMED: return "RESUMED";
            }
            return "UNKNOWN(" + c + ")";
        }
    }
}
