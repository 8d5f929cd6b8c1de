/* Stand-in for the outside SIP UA library (com.cisco.jasmin): the latest system resources, sent by SipRaiMessageHandler. */
package com.cisco.jasmin.siprai.info;

import com.cisco.jasmin.siprai.bean.SystemInfoBean;

public class SystemUsageInfo {
    private static volatile SystemInfoBean bean;

    public static void setSystemInfoBean(SystemInfoBean b) { bean = b; }
    public static SystemInfoBean getSystemInfoBean() { return bean; }
}
