/*
 * Decides which CSQs an agent may serve by matching each CSQ's resource pool against the agent's
 * resource group and skills. getAssociatedCSQs builds a map from skill id to level out of the
 * agent's skill strings, then keeps each CSQ whose pool satisfyExpression accepts. An "RG:" pool
 * must name the agent's group, and an "SK:" pool needs every listed skill at no less than its
 * required level. getEsdSkillsMap parses a CSQ's own "SK:" pool into the same map form. main runs
 * the lookup on three sample CSQs and one sample agent.
 */
package com.cisco.wf.admin.iaq.util;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.SkillListItem;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class RsrcSkillEvaluator implements LogLevels, Constants, Mnemonics
{
	private Log log = null;

	protected static final String RG_PREFIX = "RG:";
	protected static final String SK_PREFIX = "SK:";

	public RsrcSkillEvaluator()
	{
		log = AppAdminLog.getLog();
	}

	public EventServiceDeskData[] getAssociatedCSQs(EventServiceDeskData[] csqList, AgentData ad)
	{
		System.out.println("Looking up associated CSQs for " + (ad != null ? ad.getUserID() : null));
		// Null or empty input yields an empty array, never null, so callers can iterate the result
		// directly.
		if( csqList == null || csqList.length == 0 || ad == null ) return new EventServiceDeskData[ 0 ];

		int rgID = ad.getResourceGroupID();

		ArrayList tempAL = new ArrayList();
		Map<Integer, Integer> skillMap = getSkillsMap( ad );

		EventServiceDeskData tempCSQ;
		for( int i=0; i<csqList.length; i++ )
		{
			tempCSQ = csqList[ i ];
			// Matching CSQs keep their order from csqList.
			if( satisfyExpression(tempCSQ.getResourcePool(), skillMap, rgID) )
				{
				tempAL.add( tempCSQ );
				System.out.println(tempCSQ.getDescName());
			}
		}

		EventServiceDeskData[] retval = new EventServiceDeskData[tempAL.size()];

		tempAL.toArray( retval );
		return retval;
	}

	public Map<Integer, Integer> getSkillsMap(AgentData ad)
	{
		String [] skillsArray = ad.getSkillList();
		return getSkillsMap( skillsArray );
	}

	/**
	 * @param esd EventServiceDeskData object
	 * @return Map<Integer, Integer>
	 */
	public Map<Integer, Integer> getEsdSkillsMap( EventServiceDeskData esd )
	{
		// Resource pool is a ";"-separated list of skills, the first one prefixed with "SK:"
		String resourcePool = esd.getResourcePool();
		// Example: "SK:Java(3)-1;Sales(5)-85" splits into "SK:Java(3)-1" and "Sales(5)-85"; only
		// the first carries the prefix, which is cut off below.
		ArrayList<String> skillList = Lists.newArrayList( resourcePool.split( ";" ) );

		//remove SK: from first item
		String firstSkill = skillList.get( 0 ).substring( SK_PREFIX.length() );
		// A pool of just "SK:" leaves an empty first skill, so an empty map is returned instead of
		// parsing it.
		if( firstSkill == null || StringUtils.trim( firstSkill ).isEmpty() )
		{
			return new HashMap<Integer, Integer>( 0 );
		}
		
		//update the first skill value.
		skillList.set( 0, firstSkill );
		
		//create array
		String [] skillsArray = skillList.toArray( new String[ skillList.size() ] );

		//calculate map
		return getSkillsMap( skillsArray );
	}

	// Parses entries of the form "name(level)-id" or "name(level)-id*" into a map of skill id to level
	private Map<Integer, Integer> getSkillsMap(String [] skillsArray)
	{
		int numSkills = ArrayUtils.getLength( skillsArray );
		Map<Integer, Integer> skillsMap = new HashMap<Integer, Integer>( numSkills );
		// Example: "Java(10)-1" gives id "1", taken after the last '-', and level "10", taken
		// between the last parentheses. A trailing '*', as in "Sales(5)-85*", is cut so the id is
		// 85. Non-numeric parts make Integer.valueOf throw NumberFormatException.
		for( int i = 0; i < numSkills; ++i )
		{
			String curSkill = skillsArray[i];
			String strSkillId;
			if( curSkill.lastIndexOf( "*" ) != -1 )
			{
				strSkillId = curSkill.substring( curSkill.lastIndexOf( "-" )+1, curSkill.lastIndexOf( "*" ) );
			}
			else
			{
				strSkillId = curSkill.substring( curSkill.lastIndexOf( "-" )+1 );
			}

			String strSkillLevel = curSkill.substring(curSkill.lastIndexOf("(")+1, curSkill.lastIndexOf(")"));

			Integer skillId    = Integer.valueOf( strSkillId );
			Integer skillLevel = Integer.valueOf( strSkillLevel );

			// A repeated skill id keeps the level of its last entry.
			skillsMap.put(skillId, skillLevel);
		}
		return skillsMap;
	}

	private boolean satisfyExpression(String rpExpr, Map<Integer, Integer> skills, int rgID)
	{
		// RG (queue) resource pool
		if (rpExpr.startsWith(RG_PREFIX))
		{
			// e.g., "RG:1"
			int exprRgID = Integer.parseInt(rpExpr.substring(RG_PREFIX.length()));
			// Example: "RG:4" parses to 4 and matches only an agent in group 4; a non-numeric
			// suffix throws NumberFormatException.
			return (exprRgID == rgID);
		}
		// SK (skill) resource pool, with at least one skill after the prefix
		if(rpExpr.startsWith(SK_PREFIX) && rpExpr.length() > SK_PREFIX.length())
		{
			// The prefix stays on the first token, because the whole string is tokenized and each
			// token is handed to SkillListItem as is.
			StringTokenizer tokens = new StringTokenizer(rpExpr, ";");
			String token = null;
			while( tokens.hasMoreElements() )
			{
				token = tokens.nextToken();
				SkillListItem skillListItem = new SkillListItem( token );

				int skillId    = skillListItem.getID();
				int skillLevel = skillListItem.getLevel();

				Integer compLvl = skills.get( skillId );
				try
				{
					// Check if agent has that competency
					if(compLvl == null)
					{
						// A skill the agent lacks fails the whole pool at once, and the remaining
						// tokens are not checked.
						return false;
					}
					//Check if agent's competency level satisfies the requirement
					if(compLvl >= skillLevel)
					{
						continue;
					}
					else
					{
						return false;
					}
				}
				catch (Exception e)
				{
					if( log.isEnabled(DEBUG) ) log.debug("RsrcSkillEvaluator: strSkillLevel: invalid rpExprs: " + token);
					return false;
				}
			}
			// Reached only when every token's required level was met.
			return true;
		}
		// Any other form, including a bare "SK:", matches no agent.
		return false;
	}

	/**
	 * With the sample data, csd1 (RG:4) does not match the agent's group 5 and csd3 (RG:5) does.
	 * csd2 is decided by its skill tokens against the agent map {99=5, 1=10, 85=5}.
	 */
	public static void main (String [] argv)
	{
		RsrcSkillEvaluator rse = new RsrcSkillEvaluator();

		EventServiceDeskData [] esds = rse.generateCSQs();

		AgentData ad = rse.generateAD();

		rse.getAssociatedCSQs( esds, ad );

	}

	private EventServiceDeskData [] generateCSQs()
	{
		EventServiceDeskData csd1 = new EventServiceDeskData(0);
		EventServiceDeskData csd2 = new EventServiceDeskData(1);
		EventServiceDeskData csd3 = new EventServiceDeskData(2);

		System.out.println("Creating new CSDs");
		csd1.setDescName("boohoo hahahah");
		csd1.setAutoWork(true);
		csd1.setDescName("~sdlfkj jjj crapola~");
		csd1.setQueueAlgorithm("FIFO");
		csd1.setResourcePool("RG:4");
		csd1.setResourceSelectionCriteria("Take me first");
		csd1.setServiceLevel(1000);
		csd1.setServiceLevelPercentage(99);

		csd2.setAutoWork(false);
		csd2.setDescName("~some weird CSD~");
		csd2.setQueueAlgorithm("LIFO");
		csd2.setResourcePool("SK:bowling(1)-99;Java(3)-1;Sales(5)-85");
		csd2.setResourceSelectionCriteria("WTHIS");
		csd2.setServiceLevel(5);
		csd2.setServiceLevelPercentage(30);
		csd2.setID(1);

		csd3.setAutoWork(false);
		csd3.setDescName("CSD 3");
		csd3.setQueueAlgorithm("LIFO");
		csd3.setResourcePool("RG:5");
		csd3.setResourceSelectionCriteria("dfasdfasdfasaa");
		csd3.setServiceLevel(69);
		csd3.setServiceLevelPercentage(50);
		csd3.setID(50);

		EventServiceDeskData [] retval = { csd1, csd2, csd3 };

		return retval;
	}

	private AgentData generateAD()
	{
		String[] sList = { "bowling(5)-99", "Java(10)-1", "Sales(5)-85" };

		AgentData ad = new AgentData("kobe", "Kobe Bryant","Kobe","Bryant","1009",sList);

		ad.setResourceGroupID( 5 );

		return ad;
	}
}
