/*
 * Mutable holder for a team on top of the ID and name in GenericIAQData: member agent IDs,
 * supervisor IDs, a primary supervisor's ID and name, associated queue IDs, and three
 * call-handling settings. Every array is stored by reference exactly as passed, with no copying or
 * validation. Nothing checks that the primary supervisor appears in the supervisor list or that
 * the arrays hold unique entries.
 */
package com.cisco.wf.admin.iaq;

/**
 * Team Data. Data structure for a Team.
 */
public class TeamData extends GenericIAQData
{
	// Team
	private String[] agentIdList;				//team
	/**
	 * Until their setters run these stay at Java defaults: null for the strings and arrays, 0 for
	 * autoAnswer and false for both flags.
	 */
	private String primarySupervisorID;			//team
	private String[] supervisorIdList;			//team
	private String[] csqIdList;					//team
	private short autoAnswer;					//team
	private boolean acdBusyOnNonAcdBusy;		//team
	private boolean nonAcdBusyOverride;			//team
	private String primarySupervisorName;

	public TeamData(int ID)
	{
		super(ID);
	}

	public TeamData(int ID, String name)
	{
		super(ID, name);
	}

	/**
	 * Sets only the three call-handling settings; the ID arrays and supervisor fields stay null
	 * until their setters are called.
	 */
	public TeamData(int ID, String name, short autoAnswer, boolean acdBusyOnNonAcdBusy, boolean nonAcdBusyOverride)
	{
		super(ID, name);
		this.autoAnswer = autoAnswer;
		this.acdBusyOnNonAcdBusy = acdBusyOnNonAcdBusy;
		this.nonAcdBusyOverride = nonAcdBusyOverride;
	}
	
    public void setAgentIdList(String[] agentIdList)
    {
        this.agentIdList = agentIdList;
    }
    
    public String[] getAgentIdList()
    {
        return agentIdList;
    }
    
    public void setSupervisorIdList(String[] supervisorIdList)
    {
        this.supervisorIdList = supervisorIdList;
    }
    
    public String[] getSupervisorIdList()
    {
        return supervisorIdList;
    }
    
    public void setPrimarySupervisorID(String primarySupervisorID)
    {
        this.primarySupervisorID = primarySupervisorID;
    }
    
    public String getPrimarySupervisorID()
    {
        return primarySupervisorID;
    }
    
    public void setPrimarySupervisorName(String primarySupervisorName)
    {
        this.primarySupervisorName = primarySupervisorName;
    }
    
    public String getPrimarySupervisorName()
    {
        return primarySupervisorName;
    }
    
    
    /**
     * The caller's array is kept as is, so later changes to it are visible through getCSQIdList.
     */
    public void setCSQIdList(String[] csqIdList)
    {
        this.csqIdList = csqIdList;
    }
    
    public String[] getCSQIdList()
    {
        return csqIdList;
    }
        
	public void setAutoAnswer(short autoAnswer)
	{
		this.autoAnswer = autoAnswer;
	}

	public short getAutoAnswer()
	{
		return this.autoAnswer;
	}
	
	public boolean isAcdBusyOnNonAcdBusy() 
	{
		return acdBusyOnNonAcdBusy;
	}

	public void setAcdBusyOnNonAcdBusy(boolean acdBusyOnNonAcdBusy) 
	{
		this.acdBusyOnNonAcdBusy = acdBusyOnNonAcdBusy;
	}

	public boolean isNonAcdBusyOverride() 
	{
		return nonAcdBusyOverride;
	}

	public void setNonAcdBusyOverride(boolean nonAcdBusyOverride) 
	{
		this.nonAcdBusyOverride = nonAcdBusyOverride;
	}

	
}
