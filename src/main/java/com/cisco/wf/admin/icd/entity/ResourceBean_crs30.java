/*
 * Converts between AgentData records and ResourceBean. The constructor copies an agent's fields
 * into the bean and decodes the agent's encoded skill strings into the skill resume; the static
 * makeAgentData methods go the other way. Both makeAgentData forms copy the plain fields through
 * transformResourceBeanToAgentData. When readSkills is set, they also turn each resume row into a
 * "name(level)-id" string. The list form looks up skill names in one map fetched from SkillDAO and
 * skips skills it cannot find. The single form loads each skill through DBIAQConfiguration and
 * throws on the first one it cannot find.
 */
package com.cisco.wf.admin.icd.entity;

import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.SkillDAO;
import com.cisco.persistence.entities.SkillEntity;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.SkillData;
import com.cisco.wf.admin.iaq.SkillListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceBean_crs30 extends ResourceBean {

	/**
	 * Kept exactly as passed to the constructor and returned by getBaseAgentData.
	 */
	private AgentData agent;

	public ResourceBean_crs30(AgentData agent) {
		super();
		this.agent = agent;

		setId(agent.getNumericID());
		setUserID(agent.getUserID());
		setName(agent.getFullName());
		setGroupId(agent.getResourceGroupID());
		setType(agent.getType());
		setAutoAvail(agent.getAutoAvailable());
		setExtension(agent.getIAQExtension());
		setOrderInRG(agent.getOrder());
		setGroupName(agent.getResourceGroupName());
		setTeamID(agent.getAssignedTeamID());
		setResourceSkillMapId(agent.getResourceSkillMapId());
		setTeamName(agent.getAssignedTeamName());
		setFirstName(agent.getFirstName());
		setLastName(agent.getLastName());
		setResourceAlias(agent.getResourceAlias());
		setResourceEmailId(agent.getResourceEmailId());
		setCapabilities(agent.getCapabilities());
		setPrimarySupervisorOf(agent.getPrimarySupervisorOf());
		setSecondarySupervisorOf(agent.getSecondarySupervisorOf());

		// Runs last, after super() has given the bean a fresh SkillResume, and resizes that resume
		// in place.
		buildSkillResume(agent.getSkillList());
	}

	public AgentData getBaseAgentData() {
		return agent;
	}

	protected void buildSkillResume(String[] skills) {
		// A null skill list leaves the resume at zero rows; an empty list also resizes it to zero
		// rows.
		if (skills == null)
			return;

		getSkillResume().setSize(skills.length);
		if (skills.length <= 0)
			return;

		// A single SkillListItem is reused for every string, with its ID and level read right
		// after each decode.
		SkillListItem sItem = new SkillListItem();
		int[][] resume = getSkillResume().getResume();
		for (int i = 0; i < skills.length; i++) {
			sItem.decode(skills[i]);
			// Only the id and level columns are filled, so weight and order stay 0 as setSize left
			// them.
			resume[i][0] = sItem.getID();
			resume[i][1] = sItem.getLevel();
		}
	}

	public static AgentData makeAgentData(ResourceBean res,
			DBIAQConfiguration dbc) throws SQLException {
		return makeAgentData(res, dbc, true);
	}

	public static List<AgentData> makeAgentData(List<ResourceBean> resources,
			boolean readSkills) {
		List<AgentData> agentDataList = new ArrayList<AgentData>();
		Map<Integer, SkillEntity> skillEntityMap;
		AgentData agent;

		// The skill map is fetched once for the whole list before the loop, even when readSkills
		// is false.
		skillEntityMap = ((SkillDAO) Provider.getDAO("SkillDAO"))
				.getSkillEntityMap();

		for (ResourceBean resource : resources) {
			agent = transformResourceBeanToAgentData(resource);
			if (readSkills) {
				makeSkillList(agent, resource.getSkillResume(), skillEntityMap);
			}
			agentDataList.add(agent);
		}

		return agentDataList;
	}

	private static AgentData transformResourceBeanToAgentData(
			ResourceBean resource) {
		AgentData agent;
		// The user ID goes to the AgentData constructor, and the other fields are copied by
		// setters; owner is not copied.
		agent = new AgentData(resource.getUserID());

		agent.setNumericID(resource.getId());
		agent.setFullName(resource.getName());
		agent.setResourceGroupID(resource.getGroupId());
		agent.setType(resource.getType());
		agent.setAutoAvailable(resource.getAutoAvail());
		agent.setIAQExtension(resource.getExtension());
		agent.setOrder(resource.getOrderInRG());
		agent.setResourceGroupName(resource.getGroupName());
		agent.setAssignedTeamID(resource.getTeamID());
		agent.setResourceSkillMapId(resource.getResourceSkillMapId());
		agent.setAssignedTeamName(resource.getTeamName());

		agent.setFirstName(resource.getFirstName());
		agent.setLastName(resource.getLastName());
		agent.setResourceAlias(resource.getResourceAlias());
		agent.setResourceEmailId(resource.getResourceEmailId());
        agent.setCapabilities(resource.getCapabilities());
		// The supervisor arrays are passed on as the same array objects, so the bean and the agent
		// share them.
		agent.setPrimarySupervisorOf(resource.getPrimarySupervisorOf());
		agent.setSecondarySupervisorOf(resource.getSecondarySupervisorOf());
		return agent;
	}

	protected static void makeSkillList(AgentData agent, SkillResume resume,
			Map<Integer, SkillEntity> skillEntityMap) {

		// With no rows, setSkillList is never called, and the agent keeps the skill list it was
		// built with.
		if (resume.getSize() <= 0)
			return;

		List<String> skills = new ArrayList<String>();
		for (int i = 0; i < resume.getSize(); i++) {
			int skillId = resume.getSkill(i)[0];
			int level = resume.getSkill(i)[1];

			SkillEntity skillEntity = skillEntityMap.get(skillId);
			// Skills absent from the map are left out of the list.
			if (skillEntity == null)
				continue;
			SkillData skillData = new SkillData(skillId,
					skillEntity.getSkillname());

			// For skill id 7 at level 3 this produces the SkillData descriptive name followed by
			// "(3)-7".
			StringBuffer buf = new StringBuffer();
			buf.append(skillData.getDescName());
			buf.append("(");
			buf.append(level);
			buf.append(")-");
			buf.append(skillId);
			skills.add(buf.toString());
		}
		// The array length counts only the skills found in the map, so it can be shorter than the
		// resume.
		agent.setSkillList(skills.toArray(new String[skills.size()]));
	}

	public static AgentData makeAgentData(ResourceBean res,
			DBIAQConfiguration dbc, boolean readSkills) throws SQLException {
		AgentData agent;

		agent = transformResourceBeanToAgentData(res);

		if (readSkills) {
			// Goes to the DBIAQConfiguration overload, which is chosen by the type of dbc.
			makeSkillList(agent, res.getSkillResume(), dbc);
		}

		return agent;
	}

	protected static void makeSkillList(AgentData agent, SkillResume resume,
			DBIAQConfiguration dbc) throws SQLException {

		if (resume.getSize() <= 0)
			return;

		// The array is sized to the whole resume because every row must resolve, or the method
		// throws.
		String[] skills = new String[resume.getSize()];
		for (int i = 0; i < resume.getSize(); i++) {
			int skillId = resume.getSkill(i)[0];
			int level = resume.getSkill(i)[1];

			SkillData skill = dbc.loadSkillData(skillId);

			if (skill == null) {
				// Thrown before setSkillList, so on failure the agent's skill list stays
				// unchanged.
				throw new SQLException("Unable to read skill: " + skillId);
			}

			StringBuffer buf = new StringBuffer();
			buf.append(skill.getDescName());
			buf.append("(");
			buf.append(level);
			buf.append(")-");
			buf.append(skillId);
			skills[i] = buf.toString();

		}
		agent.setSkillList(skills);
	}
}
