package com.cisco.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.channel.Group;
import com.cisco.contact.Contact;

/**
 * The media dialog channel of a contact: it creates the dialog objects (play prompt, collect
 * digits ...) that run on it, by the interface a step asks for.
 */
public abstract class DialogChannel extends Channel {

    private volatile ApplicationException abortReason;
    private final int id;
    private Group group;
    private State pendingState;
    private volatile DTMFReceiver dtmfOut;

    protected DialogChannel(String type, int id) {
        super(type + "[" + id + "]", 0);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The group the channel was added to, or null. */
    public Group getGroup() {
        return group;
    }

    protected void setGroup(Group group) {
        this.group = group;
    }

    /** Sets the state; pending, it is set once the channel's contact lets it go. */
    protected synchronized void setState(State state, boolean pending) {
        if (pending && getContact() != null) {
            pendingState = state;
        } else {
            setState(state);
        }
    }

    /**
     * A channel given to a contact is made ready (init()); one the contact lets go is aborted, which
     * ends the dialogs still running on it, and goes back to its group.
     */
    public void setContact(Contact contact) {
        boolean release = contact == null && getContact() != null;
        if (release) abort(new ApplicationException("channel released by its contact"));
        super.setContact(contact);
        if (contact != null) init();
        if (release) {
            synchronized (this) {
                if (pendingState != null) {
                    setState(pendingState);
                    pendingState = null;
                }
            }
            if (group instanceof DialogGroup) ((DialogGroup) group).released();
        }
    }

    /** A dialog object implementing the given DialogObject interface, bound to this channel. */
    public DialogObject create(Class clazz) throws ApplicationException {
        isAborted();
        return createObject(clazz);
    }

    protected abstract DialogObject createObject(Class clazz) throws ApplicationException;

    /**
     * What call control hands the caller's digits to; out is where the channel's own digits for
     * the caller go (sendDTMF).
     */
    public DTMFReceiver getDTMFReceiver(DTMFReceiver out) {
        dtmfOut = out;
        return new DTMFReceiver() {
            public void injectDTMF(String digits) {
                receiveDTMF(digits);
            }
        };
    }

    /** Sends digits to the caller through the call that took the channel's DTMF receiver. */
    public void sendDTMF(String digits) throws ApplicationException {
        isAborted();
        DTMFReceiver out = dtmfOut;
        if (out == null) throw new ChannelUnsupportedException(getContact(), this, "no call to send digits through");
        out.injectDTMF(digits);
    }

    /** Whether the channel recognizes speech; a plain dialog channel does not. */
    public boolean isASRSupported() {
        return false;
    }

    /** Digits the caller pressed; dropped here, taken by media channels. */
    protected void receiveDTMF(String digits) {
    }

    /** Ends the channel's work with the contact: later operations throw reason. */
    protected void abort(ApplicationException reason) {
        abortReason = reason;
    }

    /** Throws the abort reason once the channel was aborted. */
    protected void isAborted() throws ApplicationException {
        ApplicationException r = abortReason;
        if (r != null) throw r;
    }

    /** Makes the channel usable again for the next contact. */
    protected void init() {
        abortReason = null;
    }
}
