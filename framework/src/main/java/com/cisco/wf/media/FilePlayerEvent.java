package com.cisco.wf.media;

import java.util.EventObject;

/**
 * A state change of a prompt player: not ready, ready, started or stopped, by id.
 */
public class FilePlayerEvent extends EventObject {

    private final int id;

    public FilePlayerEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
