/*
 * Holds one tagged field whose value is an unsigned int, read with readUINT and written with
 * writeUINT after the base class writes its part.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public class CRACTIUnsignedIntMessageField
        extends CRACTIMessageField {
	public final Integer value;

	CRACTIUnsignedIntMessageField() { value = null; }

	CRACTIUnsignedIntMessageField(short tag, short length,
						   CRACTIInputStream in)
		throws IOException {
		super(tag);
		value = new Integer(in.readUINT());
	}

	CRACTIUnsignedIntMessageField(short tag, Integer value ) {
		super(tag);
		// Rejects null because writeMFIELD and toString use the value directly.
		if (value == null) {
			throw new IllegalArgumentException("invalid null value");
		} else {
			this.value = value;
		}
	}

	@Override
	protected void writeMFIELD(CRACTIOutputStream out)
	throws IOException {
		super.writeMFIELD(out);
		out.writeUINT(value);
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
