/*
 * Holds the status and response text of an operation. The no-argument constructor leaves the code
 * null and the data empty.
 */
package com.cisco.wf.mrcp.client;

/**
 * The results of any MRCP operation.
 */
public class MrcpResult {
    
    private MRCPStatusCode code;
    private String data;
    
    public MrcpResult() {
        this.data = "";
    }
    
    /**
     * Resolves the code through MRCPStatusCode.getInstance, so unknown codes throw
     * IllegalArgumentException and codes from 421 to 499 become RESOURCE_SPECIFIC.
     */
    public MrcpResult(int code, String data) {
        this.code = MRCPStatusCode.getInstance(code);
        this.data = data;
    }

    public void setCodeInt(int code){
    	this.code = MRCPStatusCode.getInstance(code);
    }
    
    public void setMrcpStatusCode(MRCPStatusCode code){
        this.code = code;
    }
    
    public MRCPStatusCode getMrcpStatusCode(){
        return code;
    }
    
    public void setData(String data){
        this.data = data;
    }
    
    public String getData(){
        return data;
    }

}
