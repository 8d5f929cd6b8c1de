/*
 * Confirms implicitly: the dialog plays the initial prompt and then waits for a single DTMF digit
 * until the timeout. Silence until the timeout counts as confirmed, and any key counts as
 * rejected. run marks the dialog unfinished while it executes, so interrupt callbacks are accepted
 * only during that time.
 */
package com.cisco.wf.cmt.dialogs;

import com.cisco.app.ApplicationException;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.ImplicitConfirmDialog;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.PromptQueue;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;

/**
 * This class is CMT  implementation of 
 * <br> (@see ImplicitConfirmDialog)  interface.
 * <p>
 * 
 * @see ImplicitConfirmDialog
 * @see DialogObject
 */
public class CMTImplicitConfirmDialogImpl extends CMTDialogImpl implements ImplicitConfirmDialog {

   private long timeout = 5000;

   public CMTImplicitConfirmDialogImpl() {
      super();
   }

   /**
    * The value goes into the inherited initial timeout, which getTimeout and dialogLoop read.
    */
   public void setTimeout(long t) {
      setInitialTimeout(t);
   }

   public long getTimeout() {
      return getInitialTimeout();
   }

   /**
    * The finally block runs isAborted and isInterrupted even after a normal return, so a pending
    * abort or interruption replaces the result with an exception.
    */
   public Object run() throws ApplicationException {
      try {
         hasFinished = false;
         init();
         return dialogLoop();
      } finally {
         hasFinished = true;
         isAborted();
         isInterrupted();
      }
   }

   DialogObject.Result dialogLoop() throws ApplicationException {
      playPromptMode = PLAY_INITIAL_PROMPT;
      // This clears the buffer regardless of the flush setting in init, so a digit typed before
      // this dialog cannot count as a rejection.
      getChannel().clearDtmfBuffer();
      playPrompt(playPromptMode);
      long timeout = getTimeout();
      // no key pressed before the timeout means confirmed
      char dtmf = getDtmfDigit(true, timeout).charValue();
      // Example: with a 5000 ms timeout and no key pressed, the returned char is TIMEOUT_EXPIRED
      // and the result is confirmed. Pressing any digit, even 1, gives false.
      if (dtmf == DtmfBuffer.TIMEOUT_EXPIRED.charValue()) {
         return new Result(this, true);
      } else {
         return new Result(this, false);
      }
   }

   public static class Result extends DialogObjectImpl.Result implements ImplicitConfirmDialog.Result {
      private boolean confirmed = false;

      public Result(DialogObject obj, boolean confirmed) {
         super(obj);
         this.confirmed = confirmed;
      }
      public boolean isConfirmed() {
         return confirmed;
      }

      public String toString() {
         return "CMTImplicitConfirmDialogImpl.Result::confirmed=" + confirmed;
      }

      public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
      }

  }
}
