package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

/**
 * Pairs a call contact with the wrap-up data the user entered during reservation.
 */
public class AssociatedContactInfo implements LogLevels, LogRealTimeFailures, Mnemonics
{
    // ICD Contact
    private CallContact callContact;
    // User entered wrapup data during reservation state
    private String  wrapupData;

    /**
     * Constructor without wrapupData.
     *
     * @param callContact - Call contact for this pair.
     */
    public AssociatedContactInfo(CallContact callContact)
    {
        this(callContact, "");
    }

    /**
     * Constructor of an Associated Contact information object.
     *
     * @param callContact - Call contact.
     * @param wrapupData - User entered wrapup data during reservation state.
     */
    public AssociatedContactInfo(CallContact callContact, String wrapupData)
    {
        this.callContact = callContact;
        // A null wrap-up value is stored as "", so getWrapupData() returns non-null unless
        // setWrapupData(null) is called later.
        if (wrapupData == null)
        {
            this.wrapupData = "";
        }
        else
        {
            this.wrapupData = wrapupData;
        }
    }

    /**
     * Return the CallContact.
     *
     * @return CallContact that is associated with this object.
     */
    public CallContact getCallContact()
    {
        return callContact;
    }

    /**
     * Get the wrapupData for this Associated Info.
     *
     * @return the wrapupData.
     */
    public String getWrapupData()
    {
        return wrapupData;
    }

    /**
     * Set the wrapupData for this Associated Info to the user entered wrap up data.
     *
     * @param wrapupData is the new value of the wrapupData.
     */
    public void setWrapupData(String wrapupData)
    {
        // Unlike the constructor, this setter stores null as given.
        this.wrapupData = wrapupData;
    }

    /**
     * Return a string representation of the Associated Contact Information object.
     *
     * @return string representation of the Associated Contact Information
     */
    @Override
    public String toString()
    {
        // Requires a non-null callContact.
        return  "CallContact: " + callContact.getICDContactID() +
                 " [" + callContact.getICDContactIDStr() + "] " +
                "Wrapup Data: " + wrapupData;
    }

}
