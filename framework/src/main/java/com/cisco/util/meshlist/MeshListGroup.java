package com.cisco.util.meshlist;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of ordered lists (sub mesh lists) over the same objects: an object may be in many of
 * the group's lists, at most once in each. Walking a list with getNext / getPrevious costs
 * nothing per step. Callers synchronize on the group when they change it from several threads.
 */
public class MeshListGroup {
    private final List<MeshListRef> lists = new ArrayList<MeshListRef>();

    public synchronized MeshListRef addSubMeshList() {
        MeshListRef ref = new MeshListRef(this);
        lists.add(ref);
        return ref;
    }

    /** Removes the list, taking every object out of it. */
    public synchronized void removeSubMeshList(MeshListRef ref) {
        for (MeshListAble.Link l = ref.head; l != null; l = l.next) l.object.links.remove(ref);
        ref.head = ref.tail = null;
        ref.size = 0;
        lists.remove(ref);
    }

    public synchronized boolean isOnList(MeshListAble o, MeshListRef ref) {
        return o.links.containsKey(ref);
    }

    public synchronized int getSize(MeshListRef ref) {
        return ref.size;
    }

    public synchronized MeshListAble getFirstInList(MeshListRef ref) {
        return ref.head == null ? null : ref.head.object;
    }

    public synchronized MeshListAble getLastInList(MeshListRef ref) {
        return ref.tail == null ? null : ref.tail.object;
    }

    /** The object after o in the list, or null if o is last or not in the list. */
    public synchronized MeshListAble getNext(MeshListAble o, MeshListRef ref) {
        MeshListAble.Link l = o.links.get(ref);
        return l == null || l.next == null ? null : l.next.object;
    }

    public synchronized MeshListAble getPrevious(MeshListAble o, MeshListRef ref) {
        MeshListAble.Link l = o.links.get(ref);
        return l == null || l.prev == null ? null : l.prev.object;
    }

    public synchronized void insertAtTail(MeshListAble o, MeshListRef ref) {
        insertAfter(ref.tail == null ? null : ref.tail.object, o, ref);
    }

    public synchronized void insertAtFront(MeshListAble o, MeshListRef ref) {
        insertAfter(null, o, ref);
    }

    /**
     * Puts o right after prev (at the front if prev is null). An object already in the list is
     * moved; prev must be in the list.
     */
    public synchronized void insertAfter(MeshListAble prev, MeshListAble o, MeshListRef ref) {
        if (prev == o) return;
        removeFromList(o, ref);
        MeshListAble.Link p = prev == null ? null : prev.links.get(ref);
        if (prev != null && p == null) {
            throw new IllegalArgumentException("insertAfter: " + prev + " is not in the list");
        }
        MeshListAble.Link l = new MeshListAble.Link(o);
        l.prev = p;
        l.next = p == null ? ref.head : p.next;
        if (l.next != null) l.next.prev = l; else ref.tail = l;
        if (p != null) p.next = l; else ref.head = l;
        o.links.put(ref, l);
        ref.size++;
    }

    public synchronized void removeFromList(MeshListAble o, MeshListRef ref) {
        MeshListAble.Link l = o.links.remove(ref);
        if (l == null) return;
        if (l.prev != null) l.prev.next = l.next; else ref.head = l.next;
        if (l.next != null) l.next.prev = l.prev; else ref.tail = l.prev;
        ref.size--;
    }

    public synchronized void removeFromAllLists(MeshListAble o) {
        for (MeshListRef ref : new ArrayList<MeshListRef>(o.links.keySet())) removeFromList(o, ref);
    }

    /** Puts replacement in every place of every list where old stands; old is then in none. */
    public synchronized void replaceObject(MeshListAble old, MeshListAble replacement) {
        for (MeshListRef ref : new ArrayList<MeshListRef>(old.links.keySet())) {
            MeshListAble.Link l = old.links.remove(ref);
            l.object = replacement;
            replacement.links.put(ref, l);
        }
    }

    public synchronized MeshListAble[] dumpSubMeshList2Array(MeshListRef ref) {
        MeshListAble[] a = new MeshListAble[ref.size];
        int i = 0;
        for (MeshListAble.Link l = ref.head; l != null; l = l.next) a[i++] = l.object;
        return a;
    }
}
