package com.cisco.wf.mrcp;

import com.cisco.wfapi.WFException;

/**
 * Indicates an MRCP error occurred during an SS_MRCP request.
 */
public class MRCPException extends WFException
{
    /**
     * Constructor with default error code = 0.
     */
    public MRCPException()
    {
        // This form sets no message.
        super();
        m_nCode = 0;
    }


    /**
     * Constructor with default error code = 0.
     * @param msg error message
     */
    public MRCPException(String msg)
    {
        // Delegating keeps one place where the message and the code are stored together.
        this(msg, 0);
    }


    /**
     * @param msg error message
     * @param nCode status code of the error
     */
    public MRCPException(String msg, int nCode)
    {
        super(msg);
        m_nCode = nCode;
    }


    /**
     * Constructor with default error code = 0.
     * @param msg error message
     * @param cause  nested exception
     */
    public MRCPException(String msg, Throwable cause)
    {
        super(msg, cause);
        m_nCode = 0;
    }


    /**
     * @param msg error message
     * @param nCode status code of the error
     * @param cause  nested exception
     */
    public MRCPException(String msg, int nCode, Throwable cause)
    {
        super(msg, cause);
        m_nCode = nCode;
    }


    /**
     * Returns the error code for the error.
     */
    public int getErrorCode()
    {
        return m_nCode;
    }


    /**
     * Every constructor assigns this field. A value of 0 means that no specific status code was
     * given.
     */
    private int m_nCode = 0;
}
