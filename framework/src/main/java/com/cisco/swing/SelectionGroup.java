package com.cisco.swing;

import java.util.ArrayList;

/**
 * Keeps a key (a digit, a day) selected in at most one member: selecting it in one member clears
 * it in the others.
 */
public abstract class SelectionGroup<M extends SelectionGroup.Member> {
    public interface Member {
        void setGroup(SelectionGroup g);

        void clearKey(int key);
    }

    private final ArrayList<M> members = new ArrayList<M>();

    public void add(M m) {
        members.add(m);
        m.setGroup(this);
    }

    public void remove(M m) {
        members.remove(m);
        m.setGroup(null);
    }

    void selected(Member source, int key) {
        for (M m : members) {
            if (m != source) {
                m.clearKey(key);
            }
        }
    }
}
