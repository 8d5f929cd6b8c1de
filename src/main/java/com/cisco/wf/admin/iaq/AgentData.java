package com.cisco.wf.admin.iaq;

/**
 * Data structure for agent data
 *
 */
public class AgentData
{
	public AgentData(String userID)
	{
		this.userID = userID;
	}

	/**
	 * Constructor
	 *
	 * @param userID
	 * @param fullName
	 * @param firstName
	 * @param lastName
	 * @param IAQExtension
	 * @param order
	 */
	public AgentData(String userID, String fullName, String firstName,String lastName,
			String IAQExtension, int order)
	{
		this.userID = userID;
		this.fullName = fullName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.IAQExtension = IAQExtension;
		this.order = order;
	}

	/**
	 * Constructor
	 *
	 * @param userID
	 * @param fullName
	 * @param firstName
	 * @param lastName
	 * @param IAQExtension
	 * @param rgName
	 * @param order
	 * @param autoAvail
	 * @param numericID
	 * @param type
	 */
	public AgentData(String userID, String fullName, String firstName,String lastName,
			String IAQExtension,String rgName, int order,
			boolean autoAvail, int numericID, int type)
	{
		this.userID = userID;
		this.fullName = fullName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.IAQExtension = IAQExtension;
		this.rgName = rgName;
		this.order = order;
		this.autoAvail = autoAvail;
		this.numericID = numericID;
		this.type = type;
	}

	/**
	 * Constructor
	 *
	 * @param userID
	 * @param fullName
	 * @param firstName
	 * @param lastName
	 * @param IAQExtension
	 * @param skillList
	 */
	public AgentData(String userID, String fullName, String firstName,String lastName,
			String IAQExtension, String[] skillList)
	{
		this.userID = userID;
		this.fullName = fullName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.IAQExtension = IAQExtension;
		this.skillList = skillList;
	}

	/**
	 * Gets the agent's user id
	 *
	 * @return String the user id
	 */
	public String getUserID()
	{
		return userID;
	}

	/**
	 * Gets the agent's full name
	 *
	 * @return String the full name
	 */
	public String getFullName()
	{
		return fullName;
	}

	/**
	 * Gets the agent's firstName
	 *
	 * @return String first name
	 */
	public String getFirstName()
	{
		return firstName;
	}

	/**
	 * Gets the agent's lastName
	 *
	 * @return String last name
	 */
	public String getLastName()
	{
		return lastName;
	}

	/**
	 * Gets the agent's IAQ Extension
	 *
	 * @return String IAQ Extension
	 */
	public String getIAQExtension()
	{
		return IAQExtension;
	}

	/**
	 * Gets the agent's order
	 *
	 * @return int the order
	 */
	public int getOrder()
	{
		return order;
	}

	/**
	 * Gets the agent's resource group
	 *
	 * @return String resource group
	 */
	public String getResourceGroupName()
	{
		return rgName;
	}

	/**
	 * Gets the agent's resourceskillmapID
	 *
	 * @return int resourceskillmapid
	 */

	public int getResourceSkillMapId()
	{
		return this.resourceSkillMapId;
	}
	/**
	 * Sets the agent's resourceskillmapID
	 */

	public void setResourceSkillMapId(int resourceSkillMapId)
	{
		this.resourceSkillMapId = resourceSkillMapId;
	}

	/**
	 * Gets the agent's skill list
	 *
	 * @return String [] skill list
	 */
	public String[] getSkillList()
	{
		return skillList;
	}

	/**
	 * Gets the agents auto availability
	 *
	 * @return boolean true - auto, false - manual
	 */
	public boolean getAutoAvailable()
	{
		return autoAvail;
	}

	/**
	 * Gets the agent's numeric ID
	 *
	 * @return int the ID
	 */
	public int getNumericID()
	{
		return numericID;
	}

	/**
	 * Gets the agent's type
	 *
	 * @return int the type
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Gets the resource group ID
	 *
	 * @return int the resource group ID
	 */
	public int getResourceGroupID()
	{
		return rgID;
	}

	/**
	 * Sets the agent's full name
	 *
	 * @param fullName
	 */
	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}

	/**
	 * Sets the agent's first name
	 *
	 * @param firstName
	 */
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	/**
	 * Sets the agent's last name
	 *
	 * @param lastName
	 */
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	/**
	 * Sets the agent's IAQExtension
	 *
	 * @param IAQExtension
	 */
	public void setIAQExtension(String IAQExtension)
	{
		this.IAQExtension = IAQExtension;
	}

	/**
	 * Sets the agent's order
	 *
	 * @param order
	 */
	public void setOrder(int order)
	{
		this.order = order;
	}

	/**
	 * Sets the agent's resource group name
	 *
	 * @param rgName
	 */
	public void setResourceGroupName(String rgName)
	{
		this.rgName = rgName;
	}

	/**
	 * Sets the agent's skill list
	 *
	 * @param skillList
	 */
	public void setSkillList(String[] skillList)
	{
		this.skillList = skillList;
	}

	/**
	 * Sets the agent's auto available
	 *
	 * @param autoAvail
	 */
	public void setAutoAvailable(boolean autoAvail)
	{
		this.autoAvail = autoAvail;
	}

	/**
	 * Sets the agent's numeric ID
	 *
	 * @param numericID
	 */
	public void setNumericID(int numericID)
	{
		this.numericID = numericID;
	}

	/**
	 * Sets the agent's type
	 *
	 * @param type
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Sets the agent's resource group id
	 *
	 * @param rgID
	 */
	public void setResourceGroupID(int rgID)
	{
		this.rgID = rgID;
	}

	/**
	 * Sets the agent owner
	 *
	 * @param owner
	 */
	protected void setOwner(String owner)
	{
		this.owner = owner;
	}

	public void setResourceAlias(String resourceAlias)
	{
		this.resourceAlias = resourceAlias;
	}
	/**
	 * Gets the agent's resourceAlias
	 *
	 */
	public String getResourceAlias()
	{
		return this.resourceAlias;
	}

	public void setResourceEmailId(String resourceEmailId)
	{
		this.resourceEmailId = resourceEmailId;
	}

	/**
	 * Gets the agent's email Id
	 *
	 */
	public String getResourceEmailId()
	{
		return this.resourceEmailId;
	}
	/**
	 * Gets the agent's owner
	 *
	 */
	protected String getOwner()
	{
		return owner;
	}

	/**
	 * Sets the agent GUID
	 *
	 * @param GUID
	 */
	protected void setGUID(String GUID)
	{
		this.GUID = GUID;
	}

	/**
	 * Gets the agent's GUID
	 *
	 */
	protected String getGUID()
	{
		return GUID;
	}

	/**
	 * Sets the agent team name
	 *
	 * @param teamName
	 */
	public void setAssignedTeamName(String teamName)
	{
		this.teamName = teamName;
	}

	/**
	 * Gets the agents team name
	 *
	 * @return String team name
	 */
	public String getAssignedTeamName()
	{
		return teamName;
	}

	/**
	 * Sets the agent team ID, remembering the previously assigned team
	 *
	 * @param teamID
	 */
	public void setAssignedTeamID(int teamID)
	{
		if((this.teamID != -1))
		{
			this.previousteamID=this.teamID;
		}
		this.teamID = teamID;
	}

	/**
	 * Gets the agents team ID
	 *
	 * @return int team ID
	 */
	public int getAssignedTeamID()
	{
		return teamID;
	}

	/**
	 * Sets the agent is a primary supervisor of
	 *
	 * @param list
	 */
	public void setPrimarySupervisorOf(Integer [] list)
	{
		primarySupervisorOf = list;
	}

	/**
	 * Gets the primary supervisor of
	 *
	 * @return Integer []
	 */
	public Integer [] getPrimarySupervisorOf()
	{
		return primarySupervisorOf;
	}

	/**
	 * Sets the agent is a secondary supervisor of
	 *
	 * @param list
	 */
	public void setSecondarySupervisorOf(Integer [] list)
	{
		secondarySupervisorOf = list;
	}

	/**
	 * Gets the secondary supervisor of
	 *
	 * @return Integer []
	 */
	public Integer [] getSecondarySupervisorOf()
	{
		return secondarySupervisorOf;
	}

	/**
	 * Converts an array to a comma delimited string of elements
	 *
	 * @param sArr
	 * @return String
	 */
	private static String arrayToString(Object [] sArr)
	{
		if(sArr == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer();

		for(int i = 0; i< sArr.length; i++)
		{
			if(sb.length()>0)
			{
				sb.append(",");
			}
			sb.append(sArr[i]);
		}

		return sb.toString();
	}

	/**
	 * Returns a comma delimited string of the skills
	 *
	 * @return String
	 */
	public String skillListToString()
	{
		return arrayToString(skillList);
	}

	/**
	 * Returns a comma delimited list of primary supervisor of teams
	 *
	 * @return String
	 */
	public String primarySupervisorOfToString()
	{
		return arrayToString(primarySupervisorOf);
	}

	/**
	 * Returns a comma delimited list of secondary supervisor of teams
	 *
	 * @return String
	 */
	public String secondarySupervisorOfToString()
	{
		return arrayToString(secondarySupervisorOf);
	}

	/**
	 * Returns the agent state.
	 *
	 * @return int ( 1 = added, 2= removed, 3 = updated and 0 = unknown)
	 */
	public int getAgentState()
	{
		return agentState;
	}

	/**
	 * Sets the agent state
	 *
	 * @param state (1 = added, 2 = removed, 3= updated, 0 = unknown)
	 */
	public void setAgentState(int state)
	{
		agentState =state;
	}

	/**
	 * Returns the agents capabilites
	 *
	 * @return short
	 */
	public short getCapabilities()
	{
		return capabilities;
	}

	/**
	 * Set's the agent's capabilities
	 *
	 * @param capabilities
	 */
	public void setCapabilities(short capabilities)
	{
		this.capabilities = capabilities;
	}

	public static int getRGid(String rgidandvalue)
	{
		if(rgidandvalue == null || rgidandvalue.length()<0)
		{
			return -1;
		}

		int left = rgidandvalue.lastIndexOf("(");
		int right = rgidandvalue.lastIndexOf(")");

		if((left < 0 || right < 0) || (left > right))
		{
			return -1;
		}

		try
		{
			String _id= rgidandvalue.substring((rgidandvalue.lastIndexOf("(")+1), rgidandvalue.lastIndexOf(")"));
			return Integer.parseInt(_id);
		}
		catch (NumberFormatException e)
		{
			return -1;
                }
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append( "userID="  + userID    );
		sb.append( ", fullName=" + fullName  );
		sb.append( ", firstName="  + firstName  );
		sb.append( ", lastName=" + lastName  );
		sb.append( ", owner=" + owner   );
		sb.append( ", IAQExtension=" + IAQExtension);
		sb.append( ", order=" + order   );
		sb.append( ", numericID="  + numericID );
		sb.append( ", type=" + type    );
		sb.append( ", rgID="  + rgID    );
		sb.append( ", rgName=" + rgName   );
		sb.append( ", teamID="  + teamID   );
		sb.append( ", teamName=" + teamName  );
		sb.append( ", primarySupervisorOf=" + primarySupervisorOfToString() );
		sb.append( ", secondarySupervisorOf=" + secondarySupervisorOfToString() );
		sb.append( ", skillList=" + skillListToString());
		sb.append( ", autoAvail=" + autoAvail );
		sb.append( ", GUID=" + GUID    );
		sb.append( ", resourceEmailId=" + resourceEmailId   );

		return sb.toString();
	}

	private String owner;

	private String fullName;

	private String firstName;

	private String lastName;

	private String userID;

	private String GUID;

	private String resourceEmailId = "";

	private String resourceAlias;

	private String IAQExtension = "";

	private int order = -1;

	private int numericID = -1;

	private int type = 1;

	private int rgID = -1;

	private int teamID = -1;
	private int previousteamID = -1;

	public void setPreviousteamID(int previousteamID)
	{
		this.previousteamID = previousteamID;
	}
	public int getPreviousteamID()
	{
		return this.previousteamID;
	}

	private String rgName = "";

	private String teamName = "";

	private String [] skillList = new String[0];

	private boolean autoAvail = true;

	private short capabilities = 0;

	private int resourceSkillMapId = -1;

	private Integer [] primarySupervisorOf =  new Integer[0];

	private Integer [] secondarySupervisorOf = new Integer[0];

	/*
	 * Status Constants
	 */
	public static final int AGENT_STATE_ADDED = 1;
	public static final int AGENT_STATE_REMOVED = 2;
	public static final int AGENT_STATE_UPDATED = 3;

	private int agentState = 0;
}
