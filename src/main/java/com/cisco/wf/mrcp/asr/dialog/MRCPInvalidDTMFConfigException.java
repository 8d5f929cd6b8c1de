/*
 * A DTMF processing failure for bad configuration. collectDTMFRecResult() turns it into an
 * invalid-processor result.
 */
package com.cisco.wf.mrcp.asr.dialog;

public class MRCPInvalidDTMFConfigException extends MRCPProcessDTMFException {
   public MRCPInvalidDTMFConfigException(String msg) {
      super(msg) ;
   }
   public MRCPInvalidDTMFConfigException(String msg, Throwable e) {
      super(msg, e) ;
   }
}
