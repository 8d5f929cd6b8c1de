/*
 * Holds the state of one consult call: the consult contact and its ICD id, the conferencing and
 * conferenced resources, and the destinations contacted. It also keeps a flag for whether the
 * conferencing resource's disconnect is processed.
 */
package com.cisco.wf.reporting;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Vector;

public class ConfToRPData {

	//
	// Stores the data relevant to a consult call: the consult
	// contact, the conferencing and conferenced resources and
	// the destinations contacted.
	//

	private Contact consultCt = null;
	private int consultCtID;
	private String conferencingRsrc = null;
	private String conferencedRsrc = null;
	private Vector contactedEsds = null;
	private boolean processConferencingRsrcDisc = true;


	public ConfToRPData(Contact consultCt, String conferencingRsrc, String conferencedRsrc) {
		this.consultCt = consultCt;
		// consultCt must be non-null; its id is read once here into an int, so getConsultCtID
		// returns this saved value.
		this.consultCtID = consultCt.getICDContactID();
		this.conferencingRsrc = conferencingRsrc;
		this.conferencedRsrc = conferencedRsrc;
	}

	public Contact getConsultCt() {
		return consultCt;
	}

	public int getConsultCtID() {
		return consultCtID;
	}

	public String getConferencedRsrc() {
		return conferencedRsrc;
	}
	
	public void setConferencedRsrc(String rsrc) {
		conferencedRsrc = rsrc;
	}

	public String getConferencingRsrc() {
		return conferencingRsrc;
	}

	public void setContactedEsds(Vector _contactedEsds) {
		contactedEsds = _contactedEsds;
	}

	public Vector getContactedEsds() {
		return contactedEsds;
	}

	/**
	 * Linear scan returning the first entry whose id matches, or null if none. setContactedEsds
	 * must have been called first, since the vector starts null, and every element must be an
	 * EsdContacted.
	 */
	public EsdContacted getContactedEsd(int esdId) {
		int i = 0;
		for (i= 0; i<contactedEsds.size(); i++) {
			if (((EsdContacted)contactedEsds.elementAt (i)).getEsdId() == esdId) {
				return (EsdContacted)contactedEsds.elementAt (i);
			}
		}
		return null;
	}

	public void setProcessConferencingRsrcDisc(boolean _processConferencingRsrcDisc) {
		processConferencingRsrcDisc = _processConferencingRsrcDisc;
	}

	public boolean getProcessConferencingRsrcDisc() {
		return processConferencingRsrcDisc;
	}
}
