/*
 * Confirms a send-DTMF-signal request using header type 92. It carries only the invoke ID, which
 * the superclass reads and writes. The Hashtable form stores that ID as a decimal string under
 * "invokeid", and the Hashtable constructor parses it back.
 */
package com.cisco.Ged188.io;

import java.io.IOException;
import java.util.Hashtable;

public class CRACTISendDTMFSignalConf extends CRACTIInvokeMessage {

	private static final String INVOKE_ID = "invokeid";

	CRACTISendDTMFSignalConf() {}

	CRACTISendDTMFSignalConf( CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException 
	{

		super( mhdr, in );
	}
	public CRACTISendDTMFSignalConf(long invokeId_l)
	{
		super(new CRACTIMessageHeader(92),invokeId_l);
	}
	/**
	 * Reuses the request's invokeId so the confirmation matches the request it answers.
	 */
	public CRACTISendDTMFSignalConf(CRACTISendDTMFSignalReq msg){
		this(msg.invokeId);
	}

	@Override
	public void writeMSG( CRACTIOutputStream out, int acmiVersion ) throws IOException {                 
		super.writeMSG(out, acmiVersion);
	}                                                                        

	@Override
	public String paramString(){
		return super.paramString();
	}
	/** Build from string */
	public CRACTISendDTMFSignalConf(Hashtable paramTable){
		// Throws NumberFormatException if "invokeid" is absent or not a decimal number.
		this(Long.parseLong((String)paramTable.get(INVOKE_ID)));
	}
	@Override
	public Hashtable getParams() {
		Hashtable table = new Hashtable(10);
		table.put(INVOKE_ID, Long.toString(invokeId));
		return table;
	}

}
