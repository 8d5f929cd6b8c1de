/*
 * Maps each routing type to its display string; fromValue finds a constant by exact,
 * case-sensitive match on that string, and nameFromOrdinal maps a declaration index to it. Both
 * return null when nothing matches.
 */
package com.cisco.wf.admin.iaq;

public enum RoutingType
{
	VOICE("Voice"), 
	EMAIL("Email"), 
	INTERACTIVE("Interactive"), 
	NONINTERACTIVE("NonInteractive");

	private String type;

	RoutingType(String t)
	{
		type = t;
	}

	public String getRoutingType()
	{
		return type;
	}
	
	public static RoutingType fromValue(String type)
	{
		RoutingType routeTypeName = null;
		for (RoutingType routeType : RoutingType.values())
		{
			if (routeType.getRoutingType().equals(type))
			{
				routeTypeName = routeType;
			}
		}
		return routeTypeName;
	}
	
	
	/**
	 * Ordinals follow declaration order, so 0 gives "Voice" and 3 gives "NonInteractive";
	 * reordering the constants changes these results.
	 */
	public static String nameFromOrdinal(int csqCode)
	{
		String routeTypeName = null;
		for (RoutingType routeType : RoutingType.values())
		{
			if (routeType.ordinal() == csqCode)
			{
				routeTypeName = routeType.getRoutingType();
			}
		}
		return routeTypeName;
	}
}
