/*
 * Holds a resource group's agents as both AgentData objects and plain ID strings, on top of the ID
 * and name in GenericIAQData. The two arrays are set independently and stored as given; nothing
 * here keeps them consistent or non-null.
 */
package com.cisco.wf.admin.iaq;

/**
 * Resource Group Data. Data structure for a resource group.
 */
public class ResourceGroupData extends GenericIAQData
{
    /** RG*/
    private AgentData[] agentList;
    /** All RG agent IDs*/
    private String[] agentIdList;
    
    public ResourceGroupData(int ID)
    {
        super(ID);
    }

    public ResourceGroupData(int ID, String name)
    {
        super(ID, name);
    }
            
    public ResourceGroupData(int ID, String name, AgentData[] agentList)
    {
        super(ID, name);
        this.agentList = agentList;
    }
        
    public AgentData[] getAgentList()
    {
        return agentList;
    }

    public void setAgentList(AgentData[] agentList)
    {
        this.agentList = agentList;
    }
    
    public void setAgentIdList(String[] agentIdList)
    {
        this.agentIdList = agentIdList;
    }
    
    public String[] getAgentIdList()
    {
        return agentIdList;
    }
              
}
