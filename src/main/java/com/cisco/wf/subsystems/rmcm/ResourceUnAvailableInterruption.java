/*
 * Interruption carrying the resource that became unavailable; the resource can be swapped after
 * creation, and both matching and toString cope with a missing one.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationInterruption;

public class ResourceUnAvailableInterruption extends ApplicationInterruption 
{
	private Resource rsrc = null;

	public ResourceUnAvailableInterruption(Resource rsrc)
	{
		this.rsrc=rsrc;
	}
		
	public Resource getResource()
	{
			return rsrc;
	}
	
	/**
	 * Throws NullPointerException when no resource is set, unlike toString and matches, which
	 * handle null.
	 */
	public String getResourceName()
	{
			return rsrc.getName();
	}
	
	public boolean matches(ApplicationInterruption interruption)
	{
		if (interruption instanceof ResourceUnAvailableInterruption) {
			Resource other = ((ResourceUnAvailableInterruption)interruption).getResource();
			String res = (other == null) ? null : other.getName(); 
			// Matching compares resource names only. A null resource is treated as a null name,
			// and null names compare equal.
			return java.util.Objects.equals(res, (rsrc == null) ? null : rsrc.getName()) ; 
		}
		return false;
	}

	public String toString()
	{
		if(rsrc != null) {
			return "Resource UnAvailable Interruption: " + rsrc.getName();
		}
		return "Resource UnAvailable Interruption: rsrc is null";
    }
	
	/**
	 * The new resource's name is what matches and toString use afterwards; passing null is
	 * allowed.
	 */
	public void setInterruptedRsrc(Resource rs)
	{
	    this.rsrc = rs;
	}
}
