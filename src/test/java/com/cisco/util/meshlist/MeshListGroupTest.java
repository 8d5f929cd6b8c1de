package com.cisco.util.meshlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * An object stands in several ordered lists at once: moving it in one keeps the others, taking
 * it out of all empties its places, and a replacement takes its places in every list.
 */
public class MeshListGroupTest {
    static class Item extends MeshListAble {
    }

    @Test
    public void objectsKeepTheirPlaceInEachList() {
        MeshListGroup g = new MeshListGroup();
        MeshListRef a = g.addSubMeshList();
        MeshListRef b = g.addSubMeshList();
        Item x = new Item(), y = new Item(), z = new Item();
        g.insertAtTail(x, a);
        g.insertAtTail(y, a);
        g.insertAtFront(z, a);
        g.insertAtTail(y, b);
        g.insertAtTail(x, b);
        assertArrayEquals(new MeshListAble[] {z, x, y}, g.dumpSubMeshList2Array(a));

        g.insertAfter(y, z, a);                 // moves z behind y in a only
        assertArrayEquals(new MeshListAble[] {x, y, z}, g.dumpSubMeshList2Array(a));
        assertArrayEquals(new MeshListAble[] {y, x}, g.dumpSubMeshList2Array(b));

        Item w = new Item();
        g.replaceObject(x, w);
        assertArrayEquals(new MeshListAble[] {w, y, z}, g.dumpSubMeshList2Array(a));
        assertSame(w, g.getNext(y, b));
        assertFalse(g.isOnList(x, a));

        g.removeFromAllLists(y);
        assertArrayEquals(new MeshListAble[] {w, z}, g.dumpSubMeshList2Array(a));
        assertArrayEquals(new MeshListAble[] {w}, g.dumpSubMeshList2Array(b));
        assertNull(g.getPrevious(w, b));
    }
}
