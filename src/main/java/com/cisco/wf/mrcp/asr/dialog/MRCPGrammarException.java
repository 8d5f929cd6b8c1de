/*
 * Signals that a dialog's grammar could not be built; the no-argument form uses a default message.
 * run() wraps it in ChannelExecutionException.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.wf.mrcp.MRCPException;

public class MRCPGrammarException extends MRCPException {
   public MRCPGrammarException() {
      super("Unable to create Grammar for this dialog object") ;
   }
   public MRCPGrammarException(String msg) {
      super(msg) ;
   }
   public MRCPGrammarException(String msg, Throwable e) {
      super(msg, e) ;
   }
}
