package com.cisco.wf.mrcp;

import com.cisco.dialogservices.DialogParameterNames;
import com.cisco.dialogservices.DialogParameters;
import com.cisco.dialogservices.IncorrectParameterTypeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Utility class to convert to/from JTAPI/JSR-113 parameter representations
 * from/to the IETF MRCP standard format.
 * The final format is an MRCP header, which is a series
 * of name:value entries each separated by a newline.
 */

public final class MRCPFormatter
    implements Constants, DialogParameterNames
{
    // Maps JTAPI/JSR param names to their MRCP equivalent
    private static Map param2mrcp = null;

    // Holds an empty value for each param - used to type parameters.
    private static Map param2type = null;

    // Mapping between the jtapi and mrcp cache-control values
    private static Map param2cache = null;

    // Holds an empty value for each MRCP param - used to type parameters.
    // The entries are keyed with the lower case version of the MRCP param.
    private static Map mrcp2type = null;

    // Maps MRCP param names to their JTAPI/JSR equivalent
    private static Map mrcp2param = null;

    /**
     * The lookup tables are built once when the class loads. Each is wrapped unmodifiable, so this
     * shared state cannot change afterwards.
     */
    static
    {
        Map mutableMap = new HashMap(15);

        // The keys are dialog parameter names. The three grammar cache keys share Cache-Control,
        // which is how addIntegerParam knows to send them to the cache list instead of the header.
        mutableMap.put("confidence.level", MRCP_CONFIDENCE_THRESHOLD);
        mutableMap.put("sensitivity", MRCP_SENSITIVITY);
        mutableMap.put("speed.vs.accuracy", MRCP_SPEED_VS_ACCURACY);
        mutableMap.put("complete.timeout", MRCP_COMPLETE_TIMEOUT);
        mutableMap.put("incomplete.timeout", MRCP_INCOMPLETE_TIMEOUT);
        mutableMap.put("interdigit.timeout", MRCP_INTERDIGIT_TIMEOUT);
        mutableMap.put("max.speech.timeout", MRCP_RECOGNITION_TIMEOUT);
        mutableMap.put("term.timeout", MRCP_TERM_TIMEOUT);
        mutableMap.put("term.char", MRCP_TERM_CHAR);
        mutableMap.put("no.input.timeout", MRCP_NO_INPUT_TIMEOUT);
        mutableMap.put("grammar.max.age", MRCP_CACHE_CONTROL);
        mutableMap.put("grammar.max.stale", MRCP_CACHE_CONTROL);
        mutableMap.put("grammar.min.fresh", MRCP_CACHE_CONTROL);
        mutableMap.put("fetch.timeout", MRCP_FETCH_TIMEOUT);
        mutableMap.put("nbest.limit", MRCP_N_BEST_LENGTH);

        // NASR specific parameters
        mutableMap.put(MRCP_LOGGING_TAG, MRCP_LOGGING_TAG);

        param2mrcp = Collections.unmodifiableMap(mutableMap);

        // These values act only as type markers: buildHeader dispatches on instanceof and never
        // reads them. A key listed here but missing from param2mrcp is recognised, then dropped by
        // the containsKey check in its add method.
        mutableMap = new HashMap(15);
        mutableMap.put("confidence.level", new Float(0));
        mutableMap.put("sensitivity", new Float(0));
        mutableMap.put("speed.vs.accuracy", new Float(0));
        mutableMap.put("complete.timeout", new Integer(0));
        mutableMap.put("incomplete.timeout", new Integer(0));
        mutableMap.put("interdigit.timeout", new Integer(0));
        mutableMap.put("max.speech.timeout", new Integer(0));
        mutableMap.put("term.timeout", new Integer(0));
        mutableMap.put("term.char", new Character(' '));
        mutableMap.put("no.input.timeout", new Integer(0));

        mutableMap.put("grammar.max.age", new Integer(0));
        mutableMap.put("grammar.max.stale", new Integer(0));
        mutableMap.put("grammar.min.fresh", new Integer(0));

        mutableMap.put("fetch.timeout", new Integer(0));
        mutableMap.put("nbest.limit", new Integer(0));
        // Booleans go to addBooleanParam, which writes nothing. These keys therefore never reach
        // the header, and they also stay off the vendor list.
        mutableMap.put("barge.in", new Boolean(false));
        mutableMap.put("base.uri", "");

        mutableMap.put("dtmf.input.mode", new Boolean(false));
        mutableMap.put("voice.input.mode", new Boolean(false));
        mutableMap.put("barge.in.type", "");
        mutableMap.put("record.timeout", new Integer(0));
        mutableMap.put("record.beep", new Boolean(false));
        mutableMap.put("record.dtmf.term", new Boolean(false));

        mutableMap.put("grammar.weight", new Float(0));

        // NASR specific parameters
        mutableMap.put(MRCP_LOGGING_TAG, "");
        mutableMap.put("com.cisco.secureLogging", new Boolean(false));

        param2type = Collections.unmodifiableMap(mutableMap);

        // This table translates dialog cache names into the directive names used inside
        // Cache-Control.
        mutableMap = new HashMap(3);
        mutableMap.put("grammar.max.age", MRCP_MAXAGE);
        mutableMap.put("grammar.max.stale", MRCP_MAXSTALE);
        mutableMap.put("grammar.min.fresh", MRCP_MINFRESH);
        param2cache = Collections.unmodifiableMap(mutableMap);

        // Keys are lower-cased because parseMRCPEntry lower-cases header names before lookup.
        // There are no cache directives here, because parseCacheControlEntry always parses those
        // as ints.
        mutableMap = new HashMap(12);
        mutableMap.put(MRCP_CONFIDENCE_THRESHOLD.toLowerCase(), new Float(0));
        mutableMap.put(MRCP_SENSITIVITY.toLowerCase(), new Float(0));
        mutableMap.put(MRCP_SPEED_VS_ACCURACY.toLowerCase(), new Float(0));
        mutableMap.put(MRCP_COMPLETE_TIMEOUT.toLowerCase(), new Integer(0));
        mutableMap.put(MRCP_INCOMPLETE_TIMEOUT.toLowerCase(), new Integer(0));
        mutableMap.put(MRCP_INTERDIGIT_TIMEOUT.toLowerCase(), new Integer(0));
        mutableMap.put(MRCP_RECOGNITION_TIMEOUT.toLowerCase(), new Integer(0));
        mutableMap.put(MRCP_TERM_TIMEOUT.toLowerCase(), new Integer(0));
        mutableMap.put(MRCP_TERM_CHAR.toLowerCase(), new Character(' '));
        mutableMap.put(MRCP_NO_INPUT_TIMEOUT.toLowerCase(),
            new Integer(0));
        mutableMap.put(MRCP_FETCH_TIMEOUT.toLowerCase(), new Integer(0));
        mutableMap.put(MRCP_N_BEST_LENGTH.toLowerCase(), new Integer(0));

        mrcp2type = Collections.unmodifiableMap(mutableMap);

        // This table also holds the cache directives, so parseCacheControlEntry shares it.
        // Logging-Tag is absent, so when parsed it is stored as a string under "logging-tag".
        mutableMap = new HashMap(15);
        mutableMap.put(MRCP_CONFIDENCE_THRESHOLD.toLowerCase(),
            "confidence.level");
        mutableMap.put(MRCP_SENSITIVITY.toLowerCase(), "sensitivity");
        mutableMap.put(MRCP_SPEED_VS_ACCURACY.toLowerCase(),
            "speed.vs.accuracy");
        mutableMap.put(MRCP_COMPLETE_TIMEOUT.toLowerCase(),
            "complete.timeout");
        mutableMap.put(MRCP_INCOMPLETE_TIMEOUT.toLowerCase(),
            "incomplete.timeout");
        mutableMap.put(MRCP_INTERDIGIT_TIMEOUT.toLowerCase(),
            "interdigit.timeout");
        mutableMap.put(MRCP_RECOGNITION_TIMEOUT.toLowerCase(),
            "max.speech.timeout");
        mutableMap.put(MRCP_TERM_TIMEOUT.toLowerCase(), "term.timeout");
        mutableMap.put(MRCP_TERM_CHAR.toLowerCase(), "term.char");
        mutableMap.put(MRCP_NO_INPUT_TIMEOUT.toLowerCase(),
            "no.input.timeout");
        mutableMap.put(MRCP_MAXAGE.toLowerCase(), "grammar.max.age");
        mutableMap.put(MRCP_MAXSTALE.toLowerCase(), "grammar.max.stale");
        mutableMap.put(MRCP_MINFRESH.toLowerCase(), "grammar.min.fresh");
        mutableMap.put(MRCP_FETCH_TIMEOUT.toLowerCase(), "fetch.timeout");
        mutableMap.put(MRCP_N_BEST_LENGTH.toLowerCase(), "nbest.limit");

        mrcp2param = Collections.unmodifiableMap(mutableMap);
    }


    // private constructor because this is a factory class with all static
    // methods
    private MRCPFormatter()
    {
    }


    /**
     * Entries are separated by CRLF and written as name:value with no space. An empty value
     * produces "Name:", which clears that parameter.
     */
    private static void addParam(StringBuffer header, String mrcpName,
        String mrcpValue)
    {
        // add a newline unles this is the first parameter in the entry
        if (header.length() != 0)
            header.append("\r\n");

        // add <MRCP-name> ':'
        header.append(mrcpName).append(':');

        // add <MRCP-value>
        header.append(mrcpValue);
    }


    // add parameteres to the cache control parameter list.
    // this function converts the jtapi name to the MRCP cache-control type and
    // adds it to the cacheControl list.
    private static void addCacheControlParam(StringBuffer cacheControl,
        String jtapiName, String mrcpValue)
    {
        // This is non-null only for the three grammar cache keys. Callers pass only keys that map
        // to Cache-Control, and all of those are present here.
        String mrcpName = (String) param2cache.get(jtapiName);
        if (cacheControl.length() != 0)
            cacheControl.append(",");
        // add <MRCP-name> '='
        cacheControl.append(mrcpName).append('=');
        // add <MRCP-value>
        cacheControl.append(mrcpValue);
    }


    //
    // Add a Vendor-Specific parameter
    //
    private static void addVendorSpecificParam(StringBuffer vendorSpecific,
        String jtapiName, DialogParameters params, boolean getMode)
        throws IncorrectParameterTypeException
    {
        // The format is name="value" joined by ';'. For GET-PARAMS or an unset parameter only the
        // name is written, for example a="x";b.
        if (vendorSpecific.length() != 0)
            vendorSpecific.append(";");
        vendorSpecific.append(jtapiName);

        if (params.isNullParam(jtapiName) || getMode)
            return;

        vendorSpecific.append("=\"").append(
            params.getStringParam(jtapiName)).append('"');
    }


    // boolean parameters are not added to the header
    private static void addBooleanParam(StringBuffer header, String jtapiName,
        DialogParameters params, boolean getMode)
    {
    }


    /**
     * Cache parameters go into cacheControl and everything else into header. Both are flushed
     * separately by buildHeader.
     */
    private static void addIntegerParam(StringBuffer header,
        StringBuffer cacheControl, String jtapiName, DialogParameters params,
        boolean getMode)
        throws IncorrectParameterTypeException
    {
        // check the mapping table to see if the given DialogParameter is
        // supported, skip it if not
        if (!param2mrcp.containsKey(jtapiName))
            return;

        String mrcpName = (String) param2mrcp.get(jtapiName);
        String mrcpValue = "";

        // unset parameters will set a blank value in the MRCP header (the
        // parameter is removed).
        // also don't bother to get the param-value in GET-PARAMS
        if (!(params.isNullParam(jtapiName) || getMode))
            mrcpValue = Integer.toString(params.getIntParam(jtapiName));

        // add parameters to the cache control list
        if (mrcpName.equals(MRCP_CACHE_CONTROL))
            addCacheControlParam(cacheControl, jtapiName, mrcpValue);
        // add parameters to the MRCP header list.
        else
            addParam(header, mrcpName, mrcpValue);
    }


    /**
     * With MRCPv1 the 0..1 float is multiplied by 100 and truncated, so 0.5 is sent as 50. With v2
     * it is sent as Float.toString, so "0.5".
     */
    private static void addFloatparam(StringBuffer header, String jtapiName,
        DialogParameters params, boolean getMode)
        throws IncorrectParameterTypeException
    {
        // check the mapping table to see if the given DialogParameter is
        // supported, skip it if not
        if (!param2mrcp.containsKey(jtapiName))
            return;

        String mrcpName = (String) param2mrcp.get(jtapiName);
        String mrcpValue = "";

        // unset parameters will set a blank value in the MRCP header (the
        // parameter is removed)
        // also don't bother to get the param-value in GET-PARAMS
        if (!(params.isNullParam(jtapiName) || getMode))
        {
            //prepare value for MRCPv1 + SS_MRCP
            if (MRCPV1 == SubSystemMRCPProperties.getInstance().getMrcpVersion())
            {
                Float convert =
                    params.getFloatParam(jtapiName) * 100.0F;
                // intValue truncates toward zero rather than rounding.
                mrcpValue = Integer.toString(convert.intValue());
            } else //prepare value for MRCPv2
                mrcpValue = Float.toString(params.getFloatParam(jtapiName));
        }
        // add parameters to the MRCP parameter list.
        addParam(header, mrcpName, mrcpValue);
    }


    private static void addCharacterParam(StringBuffer header,
        String jtapiName, DialogParameters params, boolean getMode)
        throws IncorrectParameterTypeException
    {
        // check the mapping table to see if the given DialogParameter is
        // supported, skip it if not
        if (!param2mrcp.containsKey(jtapiName))
            return;

        String mrcpName = (String) param2mrcp.get(jtapiName);
        String mrcpValue = "";

        // unset parameters will set a blank value in the MRCP header (the
        // parameter is removed)
        // also don't bother to get the param-value in GET-PARAMS
        if (!(params.isNullParam(jtapiName) || getMode))
            mrcpValue = new String(new char[]{params.getCharParam(jtapiName)});

        // add parameters to the MRCP parameter list.
        addParam(header, mrcpName, mrcpValue);
    }


    private static void addStringParam(StringBuffer header, String jtapiName,
        DialogParameters params, boolean getMode)
        throws IncorrectParameterTypeException
    {
        // check the mapping table to see if the given DialogParameter is
        // supported, skip it if not
        if (!param2mrcp.containsKey(jtapiName))
            return;

        String mrcpName = (String) param2mrcp.get(jtapiName);
        String mrcpValue = "";

        // unset parameters will set a blank value in the MRCP header (the
        // parameter is removed)
        // also don't bother to get the param-value in GET-PARAMS
        if (!(params.isNullParam(jtapiName) || getMode))
        {
            mrcpValue = params.getStringParam(jtapiName);
        }

        // add parameters to the MRCP header list.
        addParam(header, mrcpName, mrcpValue);
    }


    /**
     * This writes the header only if at least one cache parameter was seen. For GET-PARAMS it is
     * written as an empty "Cache-Control:".
     */
    private static void flushCacheControl(StringBuffer header,
        String cacheControl, boolean getMode)
    {
        // empty values are only supported for SET-PARAMS. This will remove
        // the Cache-Control parameter entirely.
        if (cacheControl.length() != 0)
            addParam(header, MRCP_CACHE_CONTROL, getMode ? "" : cacheControl);
    }


    private static void flushVendorSpecific(StringBuffer header,
        String vendorSpecific)
    {
        if (vendorSpecific.length() != 0)
            addParam(header, MRCP_VENDOR_SPECIFIC, vendorSpecific);
    }


    //
    // Adds a collection of dialog parameters to an MRCP header.<p>
    //
    // note this method is used by both SET-PARAMS and GET-PARAMS, but
    // parameters with a boolean value aren't supported yet.
    //
    // @param header the parameters are added to the header StringBuffer and
    // separated by newlines
    // @param params a collection of dialog parameters that will be formatted
    // into an MRCP message.
    // @param getMode true for GET-PARAMS.
    //
    // @throws IncorrectParameterTypeException if a parameter is sent with an
    // incorrect type.
    //
    public static void buildHeader(StringBuffer header,
        DialogParameters params, boolean getMode)
        throws IncorrectParameterTypeException
    {
        // the vendor-specific and cache-control parameters are special cased
        // because they are really lists of name-value pairs. Therefore, they
        // must be built up internally and added to the header at the end of
        // the method.
        StringBuffer cacheControl = new StringBuffer(80);
        // Both lists are appended after the loop, so they always come last in the header:
        // Cache-Control first, then Vendor-Specific-Parameters.
        StringBuffer vendorSpecific = new StringBuffer();

        Iterator i = params.getKeyIterator();
        while (i.hasNext())
        {
            // get the next parameter and determine it's type
            String key = (String) i.next();
            // A key not in param2type gives null here. That fails every instanceof test and falls
            // through to the vendor check.
            Object type = param2type.get(key);

            // call the appropriate add parameter method based on parameter
            // type.
            if (type instanceof Boolean)
                addBooleanParam(header, key, params, getMode);
            else if (type instanceof Integer)
                addIntegerParam(header, cacheControl, key, params, getMode);
            else if (type instanceof Float)
                addFloatparam(header, key, params, getMode);
            else if (type instanceof Character)
                addCharacterParam(header, key, params, getMode);
            else if (type instanceof String)
                addStringParam(header, key, params, getMode);
            else if (isVendorParam(key))
                addVendorSpecificParam(vendorSpecific, key, params, getMode);
        }

        flushCacheControl(header, cacheControl.toString(), getMode);
        flushVendorSpecific(header, vendorSpecific.toString());
    }


    //
    // these functions determine if a parameter is a supported vendor
    // specific parameter.
    //
    // ASR_SERVER = "asr_server"
    // RECORDUTTERANCE = "recordutterance"
    // SESSION_XML_CONTENT = "session_xml_content"
    // parameters starting with "switts"
    //
    // All other parameters don't fall into a specific cateogry/type of their
    // own
    // and are assumed to be vendor specific
    //
    private static boolean isVendorParam(String paramKey)
    {
        // Any non-null key that is not one of the four excluded kinds counts as vendor specific.
        // Excluded keys are dropped from the header entirely.
        boolean addFlag = false;

        if (paramKey != null)

            if (!isASRServer(paramKey))

                if (!isRecordUtterance(paramKey))

                    if (!isSessionXML(paramKey))

                        if (!isSWIPARAMS(paramKey))

                            addFlag = true;

        return addFlag;
    }


    private static boolean isASRServer(String paramKey)
    {
        if (paramKey != null) return paramKey.equals("asr_server");

        return false;
    }


    private static boolean isRecordUtterance(String paramKey)
    {
        if (paramKey != null) return paramKey.equals("recordutterance");

        return false;
    }


    private static boolean isSessionXML(String paramKey)
    {
        if (paramKey != null) return paramKey.equals("session_xml_content");

        return false;
    }


    private static boolean isSWIPARAMS(String paramKey)
    {
        final String SWITTS_PARAMS = "switts";
        final int SWI_INDEX = 6;

        // The length test guards substring. The prefix match ignores case, so "SWITTS.voice" is
        // excluded as well.
        if (paramKey != null && paramKey.length() >= SWI_INDEX)
        {
            if (paramKey.substring(0, SWI_INDEX).equalsIgnoreCase(
                SWITTS_PARAMS))
            {
                return true;
            }
        }

        return false;
    }


    private static void parseCacheControlEntry(String cacheControl,
        DialogParameters outParams)
    {
        // index > 0 requires a non-empty name, so "=5" or a token with no '=' is ignored. Unknown
        // directives and non-numeric values set nothing.
        int index = cacheControl.indexOf('=');
        if (index > 0)
        {
            String mrcpName = cacheControl.substring(0, index).trim();
            String mrcpValue = cacheControl.substring(index + 1).trim();
            String jtapiName = (String) mrcp2param.get(mrcpName);
            if (jtapiName != null)
            {
                // indidually set parameters are used in the absense of a
                // standard
                // setParams() function, but they incur a little extra overhead
                if ("".equals(mrcpValue))
                    outParams.setEmptyParam(jtapiName);
                else
                {
                    try
                    {
                        outParams.setIntParam(jtapiName, Integer.valueOf(
                            mrcpValue));
                    }
                    // just treat poorly formatted headers like they don't
                    // contain
                    // the desired parameter
                    catch (NumberFormatException ex)
                    {
                    }
                }
            }
        }
    }


    private static void parseCacheControl(String mrcpValue,
        DialogParameters outParams)
    {
        // StringTokenizer skips empty tokens, so ",," or a trailing comma does no harm.
        StringTokenizer tokenizer = new StringTokenizer(mrcpValue, ",");
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken().trim();
            parseCacheControlEntry(token, outParams);
        }
    }


    private static void parseVendorSpecificEntry(String vendorSpecific,
        DialogParameters outParams)
    {
        // Names keep their original case. An entry is skipped when its lower-cased name is a
        // standard dialog key.
        int index = vendorSpecific.indexOf('=');
        if (index > 0)
        {
            String jtapiName = vendorSpecific.substring(0, index).trim();
            String mrcpValue = vendorSpecific.substring(index + 1).trim();

            // don't treat standard MRCP parameter as vendor specific
            if (!param2mrcp.containsKey(jtapiName.toLowerCase()))
            {
                // indidually set parameters are used in the absense of a
                // standard
                // setParams() function, but they incur a little extra overhead
                if ("".equals(mrcpValue))
                    outParams.setEmptyParam(jtapiName);
                else
                {
                    // strip out quotes that might be around the string value
                    if ((mrcpValue.length() > 1) && ((mrcpValue.charAt(0) == '\"') ||
                        (mrcpValue.charAt(0) == '\'')))
                        mrcpValue = mrcpValue.substring(1,
                            mrcpValue.length() - 1);

                    outParams.setStringParam(jtapiName, mrcpValue);
                }
            }
        }
    }


    private static void parseVendorSpecific(String mrcpValue,
        DialogParameters outParams)
    {
        // StringTokenizer ignores quotes, so a ';' inside a quoted value also splits the entry.
        StringTokenizer tokenizer = new StringTokenizer(mrcpValue, ";");
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken().trim();
            parseVendorSpecificEntry(token, outParams);
        }
    }


    private static void processMRCPEntry(String mrcpName, String mrcpValue,
        DialogParameters outParams)
    {
        // This lookup is never null, because parseMRCPEntry checks containsKey first.
        String jtapiName = (String) mrcp2param.get(mrcpName);

        // indidually set parameters are used in the absense of a standard
        // setParams() function, but they incur a little extra overhead
        if ("".equals(mrcpValue))
            outParams.setEmptyParam(jtapiName);
        else
        {
            // This is null for names found only in mrcp2param (the cache directives used as
            // top-level headers). Such names set nothing unless their value is empty.
            Object mrcpType = mrcp2type.get(mrcpName);

            // just treat poorly formatted headers like they don't contain the
            // desired parameter
            //
            try
            {
                // Float values are divided by 100 only under MRCPv1: 57 becomes 0.57. A Character
                // value is never empty here, so charAt(0) is in range.
                if (mrcpType instanceof Float)
                    // convert the response from MRCPv1 format
                    outParams.setFloatParam(jtapiName, (MRCPV1 ==
                        SubSystemMRCPProperties.getInstance().getMrcpVersion()) ?
                        Float.valueOf(mrcpValue) / 100 : Float.valueOf(mrcpValue));
                else if (mrcpType instanceof Integer)
                    outParams.setIntParam(jtapiName, Integer.valueOf(mrcpValue));
                else if (mrcpType instanceof Character)
                    outParams.setCharParam(jtapiName, mrcpValue.charAt(0));
            }
            catch (NumberFormatException ex)
            {
            }
        }
    }


    private static void parseMRCPEntry(String mrcpEntry,
        DialogParameters outParams)
    {
        int index = mrcpEntry.indexOf(':');
        if (index > 0)
        {
            // The name is lower-cased to match the table keys. An unknown name is stored as a
            // string under its lower-cased form: "fooBar  :  This is interesting" becomes foobar =
            // "This is interesting".
            String mrcpName = mrcpEntry.substring(0, index).trim().toLowerCase();
            String mrcpValue = mrcpEntry.substring(index + 1).trim();

            // treat the cache-control headers specially
            if (mrcpName.equalsIgnoreCase(MRCP_CACHE_CONTROL))
                parseCacheControl(mrcpValue, outParams);

            // treat the vendor specific headers specially
            else if (mrcpName.equalsIgnoreCase(MRCP_VENDOR_SPECIFIC))
                parseVendorSpecific(mrcpValue, outParams);

            // process standard (non-cacne-control/non-vendor-specific) mrcp
            // headers
            else if (mrcp2param.containsKey(mrcpName))
                processMRCPEntry(mrcpName, mrcpValue, outParams);

            // treat all remaining parameters like String type parameters
            else
                outParams.setStringParam(mrcpName, mrcpValue);
        }
    }


    //
    // get the next logical MRCP entry.
    //
    // A header entry can span multiple lines as long as all lines
    // after the first are prepended with whitespace (space or tab)
    //
    private static String getNextEntry(BufferedReader input)
    {
        // The reader is marked before each one-character look-ahead so that reset() can push it
        // back; a line that is not a continuation is then read as the next entry. Continuations are joined
        // with one space: "A: x" followed by "  y" gives "A: x y". An empty line ends the entry.
        String nextEntry = null;
        try
        {
            nextEntry = input.readLine();

            // process line continuations
            if (nextEntry != null)
            {
                StringBuffer buff = new StringBuffer(nextEntry.trim());
                String line = null;
                for (;;)
                {
                    // peek at the first character of the next line; the limit of 2 also
                    // covers the LF of a CRLF that readLine left to be skipped.
                    input.mark(2);
                    int first = input.read();
                    input.reset();

                    // if the next line is a continuation of the current entry
                    // append it to the current line
                    if ((first == ' ') || (first == '\t'))
                    {
                        line = input.readLine();
                        buff.append(' ').append(line.trim());
                    }

                        // line is the complete next entry
                    else
                    {
                        break;
                    }
                }
                return buff.toString();
            }
        }
        catch(IOException ex)
        {
        }
        // This is reached only at end of input or after an IOException. In the IOException case
        // the first line is returned as read, untrimmed.
        return nextEntry;
    }


    //
    // Parses an MRCP header into a collection of DialogParameters
    public static void parseHeader(String input, DialogParameters outParams)
    {
        // The reader is closed in finally, even if parsing throws part way through.
        BufferedReader reader = new BufferedReader(new StringReader(input));

        try
        {
            String entry = null;
            while ((entry = getNextEntry(reader)) != null)
                parseMRCPEntry(entry, outParams);
        }
        finally
        {
            if (null != reader)
            {
                try
                {
                    reader.close();
                }
                // close failure is unlikely
                catch(IOException ex)
                {
                }
            }
        }
    }


    /**
     * This is a round trip: parse a sample header, then rebuild it in SET-PARAMS and GET-PARAMS
     * form. The indented vendor line exercises the continuation handling.
     */
    public static class UnitTest
    {
        public static void main(String args[]) throws Exception
        {
            final String header =
                "Confidence-Threshold:57 \nN-Best-List-Length: 10\nCache-" +
                "Control: max-age=23 , min-fresh=0,max-stale= \nVendor-" +
                "Specific-Parameters:com.mycorp.param1=\"Company Name\"; \n    " +
                "com.mycorp.param2=\"124324234@vendor.example\"\n" +
                "fooBar  :  This is interesting\n" +
                "Recognition-Timeout: 20000";
            System.out.println("Input:\n" + header + '\n');

            DialogParameters params = new DialogParameters();
            parseHeader(header, params);
            System.out.println("DialogParameters:\n" + params + '\n');

            StringBuffer outHeader = new StringBuffer(80);
            buildHeader(outHeader, params, false);
            System.out.println("SET-PARAMS:\n" + outHeader.toString() + '\n');

            outHeader.setLength(0);
            buildHeader(outHeader, params, true);
            System.out.println("GET-PARAMS:\n" + outHeader.toString());
        }
    }
}
