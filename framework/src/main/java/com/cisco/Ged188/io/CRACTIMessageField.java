package com.cisco.Ged188.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A floating field: tag (UCHAR), data length (UCHAR), data. A field is read by the constructor
 * CTOR_PARAMS (tag, length, stream over exactly its data) of the class registered for its tag.
 * writeMFIELD writes the tag and a length place-holder, then the subclass its data;
 * CRACTIOutputStream.writeMFIELD sets the length from what was written.
 */
public abstract class CRACTIMessageField implements CRACTIMessageConstants
{
    static final Class[] CTOR_PARAMS = {Short.TYPE, Short.TYPE, CRACTIInputStream.class};

    /** Tag -> field class. */
    static final Map<Short, Class> CLASSES = new HashMap<Short, Class>();

    static
    {
        for(int tag = 0; tag <= 255; tag++)
        {
            CLASSES.put((short)tag, CRACTIUTF8StringMessageField.class);
        }
        register(CRACTIUnspecMessageField.class, 2, 9, 49);
        register(CRACTINStringMessageField.class, 5, 25, 26, 27, 28, 29, 34, 76);
        register(CRACTIUnsignedIntMessageField.class, 39, 56, 72, 73, 89, 129, 131, 132, 141, 150, 241,
            174, 175, 184, 187, 192, 193, 202, 208, 213, 216);
        register(CRACTIUnsignedShortMessageField.class, 40, 57, 59, 61, 64, 65, 87, 88, 123, 183, 242, 243,
            185, 186, 188, 189, 191, 195, 198, 205, 224, 228);
        register(CRACTIIntMessageField.class, 62, 63, 97);
        register(CRACTILongMessageField.class, 177, 178, 179, 180);
        register(CRACTIUnsignedIntLongMessageField.class, 200);
        register(CRACTINamedVariableMessageField.class, 82);
        register(CRACTINamedArrayMessageField.class, 83);
        register(CRACTIAgentIDLong.class, 194);
        register(CRACTIRemaskField.class, CRACTIMessage.REMASK_TAG);
    }

    private static void register(final Class clazz, final int... tags)
    {
        for(final int tag : tags)
        {
            CLASSES.put((short)tag, clazz);
        }
    }

    public final short tag;

    CRACTIMessageField()
    {
        this.tag = -1;
    }

    CRACTIMessageField(final short tag)
    {
        if(tag < 0 || tag > 255) throw new IllegalArgumentException("invalid tag: " + tag);
        this.tag = tag;
    }

    protected void writeMFIELD(final CRACTIOutputStream out)
    throws IOException
    {
        out.writeUCHAR(tag);
        out.writeUCHAR((short)0);
    }

    public String tagString()
    {
        return CRACTIMessageConstants.TAG.toString(tag);
    }
}
