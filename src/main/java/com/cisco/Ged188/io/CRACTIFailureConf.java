package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Generic failure confirmation: one status code, then an optional text field with tag 7.
 */
public class CRACTIFailureConf extends CRACTIInvokeMessage {
	/** Status code. */
	public final int _status;

	/** Text message. */
	public String _text = "";

	/** Constructor for MFieldMessage */
	CRACTIFailureConf() {
		_status = -1;
		_text = "";
	}

	/** Creates a new <code>CRACTIFailureConf</code> instance. */
	public CRACTIFailureConf(CRACTIMessageHeader mhdr,
		CRACTIInputStream in, Integer acmiVersion) throws IOException,
			CRACTIInvalidMessageException {
		super(mhdr, in);

		// Status is read as an unsigned int and written back with writeUINT.
		_status = in.readUINT();

		// At most one trailing field is read. A null field or an empty body both give "".
		if (in.available() > 0) {
			CRACTIMessageField mfield = in.readMFIELD();
			if (mfield == null) {
				_text = "";
			} else if (mfield.tag != 7) {
				// Any tag other than 7 rejects the message, with invoke id 0 in the exception.
				throw new CRACTIInvalidMessageException(
					"illegal message field of type: " + mfield.tagString(), 0L,
					3);
			} else {
				String tempStr = ((CRACTIUTF8StringMessageField) mfield).value;
				// Text over the 255 limit throws rather than being truncated.
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,
					255) == false) {
					throw new CRACTIInvalidMessageException(
						"String field exceeds maximum sixe (255): "
								+ mfield.tagString(), 0L,
						23);
				}
				_text = tempStr;
			}
		} else
			_text = "";
	}
	
	/**
	 * Creates a new <code>CRACTIFailureConf</code> instance with the
	 * specified parameters.
	 * 
	 * @param invokeID
	 *            Invoke id.
	 * @param status
	 *            status code.
	 * @param text
	 *            Text message.
	 */
	public CRACTIFailureConf(long invokeID, int status, String text) {
		// Header 1 identifies this message; both value constructors use it.
		super(new CRACTIMessageHeader(1), invokeID);
		_status = status;
		// A null text keeps the "" default, so no text field is written.
		if (text != null)
			_text = text;
	}

	/**
	 * Creates a new <code>CRACTIFailureConf</code> instance with the
	 * specified parameters.
	 * 
	 * @param msg
	 *            Invoke message.
	 * @param status
	 *            status code.
	 * @param text
	 *            Text message.
	 */
	public CRACTIFailureConf(CRACTIInvokeMessage msg, int status, String text) {
		super(new CRACTIMessageHeader(1), msg);
		_status = status;
		if (text != null)
			_text = text;
	}

	/**
	 * Creates a new <code>CRACTIFailureConf</code> instance with the
	 * specified parameters.
	 * 
	 * @param parmTable
	 *            Hash table of message parameters.
	 */
	public CRACTIFailureConf(Hashtable parmTable) {
		// Keys must match those written by getParams. A missing or non-numeric "invokeid" or
		// "status" throws NumberFormatException.
		this(Long.parseLong((String) parmTable.get("invokeid")), Integer
			.parseInt((String) parmTable.get("status")),
			(String) parmTable.get("text"));
	}

	/**
	 * Returns hash table of message parameters.
	 * 
	 * @return Hash table of message parameters.
	 */
	public Hashtable getParams() {
		Hashtable table = new Hashtable(10);
		table.put("invokeid", Long.toString(invokeId));
		table.put("status", Integer.toString(_status));
		table.put("text", _text);
		return table;
	}

	/** Writes <code>CRACTIFailureConf</code> to output stream. */
	public void writeMSG(CRACTIOutputStream out, int acmiVersion)
		throws IOException {
		super.writeMSG(out, acmiVersion);

		out.writeUINT(_status);

		// An empty text writes no field, which the parser reads back as "". _text must be
		// non-null, since it is public and not final.
		if (_text.equals("") == false) {
			CRACTIUTF8StringMessageField mfield = new CRACTIUTF8StringMessageField(
				(short) 7, _text,
				255, true);
			out.writeMFIELD(mfield);
		}
	}

	/** Return message data as a string */
	public String paramString() {
		// The status is shown by its name from STATUS_CODE, not as a raw number.
		return super.paramString() + " statusCode:"
				+ CRACTIMessageConstants.STATUS_CODE.toString(this._status)
				+ " text: " + _text;
	}

}
