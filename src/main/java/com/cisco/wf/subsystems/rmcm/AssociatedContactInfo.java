/*
 * Wraps the CallContact associated with a call; toString shows that contact's ICD ID in both
 * numeric and string form.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

/**
*   Placeholder for Contact information associated with a call.
*
*/
public class AssociatedContactInfo implements LogLevels, LogRealTimeFailures, Mnemonics
{

    private CallContact callContact;

    public AssociatedContactInfo(CallContact callContact)
    {
        this.callContact = callContact;
    }

    public CallContact getCallContact()
    {
        return callContact;
    }

    /**
     * Needs a non-null contact, since both IDs are read from it.
     */
    public String toString()
    {
        return "CallContact: " + callContact.getICDContactID() + " [" + callContact.getICDContactIDStr() + "]";
    }
}
