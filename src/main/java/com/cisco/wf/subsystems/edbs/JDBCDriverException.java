package com.cisco.wf.subsystems.edbs;

import com.cisco.app.ApplicationException;
import com.cisco.wfapi.WFNonDisplayableException;

/** 
 * This exception indicates that an error occured while loading the JDBC Driver.
 */
public class JDBCDriverException extends ApplicationException implements WFNonDisplayableException {
    /**
     * A fixed serialVersionUID keeps serialized instances compatible across compatible class
     * changes.
     */
    static final long serialVersionUID = -1231687465836347654L;

    public JDBCDriverException() {
        super();
    }

    public JDBCDriverException(String s) {
        super(s);
    }

    /**
     * Keeps the underlying cause, such as a class loading failure, with the message.
     */
    public JDBCDriverException(String s, Throwable e) {
        super(s, e);
    }

}
