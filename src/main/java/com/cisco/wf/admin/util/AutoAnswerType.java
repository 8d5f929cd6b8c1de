/*
 * Three auto-answer modes, each with a short code from 0 to 2, a name string equal to the
 * constant's name and a display description.
 */
package com.cisco.wf.admin.util;

public enum AutoAnswerType {
	NO_AUTOANSWER((short)0,"NO_AUTOANSWER","No Auto Answer"),
	AUTOANSWER_WTIH_ZIPTONE((short)1,"AUTOANSWER_WTIH_ZIPTONE","Auto Answer with Zip tone"),
	AUTOANSWER_WTIHOUT_ZIPTONE((short)2,"AUTOANSWER_WTIHOUT_ZIPTONE","Auto Answer without Zip tone");
	
	private final short type;
	private final String name;
	private final String desc;

	private AutoAnswerType(short type, String name,String desc){
		this.type = type;
		this.name = name;
		this.desc = desc;
	}
	public short getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDesc() {
		return desc;
	}



	
	

}
