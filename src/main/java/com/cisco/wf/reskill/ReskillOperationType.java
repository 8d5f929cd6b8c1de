package com.cisco.wf.reskill;

/**
 * ReskillOperationType represents the type of operation being carried while reskilling an agent
 *
 */
public enum ReskillOperationType
{
	/**
	 * These codes are written into the operation field of stored schedule rows, so lookups by code
	 * depend on them staying fixed.
	 */
	AUTO_ADD((short) 1),
	AUTO_REMOVE((short) 2) ;
	
	private short operation;
	
	ReskillOperationType(short type)
	{
		this.operation = type;
	}
	
	public short getOperationType()
	{
		return operation;
	}
	

    /**
     * Provides display name for reskill operation
     * 
     * @param operationType
     * @return
     */
    public static String getReskillOperationNameFromType(short operationType) {

        for (ReskillOperationType reskillOpType : ReskillOperationType.values()) {
            if (reskillOpType.getOperationType() == operationType) {
                return reskillOpType.name();
            }
        }
        // unknown type falls back to AUTO_REMOVE
        return AUTO_REMOVE.name();
    }
	
	public static ReskillOperationType getReskillOperationFromType(short operationType) {

        for (ReskillOperationType reskillOpType : ReskillOperationType.values()) {
            if (reskillOpType.getOperationType() == operationType) {
                return reskillOpType;
            }
        }
        // unknown type falls back to AUTO_REMOVE
        return AUTO_REMOVE;
    }
	
	/**
	 * Only code 1 is an add; every other value, including unknown codes, counts as a remove.
	 */
	public static boolean isAddOperation(short operationType) {
	    return getReskillOperationFromType(operationType).equals(AUTO_ADD);
	}
}
