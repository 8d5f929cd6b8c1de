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
	
	public String getResourceName()
	{
			// Throws NullPointerException if rsrc is null.
			return rsrc.getName();
	}
	
	public boolean matches(ApplicationInterruption interruption)
	{
		if (interruption instanceof ResourceUnAvailableInterruption) {
			String res = ((ResourceUnAvailableInterruption)interruption).getResourceName(); 
			// Matching compares resource names only. Either side having a null resource throws,
			// while null names compare equal.
			return java.util.Objects.equals(res, rsrc.getName()) ; 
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
	 * Replacing the resource changes the name that matches() compares.
	 */
	public void setInterruptedRsrc(Resource rs)
	{
	    this.rsrc = rs;
	}
}
