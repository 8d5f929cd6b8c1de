/*
 * Interruption for a resource that became available on a given ESD id; the id alone decides
 * matching, and the resource is optional.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationInterruption;

public class ResourceAvailableInterruption extends ApplicationInterruption 
{
	private int            esdId;
	private Resource rsrc = null;

	public ResourceAvailableInterruption(int esdId)
	{
		this.esdId = esdId;
	}
	
	/**
	 * With the one-argument constructor rsrc stays null, and toString then prints "null" for it.
	 */
	public ResourceAvailableInterruption(int esdId, Resource rsrc)
	{
		this(esdId);
		this.rsrc=rsrc;
	}
	
	public int getEsdId() 
	{
		return esdId;
	}
	
	public Resource getResource()
	{
		return rsrc;
	}
	
	/**
	 * Interruptions of any other type never match; the resource is ignored. The local esdId
	 * shadows the field, hence this.esdId.
	 */
	public boolean matches(ApplicationInterruption interruption)
	{
		if (interruption instanceof ResourceAvailableInterruption) {
			int esdId = ((ResourceAvailableInterruption)interruption).getEsdId(); 
			return esdId == this.esdId; 
		}
		return false;
	}

	public String toString()
	{
		return "Resource Available Interruption: " + rsrc + ", available on ESD: " + esdId;
    }
}
