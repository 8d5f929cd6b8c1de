package com.cisco.Ged188;

/**
 * A CTI message that was read but can not be accepted. Carries the invoke ID of the request (so
 * the failure can be confirmed to the client) and the protocol error code.
 */
public class CRACTIInvalidMessageException extends Exception
{
    private final long invokeID;
    private final int errorCode;

    public CRACTIInvalidMessageException(String msg, long invokeID, int errorCode)
    {
        super(msg);
        this.invokeID = invokeID;
        this.errorCode = errorCode;
    }

    public CRACTIInvalidMessageException(String msg, long invokeID)
    {
        this(msg, invokeID, 0);
    }

    public CRACTIInvalidMessageException(String msg)
    {
        this(msg, 0L, 0);
    }

    public long getInvokeID()
    {
        return invokeID;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
