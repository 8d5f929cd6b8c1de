/*
 * Checked exception that carries a cause, such as a failed bean lookup, out of the publisher
 * getters.
 */
package com.cisco.wf.reporting.jms;

public class RealTimeReportJMSException extends Exception {

	private static final long serialVersionUID = -3116867820369345233L;

    public RealTimeReportJMSException() {
    }

    public RealTimeReportJMSException(Throwable e) {       
        super(e);
    }

}
