package com.cisco.wf.subsystems.callcontrol;

/**
 * Interface CallStateIndex
 * Contains the call states indexes for representing the state of a call
 * 
 * 
 */
public interface CallStateIndex
{
    /**
     * CallState index for Null state
     */
    final int STATE_NULL_IDX = 0;
    /**
     * CallState index for the initial state
     */
    final int STATE_FIRST_IDX = 1;
    /**
     * CallState index for received
     */
    final int STATE_RECEIVED_IDX = 1;
    /**
     * CallState index for initiated
     */
    final int STATE_INITIATED_IDX = 2;
    /**
     * CallState index for rejected
     */
    final int STATE_REJECTED_IDX = 3;
    /**
     * CallState index for accepted
     */
    final int STATE_ACCEPTED_IDX = 4;
    /**
     * CallState index for attributed
     */
    final int STATE_ATTRIBUTED_IDX = 5;
    /**
     * CallState index for answered
     */
    final int STATE_ANSWERED_IDX = 6;
    /**
     * CallState index for transferred
     */
    final int STATE_TRANSFERRED_IDX = 7;
    /**
     * CallState index for disconnected
     */
    final int STATE_DISCONNECTED_IDX = 8;
    /**
     * CallState index for abandoned
     */
    final int STATE_ABANDONED_IDX = 9;
    /**
     * CallState index for diverted
     */
    final int STATE_DIVERTED_IDX = 10;
    /**
     * CallState index for aborted
     */
    final int STATE_ABORTED_IDX = 11;
    /**
     * CallState index for last state
     */
    final int STATE_LAST_IDX = 11;

    /**
     * Entry i names the state with index i, covering 0 through 11. STATE_FIRST_IDX and
     * STATE_LAST_IDX share values with RECEIVED and ABORTED and have no entries of their own.
     * Adding a state means extending this array and moving STATE_LAST_IDX.
     */
    String[] STRING_STATE_IDX =
    { "STATE_NULL_IDX", "STATE_RECEIVED_IDX", "STATE_INITIATED_IDX",
            "STATE_REJECTED_IDX", "STATE_ACCEPTED_IDX",
            "STATE_ATTRIBUTED_IDX", "STATE_ANSWERED_IDX",
            "STATE_TRANSFERRED_IDX", "STATE_DISCONNECTED_IDX",
            "STATE_ABANDONED_IDX", "STATE_DIVERTED_IDX", "STATE_ABORTED_IDX" };

    /*
     * A final state is a state to which a call can transition to only once.
     * If we've already been *in* such a state, it should not be entered again.
     */
    boolean isFinalStateIndex(int stateIndex);
}
