package com.cisco.wf.media;

/**
 * A chunk of media data handed from a stream to its reader: the data array, the offset and
 * length of the valid bytes in it, and the end-of-media flag.
 */
public class Buffer {

    protected Object data;
    private int offset;
    protected int length;
    private boolean eom;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isEOM() {
        return eom;
    }

    public void setEOM(boolean eom) {
        this.eom = eom;
    }
}
