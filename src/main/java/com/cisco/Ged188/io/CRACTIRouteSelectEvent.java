/*
 * Decodes, builds and writes a route-select event: a routing cross-reference ID, counts of named
 * variables and named arrays, then tagged floating fields. The stream constructor reads the fixed
 * fields first, then collects every remaining field and sorts each by tag into the route label,
 * ten call variables, or the eccs map. The two-argument constructor builds an outgoing event
 * holding only the route label. writeMSG writes the fixed fields, then the fields kept in mfields,
 * then the named variable and array fields. getParams and paramString expose the same values as a
 * table and as text.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CRACTIRouteSelectEvent extends CRACTIPostRouteEventMessage {

	// mandatory params
	public final int routingCrossRefID;
	/**
	 * Read from the wire; together with numNamedArrays it caps how many distinct names eccs may
	 * hold when a named variable (tag 82) arrives.
	 */
	public final int numNamedVariables;
	public final int numNamedArrays;
	public final String routeSelected;
	public final String callVariable1;
	public final String callVariable2;
	public final String callVariable3;
	public final String callVariable4;
	public final String callVariable5;
	public final String callVariable6;
	public final String callVariable7;
	public final String callVariable8;
	public final String callVariable9;
	public final String callVariable10;
	/**
	 * No tag handled by the stream constructor sets this, so every instance built by the
	 * constructors shown here holds 0.
	 */
	public final int enterpriseQueueTime;
	/** map of all ECC parameters present for the call
	 */
	private Map eccs = new HashMap(10);

	/**
	 * Keyed by tag, so a repeated tag keeps only its last field; writeMSG writes these values in
	 * HashMap iteration order, and the presence of key 109 is the required-data check.
	 */
	private final Map<Short, CRACTIMessageField> mfields = new HashMap<Short, CRACTIMessageField>(20);

	/** named variable and named array fields, in the order they were read */
	private final List<CRACTIMessageField> eccFields = new ArrayList<CRACTIMessageField>();

	/**
	 * Package-private; assigns every final field a default, with -1 as the cross-reference ID.
	 */
	CRACTIRouteSelectEvent() {
		routingCrossRefID = -1;
		numNamedVariables = 0;
		numNamedArrays = 0;
		routeSelected=null;
		callVariable1=null;
		callVariable2=null;
		callVariable3=null;
		callVariable4=null;
		callVariable5=null;
		callVariable6=null;
		callVariable7=null;
		callVariable8=null;
		callVariable9=null;
		callVariable10=null;
		enterpriseQueueTime=0;
	}

	/**
	 * acmiVersion is unboxed only when a tag 222 field appears, so null is accepted unless that
	 * tag is present.
	 */
	public CRACTIRouteSelectEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException, CRACTIInvalidMessageException {

		super(mhdr);  
		routingCrossRefID = in.readUINT();                        
		numNamedVariables = in.readUSHORT();                      
		numNamedArrays = in.readUSHORT();                          
		List<CRACTIMessageField> mfields_l = new ArrayList<CRACTIMessageField>(); 
		// Reads until available() reports 0, so the stream must end where this message's body
		// ends.
		while( in.available() > 0 ) {                                      
			mfields_l.add( in.readMFIELD() );                          
		}                                                                

		String routeSelect_l = null;
		String callVariable1_l = null;
		String callVariable2_l = null;
		String callVariable3_l = null;
		String callVariable4_l = null;
		String callVariable5_l = null;
		String callVariable6_l = null;
		String callVariable7_l = null;
		String callVariable8_l = null;
		String callVariable9_l = null;
		String callVariable10_l = null;
		int enterpriseQueueTime_l = 0 ;
		// Values go into locals first because the final fields can be assigned only once; a
		// repeated tag overwrites its local, so the last occurrence wins.
		for( CRACTIMessageField mfield_l : mfields_l ) {
			switch( mfield_l.tag ) {
			case 109 : // route select
				// The cast throws ClassCastException if the field read for this tag is not a UTF-8
				// string field.
				routeSelect_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break;
			case 13 : // call variable 1
				callVariable1_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break;
			case 14 :
				callVariable2_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break;
			case 15 :
				callVariable3_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break;
			case 16 :
				callVariable4_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break;
			case 17 :
				callVariable5_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break;
			case 18 :
				callVariable6_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break;
			case 19 :
				callVariable7_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break;
			case 20 :
				callVariable8_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break;
			case 21 :
				callVariable9_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break; 
			case 22 : // call variable 10
				callVariable10_l = ((CRACTIUTF8StringMessageField)mfield_l).value;
				mfields.put(new Short(mfield_l.tag), mfield_l);
				break; 
			case 82 : // named variable: store in eccs as a string
				// A repeated name replaces the earlier value in eccs but is still appended to
				// eccFields, so writeMSG would write both copies.
				CRACTINamedVariableMessageField nameField = (CRACTINamedVariableMessageField)mfield_l;
				eccs.put(nameField.getName(), nameField.getValue());
				eccFields.add(mfield_l);

				// Example: numNamedVariables 2 and numNamedArrays 1 give a limit of 3, so a named
				// variable that brings eccs to a fourth distinct name throws with code 23. Array
				// names count toward eccs.size() but are checked only when a later named variable
				// arrives.
				if( eccs.size() > numNamedVariables + numNamedArrays ) {
					throw new CRACTIInvalidMessageException( "namedVars exceeds " + (numNamedVariables + numNamedArrays) + " " + mfield_l.tagString(), 23L );
				}
				break;
			case 83 :  // named array: store in eccs as a list of strings using the private method below
				CRACTINamedArrayMessageField arrayMF = (CRACTINamedArrayMessageField)mfield_l;
				String arrayName =  arrayMF.getName();  // name
				int curIndex = arrayMF.getIndex(); // index
				ArrayList alObj = null;
				// If the name already holds a String from a named variable, the ArrayList cast
				// throws ClassCastException.
				if ( eccs.containsKey(arrayName)) {
					alObj = (ArrayList) eccs.get(arrayName);
				} else {
					// Sets only the initial capacity; the list is still empty, so setArrayVar pads
					// it. For index 12 the capacity is 12 and setArrayVar adds 13 nulls before
					// setting slot 12.
					alObj = new ArrayList(curIndex < 10 ? 10 : curIndex);  // must be at least 10, incase curIndex > 10
				}
				setArrayVar(alObj, arrayMF.getValue(), curIndex);  // store the variable in the arraylist
				eccs.put(arrayName, alObj); // put the list in eccs
				eccFields.add(mfield_l);
				break;
			// Tag 222 is checked against the version and then dropped: it is kept neither in
			// mfields nor in eccFields, so writeMSG does not emit it.
			case 222: 
				// only accepted from ACMI version 14 on
				if (acmiVersion.intValue()< 14){
					throw new CRACTIInvalidMessageException( "message field "+ mfield_l.tagString()+"not supported in this version");
				}
				break;
			default :                                                        
				throw new CRACTIInvalidMessageException( "illegal message field of type: " + mfield_l.tagString() );
			}                                                                
		}
		// Checked after the loop, so the route label may appear anywhere among the fields; the
		// exception carries the cross-reference ID and code 6.
		if ( !mfields.containsKey(new Short((short) 109))) {
			throw new CRACTIInvalidMessageException("Required Data missing: ", 
					routingCrossRefID, 
					6);
		}  
		//   NOTE: Even if there are no variable, assign the variable anyway.
		routeSelected = routeSelect_l;
		callVariable1 = callVariable1_l;
		callVariable2 = callVariable2_l;
		callVariable3 = callVariable3_l;
		callVariable4 = callVariable4_l;
		callVariable5 = callVariable5_l;
		callVariable6 = callVariable6_l;
		callVariable7 = callVariable7_l;
		callVariable8 = callVariable8_l;
		callVariable9 = callVariable9_l;
		callVariable10= callVariable10_l;
		enterpriseQueueTime= enterpriseQueueTime_l;
	}

	/** A routing client's answer to the route request routingCrossRefID: the label routeSelected, no call data. */
	public CRACTIRouteSelectEvent(int routingCrossRefID, String routeSelected) {
		// Uses header type 214; eccs and eccFields stay empty, so writeMSG emits the three fixed
		// fields and the route label field.
		super(new CRACTIMessageHeader(214));
		this.routingCrossRefID = routingCrossRefID;
		numNamedVariables = numNamedArrays = enterpriseQueueTime = 0;
		this.routeSelected = routeSelected;
		callVariable1 = callVariable2 = callVariable3 = callVariable4 = callVariable5 = null;
		callVariable6 = callVariable7 = callVariable8 = callVariable9 = callVariable10 = null;
		mfields.put(new Short((short) 109), new CRACTIUTF8StringMessageField((short) 109, routeSelected));
	}

	/** Writes the event in the wire order the stream constructor reads. */
	@Override
	public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
		// The fixed fields are written in the same order as the stream constructor reads them:
		// UINT, USHORT, USHORT.
		super.writeMSG(out, acmiVersion);
		out.writeUINT(routingCrossRefID);
		out.writeUSHORT(numNamedVariables);
		out.writeUSHORT(numNamedArrays);
		for (CRACTIMessageField mfield : mfields.values()) {
			out.writeMFIELD(mfield);
		}
		// Named variable and array fields follow in the order they were read, after all fields
		// from mfields.
		for (CRACTIMessageField mfield : eccFields) {
			out.writeMFIELD(mfield);
		}
	}

	@Override
	public Hashtable<String, Object> getParams() {
		// Every value is a String except "eccvars", which is the eccs map itself, holding Strings
		// and Lists.
		Hashtable<String, Object> table = new Hashtable<String, Object>(20);
		table.put(new String("routingCrossRefID"), Integer.toString(routingCrossRefID));
		table.put(new String("numNamedVariables"), Integer.toString(numNamedVariables));
		table.put(new String("numNamedArrays"), Integer.toString(numNamedArrays));

		if (routeSelected != null) {
			table.put(new String("routeSelect"),routeSelected);
		}
		if (callVariable1 != null) {
			table.put(new String("callvar1"), callVariable1);
		}
		if (callVariable2 != null) {
			table.put(new String("callvar2"),callVariable2);
		}
		if (callVariable3 != null) {
			table.put(new String("callvar3"),callVariable3);
		}
		if (callVariable4 != null) {
			table.put(new String("callvar4"),callVariable4);
		}
		if (callVariable5 != null) {
			table.put(new String("callvar5"), callVariable5);
		}
		if (callVariable6 != null) {
			table.put(new String("callvar6"),callVariable6);
		}
		if (callVariable7 != null) {
			table.put(new String("callvar7"),callVariable7);
		}
		if (callVariable8 != null) {
			table.put(new String("callvar8"),callVariable8);
		}
		if (callVariable9 != null) {
			table.put(new String("callvar9"),callVariable9);
		}
		if (callVariable10 != null) {
			table.put(new String("callvar10"),callVariable10);
		}

		if (eccs != null){
			table.put("eccvars", eccs);
		}
		return table;
	}    
	@Override
	public String paramString() {
		StringBuffer buf = new StringBuffer(super.paramString());
		buf.append(", routingCrossRefID: " + routingCrossRefID);
		buf.append(", numNamedVariables: " + numNamedVariables);
		buf.append(", numNamedArrays: " + numNamedArrays);
		buf.append(", routeSelect: " + routeSelected);
		buf.append(", callVariable1: " + callVariable1);
		buf.append(", callVariable2: " + callVariable2);
		buf.append(", callVariable3: " + callVariable3);
		buf.append(", callVariable4: " + callVariable4);
		buf.append(", callVariable5: " + callVariable5);
		buf.append(", callVariable6: " + callVariable6);
		buf.append(", callVariable7: " + callVariable7);
		buf.append(", callVariable8: " + callVariable8);
		buf.append(", callVariable9: " + callVariable9);
		buf.append(", callVariable10: " + callVariable10);
		// Show the new map
		if (eccs != null) {
			// A named array prints one entry per slot, padding included. For example, an array
			// holding only index 2 prints slots 0 and 1 as null.
			Iterator iterator = eccs.keySet().iterator();
			while (iterator.hasNext()){
				String name = (String) iterator.next();
				Object obj = eccs.get(name);
				if (obj instanceof String){
					buf.append(", " + name + ": "+ obj);
				}
				else if (obj instanceof java.util.List){
					java.util.List list = (java.util.List) obj;
					for (int ii=0;ii<list.size();ii++){
						buf.append(", " + name);
						buf.append("["+ii+"]: "+ list.get(ii));
					}
				}
			}
		}
		return buf.toString();
	}
	public String getRouteSelect() {
		return routeSelected;
	}
	public int getRoutingCrossRefID() {
		return routingCrossRefID;
	}
	/**
	 * Method to get the Extended Call Context vars associated with this route.
	 * @return a map of all the possible Extended Call Context vars, key is the name of the
	 * var, value is the var value.
	 */
	public Map getExpVars() {
		return eccs;
	}  
	/**
	 * Grows the list with nulls until index is a valid slot, then sets it. For example, index 2 on
	 * an empty list adds 3 nulls and sets slot 2. A negative index skips the loop, and set then
	 * throws IndexOutOfBoundsException.
	 */
	private static void setArrayVar(ArrayList myList, String value, int index) {
		if (myList == null) return;
		while (index >= myList.size()) {
			myList.add(null);
		}
		myList.set(index,value);
		return;
	}

}
