package com.cisco.wf.admin.iaq;

import java.util.Hashtable;

/**
 * Data structure for agent data, includes mappings for skills
 *
 */
public class AgentDataEnh extends AgentData
{

	// skill ID -> competency level
	private Hashtable skills = new Hashtable();

	public AgentDataEnh(String userID)
	{
		super(userID);
	}

        public AgentDataEnh( AgentData ad )
        {
                super( ad.getUserID(),
                       ad.getFullName(),
                       ad.getFirstName(),
                       ad.getLastName(),
                       ad.getIAQExtension(),
                       ad.getResourceGroupName(),
                       ad.getOrder(),
                       ad.getAutoAvailable(),
                       ad.getNumericID(),
                       ad.getType());
		setResourceGroupID(ad.getResourceGroupID());
                setOwner(ad.getOwner());
                setSkillList(ad.getSkillList());
                setAssignedTeamID(ad.getAssignedTeamID());
                setAssignedTeamName(ad.getAssignedTeamName());
        }

	/**
	 * Sets the skill list to the array,
	 * and stores the skill and competency level in our hashtable
	 *
	 * @param skillList
	 */
	public void setSkillList(String [] skillList)
	{
		super.setSkillList(skillList);
		skills.clear();

		String curSkill;
		String strSkillId;
		String strSkillLevel;

		Integer intSkillId;
		Integer intSkillLevel;

		for(int i = 0; i < skillList.length; i++)
		{
			curSkill = skillList[i];

			strSkillId = curSkill.substring( curSkill.lastIndexOf("-") + 1 );

			strSkillLevel = curSkill.substring( curSkill.lastIndexOf("(") + 1, curSkill.lastIndexOf(")"));

			intSkillId = Integer.valueOf( strSkillId );
			intSkillLevel = Integer.valueOf( strSkillLevel );

			skills.put( intSkillId, intSkillLevel );
		}
	}

	/**
	 * Returns the competency level for the specified skill ID
	 *
	 * @param skillID
	 * @return int the competency level, or -1 if the skill ID is not found
	 */
	public int getCompetencyLvl(int skillID)
	{
		Integer lookup = skillID;

		Integer compLvl = (Integer) skills.get( lookup );
		if(compLvl == null)
		{
			return -1;
		}
		return compLvl.intValue();
	}
}
