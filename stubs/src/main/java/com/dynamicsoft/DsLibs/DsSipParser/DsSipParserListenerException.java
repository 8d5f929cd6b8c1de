/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a stack error. */
package com.dynamicsoft.DsLibs.DsSipParser;

public class DsSipParserListenerException extends com.dynamicsoft.DsLibs.DsUtil.DsException {
    public DsSipParserListenerException(String msg) { super(msg); }
    public DsSipParserListenerException(String msg, Throwable cause) { super(msg, cause); }
}
