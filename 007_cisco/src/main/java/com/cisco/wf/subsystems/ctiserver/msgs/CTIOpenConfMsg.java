/*
 * Holds the values of an open-confirmation reply and turns them either into a CRACTIOpenConf or
 * into one line of text for logs. The constructor stores every argument in a field and passes the
 * invoke ID and socket to CTIMgrResponseMsg with the fixed code 4. convertToCRACTIMsg feeds those
 * fields into the CRACTIOpenConf constructor, and getDescription reads the same fields to build
 * its text. Nothing is checked at construction, so the rules on the two peripheral lists only
 * matter once the description is built.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIOpenConf;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class CTIOpenConfMsg extends CTIMgrResponseMsg
{
    private int servicesRequested;
    private int monitorID;
    private int pgStatus;
    private int icmCentralControllerTime;
    private boolean peripheralOnline;
    private int peripheralType;
    private int agentState;
    private String agentExt, agentInstrument, agentIDLong;
    private final String agentID;
    private int numPeripherals;
    /**
     * Kept by reference together with multilineAgentControl. getDescription reads both lists at
     * the same index, so entry i of one is printed with entry i of the other.
     */
    private ArrayList<Integer> fltPeripheralId;
    private ArrayList<Integer> multilineAgentControl;
   
	/**
	 * Arguments are stored as passed, with no null or range checks. The two lists are not copied,
	 * so later changes the caller makes to them show up in this message.
	 */
	public CTIOpenConfMsg(long invokeID,int servicesRequested,int monitorID,int pgStatus, 
	        			  int icmCentralControllerTime,boolean peripheralOnline,
	        			  int peripheralType,int agentState, String agentExt,
	        			  String agentInstrument,String agentIDLong,String agentID,
	        			  int numPeripherals,ArrayList<Integer> fltPeripheralId,
	        			  ArrayList<Integer> multilineAgentControl, Socket s)
	{
		super(4,invokeID,s);
		this.servicesRequested = servicesRequested;
		this.monitorID = monitorID;
		this.pgStatus = pgStatus;
		this.icmCentralControllerTime = icmCentralControllerTime;
		this.peripheralOnline = peripheralOnline;
		this.peripheralType = peripheralType;
		this.agentState = agentState;
		this.agentExt = agentExt;
		this.agentInstrument = agentInstrument;
		this.agentIDLong = agentIDLong;
		this.numPeripherals = numPeripherals;
		this.fltPeripheralId = fltPeripheralId;
		this.multilineAgentControl = multilineAgentControl;
		this.agentID = agentID;
	}
	
	@Override
	public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        // Here agentID goes between agentExt and agentInstrument, which is not the constructor's
        // order. Keep this list matched to the CRACTIOpenConf parameter order when editing either
        // side.
        return ( new CRACTIOpenConf( this.invokeId, this.servicesRequested,
								     this.monitorID, this.pgStatus, 
								     this.icmCentralControllerTime,
								     this.peripheralOnline, 
								     this.peripheralType, this.agentState,
								     this.agentExt, this.agentID, 
								     this.agentInstrument, this.agentIDLong,
								     this.numPeripherals,this.fltPeripheralId,
								     this.multilineAgentControl));
    }
		
	@Override
	public String getDescription()
    {
	    int i =0;
        String ret = "OPEN_CONF "+super.getDescription() 
                   + "serviceRequested = :"+this.servicesRequested
                   + ",monitorID = "+this.monitorID
                   + ",pgStatus = "+this.pgStatus 
                   + ", icmCentralControllerTime = "+this.icmCentralControllerTime 
                   + ",peripheralOnline = "+this.peripheralOnline
                   + ",peripheralType = "+this.peripheralType
                   + ",agentState = "+this.agentState;
                       
        // Each of the four string fields is left out of the text when null. For example, if only
        // agentExt is set, just ",agentExtension = ..." appears among them.
        if ( this.agentExt != null ) 
            ret += ",agentExtension = "+this.agentExt;
            
        if ( this.agentID != null ) 
            ret += ",agentID = "+this.agentID;
    
        if ( this.agentInstrument != null ) 
            ret += ",agentInstrument = "+this.agentInstrument;
    
        if ( this.agentIDLong != null ) 
            ret += ",agentID_Long = "+this.agentIDLong;
    
        ret += ",numPeripherals = "+this.numPeripherals;
        
        // Runs numPeripherals times and reads index i from both lists, so each list must hold at
        // least that many entries or get throws IndexOutOfBoundsException. For example,
        // numPeripherals = 2 appends two fltPeripheralId/multilineAgentControl pairs, while 0 or a
        // negative count appends none.
        for(i=0;i<this.numPeripherals;i++)
        {
            ret +=",fltPeripheralId = "+this.fltPeripheralId.get(i)+
                   ",multilineAgentControl = "+this.multilineAgentControl.get(i);
        }
                         
        return( ret );
    }
}
