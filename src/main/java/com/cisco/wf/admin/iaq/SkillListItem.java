/*
 * Models one skill entry (name, ID, level, weight, order) and converts it to and from a compact
 * text form, either the full "name(level)-ID*weight+order" or the short "name(level)-ID" that
 * carries no weight or order. Every constructor fetches the log first, since decode writes debug
 * output through it. encode always writes the full form, so a short-form item comes back out with
 * "*1+1" appended.
 */
package com.cisco.wf.admin.iaq;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

/**
 * Skill List Item. Holds a skill with its level, weight and order,
 * and encodes/decodes it to/from its string form.
 */
public class SkillListItem extends GenericIAQData
	implements LogLevels, Constants, Mnemonics
{
	/**
	 * Level stays -1 and the name null until a constructor or setter fills them; weight and order
	 * default to 1.
	 */
	private String 	skillName 	= null;
	private int 	level		= -1;
	private int 	weight		= 1;
	private int 	order		= 1;

	private Log log = null;

	//-- getters/setters

	public String getSkillName()
	{ return skillName;	}

	public int getLevel()
	{ return level; }

	public int getWeight()
	{ return weight; }

	public int getOrder()
	{ return order; }

	private String getDescNameWithSkill()
	{ return skillName + "(" + level + ")"; }

	public void setSkillName(String skillName)
	{ this.skillName = skillName; }

	public void setLevel(int level)
	{ this.level = level; }

	public void setWeight(int weight)
	{ this.weight = weight; }

	public void setOrder(int order)
	{ this.order = order; }



	//-- ctor's
	public SkillListItem()
	{
		this.log = AppAdminLog.getLog();
	}

	public SkillListItem(SkillData data)
	{
		this.log = AppAdminLog.getLog();
		this.ID = data.getID();
		this.descName = data.getDescName();
	}

	public SkillListItem(int ID, String descName)
	{
		this.log = AppAdminLog.getLog();
		this.ID = ID;
		this.descName = descName;
	}
	
	/**
	 * descName is derived from skillName and level, so it must be computed after both are
	 * assigned.
	 */
	public SkillListItem(String skillName, int ID, int level, int weight, int order)
	{
		this.log = AppAdminLog.getLog();
		
		this.skillName = skillName;
		this.ID = ID;
		this.level = level;
		this.weight = weight;
		this.order = order;
		this.descName = getDescNameWithSkill();
	}

	public SkillListItem(String encoded)
	{
		this.log = AppAdminLog.getLog();
		this.decode(encoded);
	}

	///-- encoding

	// given a skill description 
	///   (format: <skillname>(<skilllevel>)-<skillID>*<skill weight>+<skill order>)
	///  it parses, verifies, and updates the fields of this item
	public void decode(String encoded)
	{
		boolean isRsrcSkill = false; 		//skill which RESOURCE may possess (no weight/order)	
		
		// lastIndexOf makes the final occurrence of each delimiter count, so a skill name
		// containing "(" or "-" still parses when those characters come before the real
		// delimiters.
		int openParen = encoded.lastIndexOf("(");
		int closeParen = encoded.lastIndexOf(")");
		int dash = encoded.lastIndexOf("-");
		int star = encoded.lastIndexOf("*");
		int plus = encoded.lastIndexOf("+");

		// determine if its an agent with skill w/o weight and order spec
		if (star == -1 && plus == -1)
			isRsrcSkill = true;

		// The full form needs all five delimiters; having only one of star or plus also lands here
		// and throws, with the input as the message.
		if (!isRsrcSkill &&	(openParen < 0 || closeParen < 0 || dash < 0 || star < 0 || plus < 0))
			throw new IllegalArgumentException(encoded);

		// For the full form the delimiters must appear in order: open paren, close paren, dash,
		// star, plus. The short form skips this check, so a malformed short string fails later,
		// with StringIndexOutOfBoundsException from substring or NumberFormatException from
		// parseInt.
		if ((dash >= closeParen && closeParen >= openParen && plus >= star && star >= dash) || isRsrcSkill)
		{
			if (!isRsrcSkill)		//skill requested by CSQ
			{
				if (this.log.isEnabled(XDEBUG))
				{
					this.log.debug(XDEBUG, 
							"SkillListItem:decode:CSQ skill: " + encoded);
				}

				// Example: for "Sales(9)-1112*2+3" the indexes are 5, 7, 8, 13 and 15, giving name
				// "Sales", descName "Sales(9)", level 9, ID 1112, weight 2 and order 3.
				this.skillName = encoded.substring(0, openParen);
				this.descName = encoded.substring(0, closeParen+1);
				String sLevel = encoded.substring(openParen+1, closeParen);
				String sID = encoded.substring(dash+1, star);
				String sWeight = encoded.substring(star+1, plus);
				String sOrder = encoded.substring(plus+1);

				// The fields are assigned one by one, so a non-numeric level leaves the name,
				// descName and ID already overwritten when NumberFormatException is thrown.
				this.ID = Integer.parseInt(sID);
				this.level = Integer.parseInt(sLevel);
				this.weight = Integer.parseInt(sWeight);
				this.order = Integer.parseInt(sOrder);
			}
			else
			{
				if (this.log.isEnabled(XDEBUG))
				{
					this.log.debug(XDEBUG, 
							"SkillListItem:decode:Rsrc skill: " + encoded);
				}

				this.descName = encoded.substring(0, closeParen+1);
				this.skillName = encoded.substring(0, openParen);
				String sLevel = encoded.substring(openParen+1, closeParen);
				// In the short form the ID runs from after the last dash to the end, so
				// "Sales(9)-1112" gives 1112; weight and order are reset to 1.
				String sID = encoded.substring(dash+1);

				this.ID = Integer.parseInt(sID);
				this.level = Integer.parseInt(sLevel);
				this.weight = 1;
				this.order = 1;
			}
		}
		else
			throw new IllegalArgumentException(encoded);
	}

	//actually only works for CSQ's as no weight/order info for resources
	public String encode()
	{
		return skillName + "(" + level + ")" + "-" + ID + "*" + weight + "+" + order;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("skillName=" + skillName);
		sb.append(", ID=" + this.ID);
		sb.append(", level=" + this.level);
		sb.append(", weight=" + this.weight);
		sb.append(", order=" + this.order);
		// The label says descNameWithSkill, but the inherited descName is printed, which equals
		// name(level) only when a constructor or decode set it that way.
		sb.append(", descNameWithSkill=" + getDescName());
		return sb.toString();
	}

	/**
	 * Requires one encoded string argument and exits with -1 when none is given.
	 */
	public static void main(String[] argv) throws Exception
	{
		if (argv.length == 0)
		{
			System.out.println("Usage: java classname encodedString");
			System.out.println("  eg: java classname Sales(9)-1112");    
			System.exit(-1);
		}

		SkillListItem item = new SkillListItem(argv[0]);

		System.out.println("item: " + item);
		System.out.println("encode: " + item.encode());
	}
}
