package com.cisco.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.prompt.Playable;

/**
 * A piece of caller dialog (play a prompt, collect digits, ...) created by a DialogChannel and
 * run with invoke(). Its outcome is a Result; the result kinds every dialog shares are nested here.
 */
public interface DialogObject {

    Result invoke() throws ApplicationException, InterruptedException;

    void abort(ApplicationException reason);

    /** The prompt played first. */
    void setPrompt(Playable prompt);

    void setInitialPrompt(Playable prompt);

    /** Played after wrong input. */
    void setErrorPrompt(Playable prompt);

    /** Played when no input came in time. */
    void setTimeoutPrompt(Playable prompt);

    /** Whether digits pressed during a prompt stop it. */
    void setBargeIn(boolean bargeIn);

    void setContinueOnPromptErrors(boolean continueOnPromptErrors);

    /** Whether digits pressed before the dialog are dropped. */
    void setFlushBufferedDigits(boolean flush);

    void setInterruptible(boolean interruptible);

    void setMaxErrors(int maxErrors);

    /** ms to wait for the first input. */
    void setInitialTimeout(long timeout);

    /** ms to wait between digits. */
    void setInterdigitTimeout(long timeout);

    /** The outcome of a dialog; it may add prompts (for example a confirmation) to a queue. */
    interface Result extends Playable {
        DialogObject getDialogObject();
    }

    /** No input came in time. */
    interface Timeout extends Result {
    }

    /** The caller made too many errors. */
    interface MaxErrorsReached extends Result {
    }

    /** The caller asked for an operator. */
    interface OperatorRequested extends Result {
    }
}
