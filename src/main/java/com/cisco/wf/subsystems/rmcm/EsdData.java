/*
 * Pairs a service desk's event data with its resource info; both are set only in the constructor
 * and the getters return them as stored.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.wf.admin.iaq.EsdResourceInfo;
import com.cisco.wf.admin.iaq.EventServiceDeskData;

public class EsdData {

    private EventServiceDeskData csqData;
    private EsdResourceInfo csqInfo;

    public EsdData(EventServiceDeskData csqData, EsdResourceInfo csqInfo) {
        super();
        this.csqData = csqData;
        this.csqInfo = csqInfo;
    }

    public EventServiceDeskData getCSQData() {
        return csqData;
    }

    public EsdResourceInfo getCSQInfo() {
        return csqInfo;
    }

	@Override
	public String toString() {
		// Each part prints through its own toString, and a null part prints as null.
		return "EsdData [csqData=" + csqData + ", csqInfo=" + csqInfo + "]";
	}

}
