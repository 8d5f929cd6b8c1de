/*
 * A type-16 ESD message announcing a deletion, adding nothing beyond the ID, agent list and data
 * map held by EsdMsg.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.Hashtable;

public class EsdDeletedMsg extends EsdMsg 
{
	public EsdDeletedMsg(int id, String[] agtList, Hashtable datamap)
	{
		super(16, id, agtList, datamap);
	}

    public String getDescription() {
		return "EsdDeletedMsg (Esd Id:" + this.getEsdId() + ")";
	}
}
