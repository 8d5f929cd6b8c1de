/*
 * Holds at most one Spring file-system XML application context for the heartbeat service, shared
 * through a static field. startHeartBeatService creates the context only when none exists, so
 * calling it again does nothing until stopHeartBeatService has closed the context and cleared it.
 * Both methods are static synchronized, so they share the class lock and a start and a stop never
 * interleave. A failed start is logged at debug level and not rethrown.
 */
package com.cisco.wf.subsystems.rmcm.heartbeat;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.File;

import org.springframework.beans.BeansException;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The purpose of this class is to support starting and stopping of heart beat service related to
 * RmCmEngine. The service is set up from a Spring XML configuration file.
 */
public class HeartBeatServiceManager implements LogLevels
{
	
	/**
	 * Built once at class load, so later changes to the wf.root property have no effect here; with
	 * wf.root=/srv/x on a '/' platform it is "file:/srv/x/conf/jms-heartbeat-livedata-config.xml".
	 */
	public static final String HEART_BEAT_CONF_XML_FILE = "file:" + System.getProperty("wf.root", File.separator + "opt"
		+ File.separator	+ "cisco" + File.separator + "uccx") + File.separator + "conf"
		+ File.separator
		+ "jms-heartbeat-livedata-config.xml";
	
	private static String SUB_FACILITY_NAME = "SS_RMCM";
	
	private static Log logger = Log.getLog(SUB_FACILITY_NAME);
	/**
	 * Null means not started; non-null means a live context that stop must close.
	 */
	private static FileSystemXmlApplicationContext springContext = null;
	
	public static synchronized void startHeartBeatService(String xmlConfigFile)
	{
		try
		{
			logger.debug(XDEBUG, "HeartBeatManager: Starting Heart Beat Server..");
			
			if (HeartBeatServiceManager.springContext == null)
			{
				// If the constructor throws, the field stays null, so a later start call tries
				// again with a fresh load.
				HeartBeatServiceManager.springContext = new FileSystemXmlApplicationContext(
					xmlConfigFile);
				
				logger.debug(XDEBUG5, "HeartBeatManager: Init context completed");
			}
			else
			{
				logger.debug(XDEBUG5, "HeartBeatManager: Init context - already intialized.");
			}
			logger.debug(XDEBUG, "HeartBeatManager: Starting Heart Beat Server....SUCCESS");
		}
		catch (BeansException e)
		{
			// Errors go only to debug-level logging, so callers get no sign that the start failed.
			logger.debug(XDEBUG, "BeansException occurred while loading JMS context for Heart Beat Servcie :",e);
			logger.debug(XDEBUG, "HeartBeatManager: Starting Heart Beat Server....FAILED");
		}
		catch (Exception e)
		{
			logger.debug(XDEBUG, "Exception occurred while loading JMS context for Heart Beat Service :",e);
			logger.debug(XDEBUG, "HeartBeatManager: Starting Heart Beat Server....FAILED");
		}
	}
	
	public static synchronized void stopHeartBeatService()
	{
		logger.debug(XDEBUG, "HeartBeatManager: Stopping Heart Beat Server....");
		if (HeartBeatServiceManager.springContext != null)
		{
			// Closing before nulling releases the context's beans; the null lets the next start
			// build a new context.
			HeartBeatServiceManager.springContext.close();
			HeartBeatServiceManager.springContext = null;
		}
		logger.debug(XDEBUG, "HeartBeatManager: Stopping Heart Beat Server....COMPLETED");
	}
	
}
