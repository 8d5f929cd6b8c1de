/*
 * Names configuration keys and fallback values for the contact-import thread pool: a minimum
 * thread count, separate maximums for LAN and WAN deployments, a keep-alive timeout, and the
 * pool's thread name.
 */
package com.cisco.wf.admin.outbound.util;

public class OutboundConstants {

    //Deployment types
    public static final String DEPLOYMENT_TYPE_LAN = "LAN";
    public static final String DEPLOYMENT_TYPE_WAN = "WAN";
    
    //Min threads
    public static final String MIN_THREADS_IN_POOL_KEY = "IMPORT_CONTACTS_MIN_THREADS_IN_POOL";
    public static final int MIN_THREADS_IN_POOL_DEFAULT = 0;
    
    //Max threads
    public static final String MAX_THREADS_IN_POOL_LAN_DEPLOYMENT_KEY =  "IMPORT_CONTACTS_MAX_THREADS_IN_POOL_LAN_DEPLOYMENT";
    public static final String MAX_THREADS_IN_POOL_WAN_DEPLOYMENT_KEY =  "IMPORT_CONTACTS_MAX_THREADS_IN_POOL_WAN_DEPLOYMENT";
    /**
     * Defaults paired by name with the two keys above: 10 threads for LAN and 3 for WAN.
     */
    public static final int MAX_THREADS_IN_POOL_LAN_DEPLOYMENT_DEFAULT = 10;
    public static final int MAX_THREADS_IN_POOL_WAN_DEPLOYMENT_DEFAULT = 3;
    
    //Keep alive timeout        
    public static final String MAX_THREAD_KEEPALIVE_TIMEOUT_KEY =  "IMPORT_CONTACTS_MAX_THREAD_KEEPALIVE_TIMEOUT";
    /**
     * Fallback for MAX_THREAD_KEEPALIVE_TIMEOUT_KEY.
     */
    public static final int MAX_THREAD_KEEPALIVE_TIMEOUT_DEFAULT = 60;
    
    //Thread names
    public static final String THREAD_NAME_CONTACT_IMPORT_SERVICE = "contacts-import-service-thread";
   
}
