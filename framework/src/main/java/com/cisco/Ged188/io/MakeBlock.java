package com.cisco.Ged188.io;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list into consecutive blocks of at most blockSize entries, so that a long list goes
 * out in several messages. GetNextBlock gives null after the last block (at once for an empty
 * or null list).
 */
public class MakeBlock
{
    private final List list;
    private final int blockSize;
    private int next = 0;

    public MakeBlock(final List list, final int blockSize)
    {
        if(blockSize <= 0) throw new IllegalArgumentException("invalid block size: " + blockSize);
        this.list = list;
        this.blockSize = blockSize;
    }

    public AbstractList GetNextBlock()
    {
        if(list == null || next >= list.size()) return null;
        final int end = Math.min(next + blockSize, list.size());
        final ArrayList block = new ArrayList(list.subList(next, end));
        next = end;
        return block;
    }
}
