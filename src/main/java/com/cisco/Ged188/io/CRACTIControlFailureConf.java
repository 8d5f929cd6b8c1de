package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Control failure confirmation: a failure code and an error code in fixed fields, then at most one
 * optional text field with tag 7.
 */
public class CRACTIControlFailureConf extends CRACTIInvokeMessage {
	/** Failure code. */
	public final int _failureCode;

	/** Error code. */
	public final int _errorCode;

	/** Text message. */
	public String _text = "";

	/** Constructor for MFieldMessage */
	CRACTIControlFailureConf() {
		_failureCode = -1;
		_errorCode = -1;
		_text = "";
	}

	/** Creates a new <code>CRACTIControlFailureConf</code> instance. */
	public CRACTIControlFailureConf(CRACTIMessageHeader mhdr,
		CRACTIInputStream in, Integer acmiVersion) throws IOException,
			CRACTIInvalidMessageException {
		super(mhdr, in);

		// Fixed fields are read in the order writeMSG writes them: failure code as an unsigned
		// short, then error code as an unsigned int.
		_failureCode = in.readUSHORT();
		_errorCode = in.readUINT();

		// Only one trailing field is read here; any bytes after it are left in the stream.
		if (in.available() > 0) {
			CRACTIMessageField mfield = in.readMFIELD();
			// A null field is treated the same as no text at all.
			if (mfield == null) {
				_text = "";
			} else if (mfield.tag != 7) {
				// Any tag other than 7 rejects the whole message, and the exception carries invoke
				// id 0, not this message's id.
				throw new CRACTIInvalidMessageException(
					"illegal message field of type: " + mfield.tagString(), 0L,
					3);
			} else {
				String tempStr = ((CRACTIUTF8StringMessageField) mfield).value;
				// Text over the 255 limit checked by checkStringLength throws rather than being
				// truncated.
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
	 * Creates a new <code>CRACTIControlFailureConf</code> instance with the
	 * specified parameters.
	 * 
	 * @param invokeID
	 *            Invoke id.
	 * @param failureCode
	 *            Failure code.
	 * @param errorCode
	 *            Error code.
	 * @param text
	 *            Text message.
	 */
	public CRACTIControlFailureConf(long invokeID, int failureCode,
		int errorCode, String text) {
		// Header 35 identifies this message; both value constructors use it.
		super(new CRACTIMessageHeader(35), invokeID);
		_failureCode = failureCode;
		_errorCode = errorCode;
		// A null text keeps the "" default, so writeMSG then leaves the text field out.
		if (text != null)
			_text = text;
	}

	/**
	 * Creates a new <code>CRACTIControlFailureConf</code> instance with the
	 * specified parameters.
	 * 
	 * @param msg
	 *            Invoke message.
	 * @param failureCode
	 *            Failure code.
	 * @param errorCode
	 *            Error code.
	 * @param text
	 *            Text message.
	 */
	public CRACTIControlFailureConf(CRACTIInvokeMessage msg, int failureCode,
		int errorCode, String text) {
		super(new CRACTIMessageHeader(35), msg);
		_failureCode = failureCode;
		_errorCode = errorCode;
		if (text != null)
			_text = text;
	}

	/**
	 * Creates a new <code>CRACTIControlFailureConf</code> instance with the
	 * specified parameters.
	 * 
	 * @param parmTable
	 *            Hash table of message parameters.
	 */
	public CRACTIControlFailureConf(Hashtable parmTable) {
		// Keys must match those written by getParams. A missing or non-numeric "invokeid",
		// "failurecode" or "errorcode" makes parseLong or parseInt throw NumberFormatException.
		// "text" may be absent.
		this(Long.parseLong((String) parmTable.get("invokeid")), Integer
			.parseInt((String) parmTable.get("failurecode")), Integer
			.parseInt((String) parmTable.get("errorcode")),
			(String) parmTable.get("text"));
	}

	/**
	 * Returns hash table of message parameters.
	 * 
	 * @return Hash table of message parameters.
	 */
	public Hashtable getParams() {
		// Round-trips with the Hashtable constructor: the same four keys, with numbers as decimal
		// strings.
		Hashtable table = new Hashtable(10);
		table.put("invokeid", Long.toString(invokeId));
		table.put("failurecode", Long.toString(_failureCode));
		table.put("errorcode", Integer.toString(_errorCode));
		table.put("text", _text);
		return table;
	}

	/** Writes <code>CRACTIControlFailureConf</code> to output stream. */
	public void writeMSG(CRACTIOutputStream out, int acmiVersion)
		throws IOException {
		super.writeMSG(out, acmiVersion);

		out.writeUSHORT(_failureCode);
		out.writeUINT(_errorCode);

		// An empty text writes no field, and the parser reads a missing field back as "". _text
		// must be non-null here, since it is public and not final.
		if (_text.equals("") == false) {
			CRACTIUTF8StringMessageField mfield = new CRACTIUTF8StringMessageField(
				(short) 7, _text,
				255, true);
			out.writeMFIELD(mfield);
		}
	}

	/** Return message data as a string */
	public String paramString() {
		return super.paramString() + ",failureCode="
		+ CRACTIMessageConstants.FAILURE_CODE.toString(_failureCode)
		+ ",errorCode=" + _errorCode + ", text=" + _text;
	}

}
