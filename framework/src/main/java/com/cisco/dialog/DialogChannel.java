package com.cisco.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.channel.Channel;
import com.cisco.channel.Group;

/**
 * The media dialog channel of a contact: it creates the dialog objects (play prompt, collect
 * digits ...) that run on it, by the interface a step asks for.
 */
public abstract class DialogChannel extends Channel {

    private volatile ApplicationException abortReason;
    private final int id;
    private Group group;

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

    /** A dialog object implementing the given DialogObject interface, bound to this channel. */
    public DialogObject create(Class clazz) throws ApplicationException {
        isAborted();
        return createObject(clazz);
    }

    protected abstract DialogObject createObject(Class clazz) throws ApplicationException;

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
