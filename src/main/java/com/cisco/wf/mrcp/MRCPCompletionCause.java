package com.cisco.wf.mrcp;

/**
 * This class describes why a given MRCP + SS_MRCP request succeeded or failed.
 */
public abstract class MRCPCompletionCause
{
    /**
     * @param code the cause code for completing an MRCP request/event.
     * @param name The name of the cause code
     * @param descName A detailed description of the completion cause
     */
    protected MRCPCompletionCause(int code, String name, String descName)
    {
        // The constructor is protected, so only subclasses create causes. All three fields are
        // final, so a cause never changes after it is built.
        this.causeCode = code;
        this.causeName = name;
        this.description = descName;
    }


    /**
     * Returns the JTAPI/JSR cause code for completing an MRCP request.
     */
    public int getCauseCode()
    {
        return causeCode;
    }


    /**
     * Returns the short name of the cause code for completing an MRCP request.
     */
    public String getCauseName()
    {
        return causeName;
    }


    /**
     * Returns the detailed description of the completion cause.
     */
    public String getDescription()
    {
        return description;
    }


    public String toString()
    {
        // The code comes first and has no label: code 5 with name "x" gives "5, Name: x,
        // Description: ...".
        return (causeCode + ", Name: " + causeName +
            ", Description: " + description);
    }


    private final int causeCode;
    private final String causeName;
    private final String description;
}
