package com.cisco.util.meshlist;

/**
 * One ordered list of a {@link MeshListGroup}.
 */
public final class MeshListRef {
    MeshListAble.Link head;
    MeshListAble.Link tail;
    int size;
    final MeshListGroup group;

    MeshListRef(MeshListGroup group) {
        this.group = group;
    }
}
