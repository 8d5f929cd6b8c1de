/*
 * Exception type for MRCP channel failures. Each constructor hands its message, optional major
 * code and cause straight to MRCPException.
 */
package com.cisco.wf.mrcp.asr.channel;

import com.cisco.wf.mrcp.MRCPException;

public class MRCPChannelException extends MRCPException
{
    public MRCPChannelException() { super(); }
    public MRCPChannelException(String msg) { super(msg); }
    public MRCPChannelException(String msg, int major) { super(msg, major); }
    public MRCPChannelException(String msg, Throwable e) { super(msg, e); }
    public MRCPChannelException(String msg, int major, Throwable e) { super(msg, major, e); }
}
