/*
 * Orders AgentDataEnh objects by a weighted competency score. For each CompetencyVal in the
 * resume, the agent's level in that skill is multiplied by the skill's weight, and the products
 * are summed. The ordering field picks ascending (LEAST) or descending (MOST) score.
 */
package com.cisco.wf.admin.iaq.util;

import com.cisco.wf.admin.iaq.AgentDataEnh;
import com.cisco.wf.admin.icd.entity.CompetencyVal;

import java.util.Comparator;

public class AgentComparator implements Comparator
{
	public final static int MOST = 1;
	public final static int LEAST = 2;

	private int [] skillList;
	private CompetencyVal[] skillResume;
	private int ordering;
	public AgentComparator( int [] skillList, int ordering )
	{
		this.skillList = skillList;
		this.ordering = ordering;
	}

	public AgentComparator( CompetencyVal[] resume, int ordering )
	{
		this.skillResume = resume;
		this.ordering = ordering;
	}

	public void setSkillList( int [] skillList )
	{
		this.skillList = skillList;
	}

	public void setOrdering( int ordering )
	{
		this.ordering = ordering;
	}

	// Compares agents by the sum of their competency levels weighted by the skill resume
	@Override
	public int compare( Object agentObj1, Object agentObj2 )
	{
		// With no resume there is nothing to score, so every pair compares equal.
		if( skillResume == null || skillResume.length == 0 )
		{
			return 0;
		}

		if( (agentObj1 instanceof AgentDataEnh) && (agentObj2 instanceof AgentDataEnh) )
		{
			int sum1 = 0;
			int sum2 = 0;
			
			CompetencyVal val;
			int weightedSum1, weightedSum2;
			
			// Example: the resume gives weight 2 to skill 7 and weight 3 to skill 9. Levels 4 and
			// 1 give 4*2 + 1*3 = 11, and levels 2 and 5 give 2*2 + 5*3 = 19.
			for( int i=0; i<skillResume.length; i++ )
			{
				val = skillResume[i];
				weightedSum1 = ((AgentDataEnh) agentObj1).getCompetencyLvl( val.getSkillId() )*val.getSkillWeight();
				weightedSum2 = ((AgentDataEnh) agentObj2).getCompetencyLvl( val.getSkillId() )*val.getSkillWeight();

				sum1 += weightedSum1;
				sum2 += weightedSum2;
			}
			
			System.out.println( "Weighted AgentComparator: " + sum1 + " / " + sum2 );
			
			// Most skilled first: reverse the order
			if( ordering == MOST )
			{
				sum1 = -sum1;
				sum2 = -sum2;
			}
			
			// With LEAST, 11 - 19 = -8 puts the first agent ahead. With MOST, the negated sums
			// give -11 - (-19) = 8, putting the second agent ahead. Any ordering value other than
			// MOST sorts ascending.
			return sum1 - sum2;
		}
		else
		{
			return 0;
		}
	}

}
