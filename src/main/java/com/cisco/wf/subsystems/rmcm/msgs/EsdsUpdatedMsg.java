/*
 * A type-76 ESD message carrying a batch of ESD data and reskill data rather than a single ESD, so
 * it passes 0 as the ESD ID to EsdMsg. Both arrays are stored as given.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.rmcm.EsdData;
import com.cisco.wf.subsystems.rmcm.ReskillData;

import java.util.Hashtable;

public class EsdsUpdatedMsg extends EsdMsg 
{
	private EsdData[] esd_list = null;
	private ReskillData[] reskill_list = null;
	
	public EsdsUpdatedMsg(EsdData[] esd_list, ReskillData[] reskill_list,
            String[] agtList, Hashtable datamap)
	{
		super(76, 0, agtList, datamap);
		this.esd_list = esd_list;
        this.reskill_list = reskill_list;
	}
	
	public EsdData[] getEsdList() { return esd_list; }
	public ReskillData[] getReskillList() { return reskill_list; }
	
    public String getDescription() {
		// A null list gets fixed text, but an empty array falls through the loop and yields
		// "EsdsUpdatedMsg (Esd List: )".
		if (esd_list == null) return "EsdsUpdatedMsg - (Empty Esd List)";

		StringBuffer outputBuf = new StringBuffer("EsdsUpdatedMsg (Esd List: ");
		for (int i=0; i<esd_list.length; i++)
		{
			// Each entry's CSQ data supplies a name and ID; two entries named A and B with IDs 1
			// and 2 print "A(1) B(2) ".
			EventServiceDeskData csqData = esd_list[i].getCSQData();
			outputBuf.append(csqData.getDescName());
			outputBuf.append("(");
			outputBuf.append(csqData.getID());
			outputBuf.append(") ");
		}
		outputBuf.append(")");
		return outputBuf.toString();
	}
}
