/*
 * Subtype of MRCPChannelException whose constructors forward a message and cause, never a major
 * code.
 */
package com.cisco.wf.mrcp.asr.channel;

public class MRCPChannelUnsupportedException extends MRCPChannelException
{
    public MRCPChannelUnsupportedException() { super(); }
    public MRCPChannelUnsupportedException(String msg) { super(msg); }
    public MRCPChannelUnsupportedException(String msg, Throwable e) { super(msg, e); }
}
