/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a stack error. */
package com.dynamicsoft.DsLibs.DsSipDialog;

public class DsSipDialogException extends com.dynamicsoft.DsLibs.DsUtil.DsException {
    public DsSipDialogException(String msg) { super(msg); }
    public DsSipDialogException(String msg, Throwable cause) { super(msg, cause); }
}
