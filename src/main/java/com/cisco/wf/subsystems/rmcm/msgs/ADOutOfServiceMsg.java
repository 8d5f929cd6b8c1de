package com.cisco.wf.subsystems.rmcm.msgs;

/*
**  Agent Desktop Out-of-Service message.  Indicates that an agent desktop is put
**  out of service for other maintenance.
*/

public class ADOutOfServiceMsg extends RsrcMgrMsg
{
    private boolean forcedLogoff = false;
    private int reasonCode;
    private String agentDN;
/*
**  Class constructor.
*/
    public ADOutOfServiceMsg(String theResId, int theReasonCode)
    {
        // This form leaves agentDN null and forcedLogoff false.
        super(6, theResId);
        reasonCode = theReasonCode;
    }
    
    public ADOutOfServiceMsg( String theResId, String theAgentDN, int theReasonCode )
    {
       // Defaults to a non-forced logoff.
       this( theResId, theAgentDN, false, theReasonCode );
    }
    
    public ADOutOfServiceMsg( String theResId, String theAgentDN, boolean theForcedLogoff, int theReasonCode )
    {
       // Chains through the two-argument constructor, so the message id and reason code are set in
       // one place before the extra fields.
       this( theResId, theReasonCode );
       agentDN = theAgentDN;
       forcedLogoff = theForcedLogoff;
     }
    
    public String getAgentDN()
    {
       return agentDN;
    }
    
    public boolean getForcedLogoff()
    {
       return forcedLogoff;
    }

/*
**  Returns a string representation of this message.
*/
    public String getDescription()
    {
        return "ADOutOfServiceMsg (Rsrc:" + rsrcID + ")";
    }
    public int getReasonCode()
    {
        return reasonCode;
    }

}
