/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a stack error. */
package com.dynamicsoft.DsLibs.DsSipParser;

public class DsSipParserException extends com.dynamicsoft.DsLibs.DsUtil.DsException {
    public DsSipParserException(String msg) { super(msg); }
    public DsSipParserException(String msg, Throwable cause) { super(msg, cause); }
}
