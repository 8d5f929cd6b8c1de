package com.cisco.wf.admin.iaq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * ESD Resource Info. Contains the algorithm selection criteria to use and either the agent selection list for skill-based algorithms
 * or the config select order for config-based algorithms.
 */
public class EsdResourceInfo
{
	//the ordered list of agents
	private AgentData[] agentList = null;

	//order/level of each agent, keyed by user id
	private Map resourceSkillList = null;

	//if the resources have valid order as configured
	private boolean configOrdered = true;

	private EsdResourceInfo()
	{ }

	/**
	 * Any criterion other than the six skill names below, matched ignoring case, builds the list
	 * by configured order. resourceSelectionCrit must be non-null, since equalsIgnoreCase is
	 * called on it. A null bucket list is treated as empty.
	 */
	public EsdResourceInfo(String resourceSelectionCrit, ArrayList agentBucketList)
	{
		if (agentBucketList == null)
		{
			agentBucketList = new ArrayList();
		}
		if (resourceSelectionCrit.equalsIgnoreCase("Least Skilled") ||
				resourceSelectionCrit.equalsIgnoreCase("Least Skilled by Weight") ||
				resourceSelectionCrit.equalsIgnoreCase("Least Skilled by Order") ||
				resourceSelectionCrit.equalsIgnoreCase("Most Skilled") ||
				resourceSelectionCrit.equalsIgnoreCase("Most Skilled by Weight") ||
				resourceSelectionCrit.equalsIgnoreCase("Most Skilled by Order"))
		{
			// Each element must be an Object[] of AgentData. The element's position in the list
			// becomes the skill level.
			makeAgentListOrderedBySkill(agentBucketList.toArray());
		} else
		{
			makeAgentListOrderedByConfig(agentBucketList);
		}
	}

	public AgentData[] getAgentData()
	{
		return agentList;
	}

	public boolean containsResource(String rsrcId)
	{
		Object obj = resourceSkillList.get(rsrcId);
		if (obj != null)
			return true;
		else 
			return false;
	}

	/**
	 * Returns 0 for an unknown id. Stored orders and levels start at 1, so 0 means "not present".
	 */
	public int getOrder(String rsrcId)
	{
		int order = 0;

		Integer orderInt = (Integer)resourceSkillList.get(rsrcId);
		if (orderInt != null)
		{
			order = orderInt.intValue();
		}
		return order;
	}
	
	

	//builds a trace string of the resource order
	public StringBuffer getResourceOrderString()
	{
		StringBuffer traceStr = new StringBuffer("EsdResourceInfo:ResourceOrder: ");
		if (agentList == null)
		{
		    traceStr.append("agentList is null");
		    return traceStr;
		}
		
		for (int i = 0; i < agentList.length; i++)
		{
			String rsrcId = agentList[i].getUserID();
			Integer order = (Integer)resourceSkillList.get(rsrcId);
			// An entry with a null id or no map entry is still traced, as a marker, so the count
			// of entries matches agentList.
			if (rsrcId != null && order != null)
			{
				traceStr.append(" rsrcId: " + rsrcId + " / order: " + order.toString());
			} else 
			{
				traceStr.append(" invalid list enries ");
			}
		}
		return traceStr;
	}

	//false if there were invalid configured orders, which were patched up
	public boolean isConfigOrdered()
	{
		return this.configOrdered;
	}

	////priv interface

	//init agent list from the buckets of agents
	private void makeAgentListOrderedBySkill(Object[] agentBucketList)
	{
		resourceSkillList = new HashMap(50);
		Vector agentListV = new Vector();
		//array index is level (i.e., level 0 first, then level 1, etc)
		for (int level = 0; level < agentBucketList.length; level++)
		{
			Object[] agentBucket = (Object[]) agentBucketList[level];
			if (agentBucket != null)
			{
				for (int i2 = 0; i2 < agentBucket.length; i2++)
				{
					AgentData agent =(AgentData)agentBucket[i2];
					String rsrcId = agent.getUserID();
					agentListV.add(agent);
					// An agent found in several buckets is added to agentList once per bucket, but
					// the map keeps only the last level. For example, an agent in buckets 0 and 2
					// maps to level 3.
					addToResourceSkill(rsrcId, level+1);		//skill level order starts at 1
				}
			}
		}
		//put set of resources into agentList
		this.agentList = new AgentData[agentListV.size()];
		for (int i3 = 0; i3 < this.agentList.length; i3++)
		{
			this.agentList[i3] = (AgentData) agentListV.elementAt(i3);
		}
	}

	private void makeAgentListOrderedByConfig(ArrayList agents)
	{
		ArrayList list = new ArrayList();

		for (int i1 = 0; i1 < agents.size(); i1++)
		{
			Object[] agentBucket = (Object[])agents.get(i1);
			if (agentBucket != null)
			{
				for (int i2 = 0; i2 < agentBucket.length; i2++)
				{
					AgentData ad = (AgentData)agentBucket[i2];
					//agents without a configured order go last
					if (ad.getOrder() < 0)
					{
						// MAX_VALUE sorts unordered agents after all configured ones. This mutates
						// the caller's AgentData.
						ad.setOrder(Integer.MAX_VALUE);
					}
					list.add(ad);
				}
			}
		}

		//sort the agent data list by order
		Comparator comparator = new Comparator()
		{
			public int compare(Object obj1, Object obj2)
			{
				int order1 = ((AgentData)obj1).getOrder();
				int order2 = ((AgentData)obj2).getOrder();
				// Compares instead of subtracting, so MAX_VALUE minus a negative order cannot
				// overflow.
				return (order1 < order2) ? -1 : ((order1 == order2) ? 0 : 1);
			}

			public boolean equals(Object obj)
			{
				return super.equals(obj);
			}

		};
		// Collections.sort is stable, so agents with equal orders keep their input order.
		Collections.sort(list, comparator);

		//put sorted list into agentList
		resourceSkillList = new HashMap(50);
		this.agentList = new AgentData[list.size()];
		for(int i = 0; i < list.size(); i++)
		{
			AgentData agent = (AgentData)list.get(i);
			// Orders are renumbered 1..n. With the data in main, a3=1, a4=2, a6=2, a5=3 and
			// a1=a2=-1 sort to a3,a4,a6,a5,a1,a2. Then a6 becomes 3, a5 4, a1 5, a2 6, and
			// configOrdered goes false.
			int order = i + 1;
			if (agent.getOrder() != order)
			{
				this.configOrdered = false;
				//simply patch up order so we can continue processing/choosing
				agent.setOrder(order);
			}
			this.agentList[i] = agent;
			String rsrcId = agent.getUserID();
			addToResourceSkill(rsrcId, order);
		}
	}

	//resource could be in more than one bucket; the last one wins
	private void addToResourceSkill(String rsrcId, int levelOrOrder)
	{
		this.resourceSkillList.put(rsrcId, levelOrOrder);	
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(agentList.length + " agents=[");
		for (int i = 0; i < agentList.length; i++)
		{
			AgentData agent = agentList[i];
			String userID = agent.getUserID();
			if (i > 0) sb.append(";");
			sb.append(userID).append("#").append( this.getOrder(userID));
		}
		sb.append("]");
		return sb.toString();
	}


	////main

	public static void main(String[] argv)
	{
		// Both instances share the same AgentData objects. The second, config-ordered one rewrites
		// their orders in place.
		AgentData a1 = new AgentData("a1");  a1.setOrder(-1);
		AgentData a2 = new AgentData("a2");  a2.setOrder(-1);
		AgentData a3 = new AgentData("a3");  a3.setOrder(1);
		AgentData a4 = new AgentData("a4");  a4.setOrder(2);
		AgentData a5 = new AgentData("a5");  a5.setOrder(3);
		AgentData a6 = new AgentData("a6");  a6.setOrder(2);
		AgentData[] r = new AgentData[]{a1,a2,a3,a4,a5,a6};
		ArrayList l = new ArrayList(); l.add(r); 
		EsdResourceInfo e1 = new EsdResourceInfo("Most Skilled", l);
		System.out.println("EsdResourceInfo Most Skilled: " + e1);
		EsdResourceInfo e2 = new EsdResourceInfo("abc", l);
		System.out.println("EsdResourceInfo: " + e2);
	}
}
