/*
 * Confirms a set-agent-state request using header type 39. It carries only the invoke ID, which
 * the superclass reads and writes. The Hashtable form stores that ID as a decimal string under
 * "invokeid", and the Hashtable constructor parses it back.
 */
package com.cisco.Ged188.io;

import java.io.IOException;
import java.util.Hashtable;

public class CRACTISetAgentStateConf extends CRACTIInvokeMessage {

	CRACTISetAgentStateConf() {}

	CRACTISetAgentStateConf( CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)

	throws IOException 
	{

		super( mhdr, in );
	}

	/**
	 *  Copy constructor 
	 */
	public CRACTISetAgentStateConf(CRACTISetAgentStateConf msg) 
	{
		super (new CRACTIMessageHeader(39),msg);
	}

	public CRACTISetAgentStateConf(long invokeId_l) 
	{
		super (new CRACTIMessageHeader(39),invokeId_l);

	}

	/** Build from string */
	public CRACTISetAgentStateConf(Hashtable paramTable){
		// Throws NumberFormatException if "invokeid" is absent or not a decimal number.
		this(Long.parseLong((String)paramTable.get("invokeid")));
	}
	@Override
	public Hashtable getParams() {
		Hashtable table = new Hashtable(10);
		// Stored under the same key the Hashtable constructor reads, so the table can rebuild this
		// confirmation.
		table.put(new String("invokeid"), Long.toString(invokeId));
		return table;
	}


	@Override
	public void writeMSG( CRACTIOutputStream out, int acmiVersion ) throws IOException {                 
		super.writeMSG(out, acmiVersion);
	}
	@Override                                                                
	public String paramString() {                                    
		return super.paramString();
	}    
}
