/*
 * Defines the Call field names the step can set and their integer tag ids, with lookups both ways:
 * FIELD.toString maps an index to its name and FIELD.toTagID maps a name back to its index. The
 * *_IDX constants, the switch cases and the equals chain must stay in step, because each name is
 * returned for exactly the index whose constant it pairs with. ALL_FIELDS supplies the choices
 * offered in a field-name column.
 */
package com.cisco.wf.steps.ged125;

interface SetGED125DataStepConst {
	final class FIELD {
		/**
		 * Indexes 0 through 12 map to names; any other index, including a negative one, yields
		 * readable text such as "Unknown index: 13" instead of throwing.
		 */
		public static String toString( int index ) {
			switch (index) {
				case 0:  return CED_NAME;
				case 1:  return CALLVAR1_NAME;
				case 2:  return CALLVAR2_NAME;
				case 3:  return CALLVAR3_NAME;
				case 4:  return CALLVAR4_NAME;
				case 5:  return CALLVAR5_NAME;
				case 6:  return CALLVAR6_NAME;
				case 7:  return CALLVAR7_NAME;
				case 8:  return CALLVAR8_NAME;
				case 9:  return CALLVAR9_NAME;
				case 10: return CALLVAR10_NAME;
				case 11: return ACCNUMBER_NAME;
				case 12: return WRAPUPDATA_NAME;
				default: return "Unknown index: " + index;
			}
		}

		/**
		 * Matching uses equals, so it is exact and case-sensitive, and a null field throws
		 * NullPointerException.
		 */
		public static int toTagID( String field ) {
			if ( field.equals( CED_NAME ) )
				return CED_IDX;
			else if ( field.equals( CALLVAR1_NAME ) )
				return CALLVAR1_IDX;
			else if ( field.equals( CALLVAR2_NAME ) )
				return CALLVAR2_IDX;
			else if ( field.equals( CALLVAR3_NAME ) )
				return CALLVAR3_IDX;
			else if ( field.equals( CALLVAR4_NAME ) )
				return CALLVAR4_IDX;
			else if ( field.equals( CALLVAR5_NAME ) )
				return CALLVAR5_IDX;
			else if ( field.equals( CALLVAR6_NAME ) )
				return CALLVAR6_IDX;
			else if ( field.equals( CALLVAR7_NAME ) )
				return CALLVAR7_IDX;
			else if ( field.equals( CALLVAR8_NAME ) )
				return CALLVAR8_IDX;
			else if ( field.equals( CALLVAR9_NAME ) )
				return CALLVAR9_IDX;
			else if ( field.equals( CALLVAR10_NAME ) )
				return CALLVAR10_IDX;
			else if ( field.equals( ACCNUMBER_NAME ) )
				return ACCNUMBER_IDX;
			else if ( field.equals( WRAPUPDATA_NAME ) )
				return WRAPUPDATA_IDX;

			// Any name not listed, e.g. "Call.peripheralVariable1" with a lower-case p, gives -1,
			// so callers must test for it.
			return -1;
		}
		
	}

	/**
	 * Interface fields are implicitly public static final, so implementing classes use these names
	 * unqualified.
	 */
	final int CED_IDX 			= 0;
	final int CALLVAR1_IDX 		= 1;
	final int CALLVAR2_IDX 		= 2;
	final int CALLVAR3_IDX 		= 3;
	final int CALLVAR4_IDX 		= 4;
	final int CALLVAR5_IDX 		= 5;
	final int CALLVAR6_IDX 		= 6;
	final int CALLVAR7_IDX 		= 7;
	final int CALLVAR8_IDX 		= 8;
	final int CALLVAR9_IDX 		= 9;
	final int CALLVAR10_IDX 	= 10;
	final int ACCNUMBER_IDX 	= 11;
	final int WRAPUPDATA_IDX 	= 12;

	final String CED_NAME = "Call.CallerEnteredDigits";
	final String CALLVAR1_NAME = "Call.PeripheralVariable1";
	final String CALLVAR2_NAME = "Call.PeripheralVariable2";
	final String CALLVAR3_NAME = "Call.PeripheralVariable3";
	final String CALLVAR4_NAME = "Call.PeripheralVariable4";
	final String CALLVAR5_NAME = "Call.PeripheralVariable5";
	final String CALLVAR6_NAME = "Call.PeripheralVariable6";
	final String CALLVAR7_NAME = "Call.PeripheralVariable7";
	final String CALLVAR8_NAME = "Call.PeripheralVariable8";
	final String CALLVAR9_NAME = "Call.PeripheralVariable9";
	final String CALLVAR10_NAME = "Call.PeripheralVariable10";
	final String ACCNUMBER_NAME = "Call.AccountNumber";
	final String WRAPUPDATA_NAME = "Call.WrapupData";

	final String[] ALL_FIELDS = new String[] {
		CED_NAME,
		CALLVAR1_NAME,
		CALLVAR2_NAME,
		CALLVAR3_NAME,
		CALLVAR4_NAME,
		CALLVAR5_NAME,
		CALLVAR6_NAME,
		CALLVAR7_NAME,
		CALLVAR8_NAME,
		CALLVAR9_NAME,
		CALLVAR10_NAME,
		ACCNUMBER_NAME
	};

}
