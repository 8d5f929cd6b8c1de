/*
 * Collects, for one resource id, the queue entries to add (each a CSQOrder built from an id and an
 * order) and the ids to remove, in two growing vectors.
 */
package com.cisco.wf.subsystems.rmcm;

import java.util.Vector;

public class ReskillData
{
	private Vector addedCSQs   = new Vector();
	private Vector removedCSQs = new Vector();
	private String rsrcID      = null;

	ReskillData(String rsrcID)
	{
		this.rsrcID = rsrcID;
	}

	String getRsrcID()
	{
		return rsrcID;
	}

	/**
	 * Returns the live vector, so changes a caller makes show up in this object.
	 */
	Vector getAddedCSQs()
	{
		return addedCSQs;
	}

	Vector getRemovedCSQs()
	{
		return removedCSQs;
	}

	void setAddedCSQ(int csqID, int order)
	{
		addedCSQs.add(new CSQOrder(csqID, order));
	}

	void setRemovedCSQ(Integer csqID)
	{
		removedCSQs.add(csqID);
	}
}
