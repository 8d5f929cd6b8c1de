/*
 * Defines the value encodings a GED125 result can use. Each encoding has an index from 0 to 7, a
 * display name and a Java class name, and the nested TYPE class maps between them. Each index
 * constant matches the position of its name in ENCODE_TYPE, so ENCODE_TYPE[i] equals
 * TYPE.toString(i) for every valid index. Date and Time share the class java.util.Date, so a class
 * name alone cannot tell them apart. Lookups by name are exact and case-sensitive; unknown input
 * gives -1 or an "Unknown Encode Type" string.
 */
package com.cisco.wf.steps.ged125;

interface GED125EncodingType
{
    // ----------------- GED125 Encoding Type ------------------
    
    public static final int INTEGER_IDX = 0;
    public static final int LONG_IDX = 1;
    public static final int FLOAT_IDX = 2;
    public static final int DOUBLE_IDX = 3;
    public static final int BOOLEAN_IDX = 4;
    public static final int STRING_IDX = 5;
    public static final int DATE_IDX = 6;
    public static final int TIME_IDX = 7;
    
    public static final String INTEGER_NAME = "Integer";
    public static final String LONG_NAME = "Long";
    public static final String FLOAT_NAME = "Float";
    public static final String DOUBLE_NAME = "Double";
    public static final String BOOLEAN_NAME = "Boolean";
    public static final String STRING_NAME = "String";
    public static final String DATE_NAME = "Date";
    public static final String TIME_NAME = "Time";
    
    public static final String INTEGER_CLASS = "java.lang.Integer";
    public static final String LONG_CLASS = "java.lang.Long";
    public static final String FLOAT_CLASS = "java.lang.Float";
    public static final String DOUBLE_CLASS = "java.lang.Double";
    public static final String BOOLEAN_CLASS = "java.lang.Boolean";
    public static final String STRING_CLASS = "java.lang.String";
    public static final String DATE_CLASS = "java.util.Date";
    /**
     * Same class as DATE_CLASS; code that maps a class name back to an encoding cannot distinguish
     * Date from Time.
     */
    public static final String TIME_CLASS = "java.util.Date";
    
    /**
     * The order must stay aligned with the index constants, since index i names ENCODE_TYPE[i];
     * for example STRING_IDX 5 selects "String".
     */
    public static final String[] ENCODE_TYPE = 
    {
        INTEGER_NAME,
        LONG_NAME,
        FLOAT_NAME,
        DOUBLE_NAME,
        BOOLEAN_NAME,
        STRING_NAME,
        DATE_NAME,
        TIME_NAME
    };
    
    // --------------- Variable helper methods ---------------

    public final class TYPE
    {
        /**
         * Returns the display name for an index. An out-of-range value yields a descriptive string
         * instead of throwing; for example 9 gives "Unknown Encode Type: 9".
         */
        public static String toString(int type)
        {
            switch (type) {
            case INTEGER_IDX:
                return INTEGER_NAME;
            case LONG_IDX:
                return LONG_NAME;
            case FLOAT_IDX:
                return FLOAT_NAME;
            case DOUBLE_IDX:
                return DOUBLE_NAME;
            case BOOLEAN_IDX:
                return BOOLEAN_NAME;
            case STRING_IDX:
                return STRING_NAME;
            case DATE_IDX:
                return DATE_NAME;
            case TIME_IDX:
                return TIME_NAME;
            }
            
            return "Unknown Encode Type: " + type;
        }
        
        /**
         * Returns the fully qualified class name for an index; DATE_IDX and TIME_IDX both give
         * java.util.Date. An invalid index returns the same "Unknown Encode Type" text as
         * toString, which is not a class name, so callers must check the index first.
         */
        public static String className(int type)
        {
            switch (type) {
            case INTEGER_IDX:
                return INTEGER_CLASS;
            case LONG_IDX:
                return LONG_CLASS;
            case FLOAT_IDX:
                return FLOAT_CLASS;
            case DOUBLE_IDX:
                return DOUBLE_CLASS;
            case BOOLEAN_IDX:
                return BOOLEAN_CLASS;
            case STRING_IDX:
                return STRING_CLASS;
            case DATE_IDX:
                return DATE_CLASS;
            case TIME_IDX:
                return TIME_CLASS;
            }
            
            return "Unknown Encode Type: " + type;
        }
        
        /**
         * Reverse of toString by exact, case-sensitive match on the display name: "Double" gives 3
         * and "double" gives -1. A null argument throws NullPointerException because equals is
         * called on it.
         */
        public static int getIndex(String encodingType)
        {
            if (encodingType.equals(INTEGER_NAME))
                return INTEGER_IDX;
            else if (encodingType.equals(LONG_NAME))
                return LONG_IDX;
            else if (encodingType.equals(FLOAT_NAME))
                return FLOAT_IDX;
            else if (encodingType.equals(DOUBLE_NAME))
                return DOUBLE_IDX;
            else if (encodingType.equals(BOOLEAN_NAME))
                return BOOLEAN_IDX;
            else if (encodingType.equals(STRING_NAME))
                return STRING_IDX;
            else if (encodingType.equals(DATE_NAME))
                return DATE_IDX;
            else if (encodingType.equals(TIME_NAME))
                return TIME_IDX;
            
            // -1 marks an unrecognized name; GetECCVariableMap stores this value as its type
            // index.
            return -1;
        }
        
        /**
         * True when the class name equals one of the encoding class names, matched exactly. A null
         * argument throws NullPointerException as in getIndex.
         */
        public static boolean supportedClass(String className)
        {
            if (className.equals(INTEGER_CLASS))
                return true;
            else if (className.equals(LONG_CLASS))
                return true;
            else if (className.equals(FLOAT_CLASS))
                return true;
            else if (className.equals(DOUBLE_CLASS))
                return true;
            else if (className.equals(BOOLEAN_CLASS))
                return true;
            else if (className.equals(STRING_CLASS))
                return true;
            else if (className.equals(DATE_CLASS))
                return true;
            else if (className.equals(TIME_CLASS))
                return true;
            
            return false;
        }
    }
}
