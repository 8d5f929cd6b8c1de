/*
 * Converts between text and the lowercase hex string carried in the UUS line of a GTD body.
 * Encoding writes each byte as two hex digits. Decoding finds the UUS line, takes its last
 * comma-separated field, strips the line terminator and turns each pair of hex digits back into a
 * byte.
 */
package com.cisco.wf.subsystems.callcontrol.ccbhandoff;

public final class CcbGtdProcessor {
    private static final String UUS = "UUS";
    private static final String TERM = "\r\n";
    private static final String COMMA = ",";

    private CcbGtdProcessor() {
    }

    /**
     * Decodes subject GTD Data
     */
    public static String decodeGtdData(String sourceText) {

        String uus = getUUSData(sourceText);

        String data = removeTermChar(uus);

        return decodeHexString(data);
    }

    /**
     * Encodes GTD Data
     */
    public static String encodeGtdData(String sourceText) {

        // Uses the platform default charset, and each byte is masked to 0..255 and written as two
        // lowercase hex digits. For example, 0x0A gives "a", which is padded to "0a", so the
        // output is twice the byte count.
        byte[] rawData = sourceText.getBytes();
        StringBuffer hexText = new StringBuffer();
        String initialHex = null;
        int positiveValue = 0;
        int initHexLength = 0;
        for (int i = 0; i < rawData.length; i++) {
            positiveValue = rawData[i] & 0x00FF;

            // Get hex number of byte
            initialHex = Integer.toHexString(positiveValue);

            initHexLength = initialHex.length();

            // Hex number must be two digits
            while (initHexLength++ < 2) {
                hexText.append("0");
            }

            hexText.append(initialHex);
        }

        return hexText.toString();
    }

    /**
     * Retrieve decoded string for Hex input
     */
    private static String decodeHexString(String sourceText) {

        int len = sourceText.length();
        // Halving then doubling drops an odd trailing digit, e.g. length 7 becomes 6.
        len /= 2;
        len *= 2;
        int in;
        char ca;

        int[] arr = new int[len];

        for (int j = 0; j < len; j++) {

            StringBuffer hexText = new StringBuffer();
            hexText.append(sourceText.charAt(j));
            arr[j] = Integer.parseInt(hexText.toString(), 16);
        }

        byte[] temp = new byte[arr.length / 2];

        for (int i = 0; i < arr.length; i += 2) {

            in = arr[i] << 4 | arr[i + 1];
            temp[i / 2] = (byte) in;
        }

        return new String(temp);
    }

    /**
     * Retrieve the last comma-separated value of the UUS field
     */
    private static String getUUSData(String s) {
        if (s.length() > 0) {
            int start = s.indexOf(UUS);
            // Only a match after the first character counts. The slice keeps the CRLF, e.g.
            // "UUS,,4142\r\n" gives the last field "4142\r\n".
            if (start > 0) {
                int lineEnd = s.indexOf(TERM, start);
                String substr = s.substring(start, lineEnd < 0 ? s.length() : lineEnd + TERM.length());
                String[] valAttr = substr.split(COMMA);
                int attrLen = valAttr.length;
                return valAttr[attrLen - 1];
            }
        }
        return "";
    }

    /**
     * Remove Terminating Characters
     */
    private static String removeTermChar(String s) {
        if (s.length() > 0) {
            int end = s.indexOf(TERM);
            // With no CRLF, or one at position 0, the result is empty and decodes to an empty
            // string.
            if (end > 0) {
                return s.substring(0, end);
            }
        }
        return "";
    }
}
