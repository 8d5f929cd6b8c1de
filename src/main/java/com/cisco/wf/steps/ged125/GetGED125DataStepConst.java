/*
 * Enumerates the call data fields used by the GED125 data step, giving each an index from 0 to 15
 * and a display name, with the nested FIELD class converting between the two. toString maps an
 * index to its name and toTagID maps a name back, and both cover all sixteen fields. ALL_FIELDS
 * lists only the first fifteen, ending at the account number, so wrapup data has a name and an
 * index but is absent from that list. Unknown input gives "Unknown Index: n" from toString and -1
 * from toTagID.
 */
package com.cisco.wf.steps.ged125;

interface GetGED125DataStepConst
{
    /**
     * The indexes are contiguous from 0, and for 0 to 14 each one is also the position of its name
     * in ALL_FIELDS.
     */
    public static final int SCRIPTID_IDX = 0;
    public static final int SCRIPTCFG_IDX = 1;
    public static final int ANI_IDX = 2;
    public static final int CED_IDX = 3;
    /**
     * The ten peripheral variable indexes run from 4 to 13, so CALLVARn_IDX equals n + 3; for
     * example CALLVAR7_IDX is 10.
     */
    public static final int CALLVAR1_IDX = 4;
    public static final int CALLVAR2_IDX = 5;
    public static final int CALLVAR3_IDX = 6;
    public static final int CALLVAR4_IDX = 7;
    public static final int CALLVAR5_IDX = 8;
    public static final int CALLVAR6_IDX = 9;
    public static final int CALLVAR7_IDX = 10;
    public static final int CALLVAR8_IDX = 11;
    public static final int CALLVAR9_IDX = 12;
    public static final int CALLVAR10_IDX = 13;
    public static final int ACCNUMBER_IDX = 14;
    /**
     * Index 15 is one past the last ALL_FIELDS position, so ALL_FIELDS[WRAPUPDATA_IDX] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int WRAPUPDATA_IDX = 15;
    

    /**
     * The first two names are plain labels, while the rest use the "Call." prefix form.
     */
    public static final String SCRIPTID_NAME = "VRU Script Name";
    public static final String SCRIPTCFG_NAME = "Config Param";
    public static final String ANI_NAME = "Call.CallingLineID";
    public static final String CED_NAME = "Call.CallerEnteredDigits";
    public static final String CALLVAR1_NAME = "Call.PeripheralVariable1";
    public static final String CALLVAR2_NAME = "Call.PeripheralVariable2";
    public static final String CALLVAR3_NAME = "Call.PeripheralVariable3";
    public static final String CALLVAR4_NAME = "Call.PeripheralVariable4";
    public static final String CALLVAR5_NAME = "Call.PeripheralVariable5";
    public static final String CALLVAR6_NAME = "Call.PeripheralVariable6";
    public static final String CALLVAR7_NAME = "Call.PeripheralVariable7";
    public static final String CALLVAR8_NAME = "Call.PeripheralVariable8";
    public static final String CALLVAR9_NAME = "Call.PeripheralVariable9";
    public static final String CALLVAR10_NAME = "Call.PeripheralVariable10";
    public static final String ACCNUMBER_NAME = "Call.AccountNumber";
    public static final String WRAPUPDATA_NAME = "Call.WrapupData";
    

    /**
     * Fifteen entries in index order; the array length, 15, is not the count of all fields, since
     * WRAPUPDATA_NAME is left out.
     */
    public static final String[] ALL_FIELDS = 
    {
        SCRIPTID_NAME,
        SCRIPTCFG_NAME,
        ANI_NAME,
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
    
    public final class FIELD
    {
        /**
         * Index 16 or any negative index falls to the default branch; for example 16 gives
         * "Unknown Index: 16".
         */
        public static String toString(int index)
        {
            switch (index) {
            case SCRIPTID_IDX:
                    return SCRIPTID_NAME; 
            case SCRIPTCFG_IDX:
                    return SCRIPTCFG_NAME; 
            case ANI_IDX:
                    return ANI_NAME;
            case CED_IDX:
                    return CED_NAME;
            case CALLVAR1_IDX:
                    return CALLVAR1_NAME;
            case CALLVAR2_IDX:
                    return CALLVAR2_NAME;
            case CALLVAR3_IDX:
                    return CALLVAR3_NAME;
            case CALLVAR4_IDX:
                    return CALLVAR4_NAME;
            case CALLVAR5_IDX:
                     return CALLVAR5_NAME;
            case CALLVAR6_IDX:
                    return CALLVAR6_NAME;
            case CALLVAR7_IDX:
                    return CALLVAR7_NAME;
            case CALLVAR8_IDX:
                    return CALLVAR8_NAME;
            case CALLVAR9_IDX:
                    return CALLVAR9_NAME;
            case CALLVAR10_IDX:
                    return CALLVAR10_NAME;
            case ACCNUMBER_IDX:
                      return ACCNUMBER_NAME;
            case WRAPUPDATA_IDX:
                return WRAPUPDATA_NAME;
            default:
                return "Unknown Index: " + index;
            }
        }
        
        /**
         * Exact, case-sensitive match of a display name to its index: "Call.PeripheralVariable10"
         * gives 13, and "call.accountnumber" gives -1. A null argument throws NullPointerException
         * because equals is called on it.
         */
        public static int toTagID(String field)
        {
            if (field.equals(SCRIPTID_NAME))
                return SCRIPTID_IDX;
            else if (field.equals(SCRIPTCFG_NAME))
                return SCRIPTCFG_IDX;
            else if (field.equals(ANI_NAME))
                return ANI_IDX;
            else if (field.equals(CED_NAME))
                return CED_IDX;
            else if (field.equals(CALLVAR1_NAME))
                return CALLVAR1_IDX;
            else if (field.equals(CALLVAR2_NAME))
                return CALLVAR2_IDX;
            else if (field.equals(CALLVAR3_NAME))
                return CALLVAR3_IDX;
            else if (field.equals(CALLVAR4_NAME))
                return CALLVAR4_IDX;
            else if (field.equals(CALLVAR5_NAME))
                return CALLVAR5_IDX;
            else if (field.equals(CALLVAR6_NAME))
                return CALLVAR6_IDX;
            else if (field.equals(CALLVAR7_NAME))
                return CALLVAR7_IDX;
            else if (field.equals(CALLVAR8_NAME))
                return CALLVAR8_IDX;
            else if (field.equals(CALLVAR9_NAME))
                return CALLVAR9_IDX;
            else if (field.equals(CALLVAR10_NAME))
                return CALLVAR10_IDX;
            else if (field.equals(ACCNUMBER_NAME))
                return ACCNUMBER_IDX;
            else if (field.equals(WRAPUPDATA_NAME))
                return WRAPUPDATA_IDX;
            
            // -1 cannot be confused with a real field, since every valid index is 0 or greater.
            return -1;
        }
    }
}
