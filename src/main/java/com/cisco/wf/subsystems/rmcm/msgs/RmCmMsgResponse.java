package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.Vector;

/**
 * This Class object is the response object that may be filled in the RmCmMsg.
 * <br>
 * One or more objects can be set into the response to return the result for the
 * request made.
 */
public class RmCmMsgResponse {

    /**
     * Stays null unless setException is called; check it before relying on resultObjects.
     */
    private Exception excpt;
    private Vector resultObjects;

    /**
     * The vector is stored as given, not copied, so changes made by either holder are seen by
     * both.
     */
    public RmCmMsgResponse( Vector resultObjects ) {
        this.resultObjects = resultObjects;
    }

    /**
     * @return Returns the resultObjects.
     */
    public Vector getResultObjects() {
        return resultObjects;
    }

    /**
     * @param resultObjects The resultObjects to set.
     */
    public void setResultObjects( Vector resultObjects ) {
        this.resultObjects = resultObjects;
    }

    /**
     * @return Returns the excpt.
     */
    public Exception getException() {
        return excpt;
    }

    /**
     * @param excpt The excpt to set.
     */
    public void setException( Exception excpt ) {
        this.excpt = excpt;
    }
}
