/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a stack error. */
package com.dynamicsoft.DsLibs.DsUtil;

public class DsException extends Exception {
    public DsException(String msg) { super(msg); }
    public DsException(String msg, Throwable cause) { super(msg, cause); }
}
