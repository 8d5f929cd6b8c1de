/* Stand-in for the outside SIP UA library (com.cisco.jasmin): one party (line) of a call. */
package com.cisco.jasmin.impl.ds;

import com.cisco.jasmin.Call;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.Line;
import com.cisco.jasmin.MediaTerminal;

import java.util.Map;

public class ConnectionImpl implements Connection {
    private final CallImpl call;
    private final AbstractLine line;
    final MediaTerminalImpl mt;
    volatile int state = State.IDLE;

    ConnectionImpl(CallImpl call, AbstractLine line, MediaTerminalImpl mt) {
        this.call = call;
        this.line = line;
        this.mt = mt;
        mt.call = call;
    }

    public int getState() { return state; }
    public Line getLine() { return line; }
    public Call getCall() { return call; }
    public CallImpl getCallImpl() { return call; }
    public MediaTerminal getMediaTerminal() { return mt; }
    public void accept() { call.accept(this); }
    public void answer() { call.answer(this); }
    public void reject(int sipCode, int cause) { call.reject(this, sipCode, cause); }
    public void hold() { call.hold(this, true); }
    public void unhold() { call.hold(this, false); }
    public void sndInfo(String payload) { call.sendInfo("application/gtd", payload); }
    public void transfer(String dest, int mode, boolean drop, Map<String, String> headers) { call.transfer(dest, mode, drop, headers); }
    public void cancelTransfer() { call.cancelTransfer(); }
    public void disconnect(int cause, Map<String, String> headers) { call.disconnect(this, cause, headers); }
    public String toString() { return "Connection[" + line.getDN() + "," + State.toString(state) + "]"; }
}
