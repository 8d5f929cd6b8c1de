/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: stack-wide timer and retry settings. */
package com.dynamicsoft.DsLibs.DsUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DsConfigManager {
    /** Timer (0 = T1, in ms) and retry-count settings by index. T1 is given to each client transaction the
     * transaction manager sends; jain-sip derives its retransmission counts from its timers, so the retry
     * counts are kept but not applied. */
    private static final Map<Byte, Integer> timers = new ConcurrentHashMap<Byte, Integer>(), retries = new ConcurrentHashMap<Byte, Integer>();

    public static void setTimerValue(byte timer, int ms) { timers.put(timer, ms); }
    public static Integer getTimerValue(byte timer) { return timers.get(timer); }
    public static void setRetryCount(byte kind, int count) { retries.put(kind, count); }
    public static Integer getRetryCount(byte kind) { return retries.get(kind); }
}
