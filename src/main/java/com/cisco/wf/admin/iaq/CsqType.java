package com.cisco.wf.admin.iaq;

import java.util.HashMap;
import java.util.Map;

/**
 * An enumerated type having subtypes VOICE, EMAIL, CHAT
 *
 */
public enum CsqType {
	VOICE(0,"Voice"), EMAIL(1,"Email"), CHAT(2,"Chat");
	
    private int type;
    private String name;
    
    CsqType(int t,String name){
    	this.type = t;
    	this.name = name;
    	
    }
    
    public int getType() {
        return this.type;
    }
    
    public String getName(){
    	return this.name;
    }
    /** Map from integer id to enum constant **/
    private static final Map<Integer,CsqType> intToEnum = new HashMap<Integer,CsqType>();
    static { // Initialize map from constant id to enum 
        for (CsqType csqType : values())
            intToEnum.put(csqType.getType(), csqType);
    }
    
    /** Returns the enum type corresponding to the integer id **/
    public static CsqType fromInteger(Integer type) {
        return intToEnum.get(type);
    }
    
    /** Returns the enum type corresponding to the name **/
    public static CsqType fromString(String name){
    	for (CsqType csqType : values()) {
    		if(csqType.getName().equals(name)) return csqType;
    	}
    	throw new IllegalArgumentException("Invalid CSQ Type name");
    }
}
