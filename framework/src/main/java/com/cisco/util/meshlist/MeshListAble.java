package com.cisco.util.meshlist;

import java.util.HashMap;
import java.util.Map;

/**
 * An object that can stand in several lists of a {@link MeshListGroup} at once, each with its
 * own previous and next.
 */
public abstract class MeshListAble {
    /** This object's place in each list it is in. */
    final Map<MeshListRef, Link> links = new HashMap<MeshListRef, Link>(2);

    static final class Link {
        MeshListAble object;
        Link prev;
        Link next;

        Link(MeshListAble object) {
            this.object = object;
        }
    }
}
