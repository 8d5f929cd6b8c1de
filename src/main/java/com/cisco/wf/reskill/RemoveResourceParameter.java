/*
 * Holds the four inputs for taking an agent out of one queue: its login id, its skill map, the
 * queue to leave and the agent's current queue mappings. Values are set once in the constructor
 * and are only read afterwards. The map and list stored are the caller's own references, not
 * copies.
 */
package com.cisco.wf.reskill;

import java.util.List;
import java.util.Map;

public class RemoveResourceParameter {

    private String resourceLoginId;

    private Map<Integer, Integer> agentSkillsMap;

    private CSQSkillGroupMappingBean queueToBeRemovedFrom;

    private List<CSQSkillGroupMappingBean> agentCsqs;

    public RemoveResourceParameter(String resourceLoginId, Map<Integer, Integer> agentSkillsMap,
            CSQSkillGroupMappingBean queueToBeRemovedFrom, List<CSQSkillGroupMappingBean> agentCsqs) {
        this.resourceLoginId = resourceLoginId;
        this.agentSkillsMap = agentSkillsMap;
        this.queueToBeRemovedFrom = queueToBeRemovedFrom;
        this.agentCsqs = agentCsqs;

    }

    public String getResourceLoginId() {
        return resourceLoginId;
    }

    public Map<Integer, Integer> getAgentSkillsMap() {
        return agentSkillsMap;
    }

    public CSQSkillGroupMappingBean getQueueToBeRemovedFrom() {
        return queueToBeRemovedFrom;
    }

    public List<CSQSkillGroupMappingBean> getAgentCsqs() {
        return agentCsqs;
    }
}
