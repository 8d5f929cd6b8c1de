package com.cisco.contact;

import com.cisco.app.ApplicationInterruption;
import com.cisco.channel.Group;
import com.cisco.channel.MissingChannelException;

/**
 * A group whose channels can start contacts (outbound calls ...).
 */
public interface ContactControlGroup {

    /**
     * Makes a new contact with an idle channel of each of the groups (this one first),
     * waiting at most timeout ms for them.
     */
    Contact createContact(Group[] groups, long timeout)
        throws ApplicationInterruption, MissingChannelException, InterruptedException;
}
