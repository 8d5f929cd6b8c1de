package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop request negative response.  The ADRM posts this object to
**  report a unsuccessful agent desktop activity to the Resource Instrument
**  Manager for that ADA resource.
*/

public class ADNegResponse extends ADResponse
{

    private String message;

    private ADReasonCode reasonCode;

/*
**  Class constructor.
*/
    public ADNegResponse(String theResId, int theReqId)
    {
        // This form leaves both the message and the reason code null, so getMessage and
        // getReasonCode may return null.
        super(theResId, null, theReqId);
    }

    public ADNegResponse(String theResId, int theReqId, String theMsg, ADReasonCode theReasonCode)
    {
        super(theResId, null, theReqId);
        message = theMsg;
        reasonCode = theReasonCode;
    }

    public ADNegResponse(String theResId, String theIpAddress, int theReqId, String theMsg,
                         ADReasonCode theReasonCode)
        
    {
        // Only this constructor sets an IP address; the other two pass null.
        super(theResId, theIpAddress, theReqId);
        message = theMsg;
        reasonCode = theReasonCode;
    }
/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        return "ADNegResponse (Rsrc:" + resID + " IPAddress:" + ipAddress + " Req:" + getReqID() + ")";
    }
/*
**  ADNegResponse interface methods.
*/
    public String getMessage()
    {
        return message;
    }

    /**
     * The message can be replaced after construction; the reason code cannot.
     */
    public void setMessage(String theMessage)
    {
        message = theMessage;
    }

    public ADReasonCode getReasonCode()
    {
        return reasonCode;
    }
}
