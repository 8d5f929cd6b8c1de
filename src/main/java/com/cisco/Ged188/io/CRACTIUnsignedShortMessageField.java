/*
 * Holds one unsigned 16-bit value for a CRACTI message, read from or written to the stream after
 * the tag handling done by the parent class.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public class CRACTIUnsignedShortMessageField extends CRACTIMessageField
{
   public final Integer value;

   CRACTIUnsignedShortMessageField()
   {
      super();

      value = null;
   }

   /**
    * length is not used; the value comes from a single readUSHORT call.
    */
   CRACTIUnsignedShortMessageField(short tag, short length, CRACTIInputStream in) throws IOException
   {
      super(tag);

      value = new Integer(in.readUSHORT());
   }

   CRACTIUnsignedShortMessageField(short tag, Integer value)
   {
      super(tag);

      if (value == null) { throw new IllegalArgumentException("invalid null value"); }
      // Rejects values outside the unsigned 16-bit range, such as 65536 or -1, before they can
      // reach writeUSHORT.
      if (value.intValue() < 0 || value.intValue() > 65535) { throw new IllegalArgumentException(
            "invalid ushort value: " + value); }

      this.value = value;
   }

   protected void writeMFIELD(CRACTIOutputStream out) throws IOException
   {
      super.writeMFIELD(out);

      out.writeUSHORT(value);
   }

   public String toString()
   {
      return value.toString();
   }
}
