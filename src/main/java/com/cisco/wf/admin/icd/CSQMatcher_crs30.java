package com.cisco.wf.admin.icd;

import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.CsqType;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.GenericIAQData;
import com.cisco.wf.admin.icd.entity.CSQBean_crs30;
import com.cisco.wf.admin.icd.entity.ResourceBean_crs30;

import java.util.ArrayList;

/**
 * Adapts AgentData and EventServiceDeskData to ResourceBean_crs30 and CSQBean_crs30, runs
 * CSQMatcher on them, and converts the results back.
 */
public class CSQMatcher_crs30 
{
    /**
     * Find all resources that can supply to each CSQ.
     * @param allAgents An array of agents.
     * @param allEsds An array of CSQs.
     * @return A list of (EventServiceDeskData, ArrayList) pairs, one for each
     * CSQ. Each entry associates a list of matched agents with the CSQ. Note 
     * that if a CSQ is not covered by any agent, then an entry still will be 
     * generated for the CSQ with an empty list.
     */
    public static ArrayList matchAllResToAllCSQ(AgentData[] allAgents, GenericIAQData[] allEsds)
    {
        // Convert to objects used by the matching algorithm
        ArrayList allRes = convertResources(allAgents);
        // Every element is cast to EventServiceDeskData, so any other GenericIAQData subtype
        // throws ClassCastException.
        ArrayList allCSQ = convertCSQs(allEsds);
        
        // Sorts the converted beans' resumes in place before matching.
        ArrayList csqResList = CSQMatcher.matchAllResToAllCSQ(allRes, allCSQ);
        
        // Convert objects to their base classes
        ArrayList resultMap = new ArrayList(csqResList.size());
        for (int i = 0; i < csqResList.size(); i++) {
            Object[] pair = (Object []) csqResList.get(i);
            CSQBean_crs30 csq = (CSQBean_crs30) pair[0];
            // The pairs are rewritten in place. [0] becomes the EventServiceDeskData and the list
            // at [1] is converted to AgentData, so the returned list holds base objects.
            pair[0] = csq.getBaseEsd();
            ArrayList resList = (ArrayList) pair[1];
        	resListToAgentDataList(resList);
        }
        return csqResList;
    }
    
    /**
     * Find all resources that satisfy a CSQ expression
     * @param allAgents A list of resources
     * @param expression The CSQ expression to be matched against
     * @return The list of agents that satisfy the CSQ expression.
     */
    public static AgentData[] matchAllResToCSQExpr(AgentData[] allAgents, String expression)
    {
        ArrayList allRes = convertResources(allAgents);
        // Sorting here covers resources. The list overload does not sort them, so callers can
        // convert and sort once for many expressions.
        CSQMatcher.sortRes(allRes);
        return matchAllResToCSQExpr(allRes, expression);
    }

    /**
     * Match a list of already converted and sorted resources against
     * a CSQ expression.
     */
    public static AgentData[] matchAllResToCSQExpr(ArrayList allSortedRes, String expression)
    {
        // The expression is wrapped in a throwaway EventServiceDeskData as its resource pool, so
        // CSQBean_crs30 builds its criteria as it would for a real CSQ.
        EventServiceDeskData esd = new EventServiceDeskData();
        esd.setResourcePool(expression);

        CSQBean_crs30 csq = new CSQBean_crs30(esd);

        // Only the CSQ resume is sorted here. Resource resumes must already be sorted by the
        // caller.
        csq.getSkillResume().sortBySkillId();

        ArrayList matchedRes = CSQMatcher.matchAllResToCSQ(allSortedRes, csq);

        // Converts matchedRes in place before copying it into the array.
        return resListToAgentDataArray(matchedRes);
    }
    
    /**
     * Find all CSQs that an agent can supply to.
     * @param agent An agent
     * @param allEsds A list of all CSQs
     * @return The list of CSQs that this agent can match
     */
    public static ArrayList matchResToAllCSQ(AgentData agent, GenericIAQData[] allEsds)
    {
        // Convert to objects used by the matching algorithm
        ResourceBean_crs30 res = new ResourceBean_crs30(agent);
        ArrayList CSQs = convertCSQs(allEsds);
        
        // Have to make sure the skill resumes are ordered
        res.getSkillResume().sortBySkillId();
        CSQMatcher.sortCSQ(CSQs);
        
        // Do the actual work
        ArrayList matchedCSQ = CSQMatcher.matchResToAllCSQ(res, CSQs);
        
        // Convert objects
        csqListToESDList(matchedCSQ);
        return matchedCSQ;
    }        
        
	/**
	 * Equivalent of CSQMatcher_crs30.matchResToAllCSQ, will only return esds that are for voice CSQs
	 */
	public static ArrayList matchResToAllCSQVoice(AgentData agent, GenericIAQData[] allEsds)
	{
		// Convert to objects used by the matching algorithm
		ResourceBean_crs30 res = new ResourceBean_crs30(agent);
		// Only voice CSQs are converted, so other queue types can never appear in the result.
		ArrayList CSQs = convertCSQsVoice(allEsds);

		// Have to make sure the skill resumes are ordered
		res.getSkillResume().sortBySkillId();
		CSQMatcher.sortCSQ(CSQs);

		// Do the actual work
		ArrayList matchedCSQ = CSQMatcher.matchResToAllCSQ(res, CSQs);

		// Convert objects
		csqListToESDList(matchedCSQ);
		return matchedCSQ;
	}
      
    /**
     * Convert a list of AgentData into a list of ResourceBean.
     */
    public static ArrayList convertResources(AgentData[] agents)
    {
        // Order is preserved: element i comes from agents[i].
        ArrayList resources = new ArrayList(agents.length);
        for (int i = 0; i < agents.length; i++) {
            ResourceBean_crs30 res = new ResourceBean_crs30(agents[i]);
            resources.add(res);
        }
        return resources;
    }

    /**
     * Replace a resource list that contains objects of ResourceBean_crs30
     * by one that contains their base AgentData objects
     */
    protected static void resListToAgentDataList(ArrayList resList)
    {
        for (int i = 0; i < resList.size(); i++) {
            ResourceBean_crs30 res = (ResourceBean_crs30) resList.get(i);
            // Overwrites in place. Afterwards the list holds AgentData, so a second call would
            // fail its cast.
            resList.set(i, res.getBaseAgentData());
        }
    }

    /**
     * Convert a resource list that contains objects of ResourceBean_crs30
     * into an array of their base classes
     */
    protected static AgentData[] resListToAgentDataArray(ArrayList resList)
    {
        resListToAgentDataList(resList);
        AgentData[] agents = new AgentData[resList.size()];
        // The array is sized to the list, so toArray fills and returns this same array.
        return (AgentData[]) resList.toArray(agents);
    }

    /**
     * Convert a list of EventServiceDeskData into a list of CSQBean
     */
    protected static ArrayList convertCSQs(GenericIAQData[] esds)
    {
        ArrayList CSQs = new ArrayList(esds.length);
        for (int i = 0; i < esds.length; i++) {
            EventServiceDeskData esd = (EventServiceDeskData) esds[i];
            CSQBean_crs30 csq = new CSQBean_crs30(esd);
            CSQs.add(csq);
        }
        return CSQs;
    }

	/**
	 * Convert a list of EventServiceDeskData into a list of CSQBean, only those that represent voice CSQs
	 */
	protected static ArrayList convertCSQsVoice(GenericIAQData[] esds)
	{
		ArrayList CSQs = new ArrayList(esds.length);
		for (int i = 0; i < esds.length; i++) {
			EventServiceDeskData esd = (EventServiceDeskData) esds[i];
			// Non-voice entries are skipped, so the result may be shorter than esds.
			if(esd.getQueueType() == CsqType.VOICE.getType()){
				CSQBean_crs30 csq = new CSQBean_crs30(esd);
				CSQs.add(csq);
			}
		}
		return CSQs;
	}

    /**
     * Replace a CSQ list that contains objects of CSQBean_crs30
     * by one that contains their base EventServiceDeskData objects
     */
    protected static void csqListToESDList(ArrayList CSQs)
    {
        for (int i = 0; i < CSQs.size(); i++) {
            CSQBean_crs30 csq = (CSQBean_crs30) CSQs.get(i);
            // Overwrites in place. After this the list no longer holds CSQBean_crs30.
            CSQs.set(i, csq.getBaseEsd());
        }
    }

}
