package com.cisco.call;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.channel.Group;
import com.cisco.channel.MissingChannelException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactControlGroup;

/**
 * A group of call control channels (ports); it can place outbound calls.
 */
public abstract class CallControlGroup extends Group implements ContactControlGroup {

    protected CallControlGroup(String type, Class channelClass, int id) {
        super(type, channelClass, id);
    }

    /** A new outbound call contact of this group; createContact puts it in its initiated state. */
    protected abstract Contact createContactObject() throws ApplicationException;

    public Contact createContact(Group[] groups, long timeout)
        throws ApplicationInterruption, MissingChannelException, InterruptedException {
        try {
            Contact contact = createContactObject();
            ((CallContact) contact).setState(CallContact.INITIATED);
            getIdleChannels(contact, groups, timeout);
            return contact;
        } catch (MissingChannelException | ApplicationInterruption e) {
            throw e;
        } catch (ApplicationException e) {
            throw new MissingChannelException(e.getMessage());
        }
    }
}
