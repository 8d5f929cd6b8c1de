package com.cisco.channel;

import java.io.Serializable;

/**
 * Names a group of channels by its id, as a trigger's config record lists the further
 * (contact) groups that its contacts use.
 */
public class GroupInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;

    public GroupInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String toString() {
        return "GroupInfo[" + id + "]";
    }
}
