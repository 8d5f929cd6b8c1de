/*
 * Maps the two prompt kinds to short codes and back. Both lookups fall back to FILE (code 0) when
 * a name or code matches no constant, so a null name also gives FILE.
 */
package com.cisco.wf.admin.application;

public enum PromptType {
	FILE((short)0),
	FOLDER((short)1);
	
	private short type;
	
	private PromptType(short type)
	{
		this.type = type;
	}
	/**
	 * @return the type
	 */
	public short getPromptType() {
		return type;
	}
	
	public static short getPromptTypeFromName(String type)
	{
		for(PromptType p : PromptType.values())
		{
			if(p.name().equalsIgnoreCase(type))
				return p.getPromptType();
		}
		return FILE.getPromptType();
	}
	
	public static PromptType getPromptNameForType(short type)
	{
		for(PromptType p : PromptType.values())
		{
			if(p.getPromptType() == type)
				return p;
		}
		return FILE;
	}
}
