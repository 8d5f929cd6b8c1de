/*
 * Sends one configured text message to every configured JMS destination, but only while the local
 * cluster service is master. The JmsTemplate, destination set and message text are injected
 * through setters and must be set before handleHeartBeatAction runs. On a non-master node nothing
 * is sent and the skip is only logged.
 */
package com.cisco.wf.subsystems.rmcm.heartbeat;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Service;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.Set;

import javax.jms.Destination;

import org.springframework.jms.core.JmsTemplate;

public class JMSHeartBeatActionHandler implements HeartBeatActionHandler, LogLevels
{
	
	private static String SUB_FACILITY_NAME = "SS_RMCM";
	private static Log logger = null;

	private JmsTemplate template;
	private Set<Destination> destinations;
	private String heatBeatMessage;
	
	public JMSHeartBeatActionHandler()
	{
		// The logger is static but is reassigned on every construction, so all instances share the
		// most recently fetched one.
		logger = Log.getLog(SUB_FACILITY_NAME);
	}
	
	public JmsTemplate getTemplate()
	{
		return template;
	}

	public void setTemplate(JmsTemplate template)
	{
		this.template = template;
	}

	public Set<Destination> getDestinations()
	{
		return destinations;
	}

	public void setDestinations(Set<Destination> destinations)
	{
		this.destinations = destinations;
	}

	public String getHeatBeatMessage()
	{
		return heatBeatMessage;
	}

	public void setHeatBeatMessage(String heatBeatMessage)
	{
		this.heatBeatMessage = heatBeatMessage;
	}
	
	public void sendMessage(String event)
	{
		logger.debug(XDEBUG5, "HeartBeatAction : Sending JMS message : " + event + " for destinations " + destinations);
		
		// Each destination gets its own convertAndSend, and an exception from one send stops the
		// sends to any later destinations.
		for (Destination dest: destinations)
		{
			this.template.convertAndSend(dest, event);
		}
		
		logger.debug(XDEBUG5, "HeartBeatAction : Sending JMS message : " + event + " SUCCESS");
	}
	
	
	@Override
	public void handleHeartBeatAction()
	{
		// Mastership is checked again on every call, so a node that loses master status stops
		// sending on its next heartbeat.
		if( isHeartBeatStateEnabled() == true)
		{
			sendMessage(this.heatBeatMessage);
		}
		else
		{
			logger.debug(XDEBUG5,
					"HeartBeatAction : JMS heart beat message not send as engine is not MASTER.");
		}		
	}

	@Override
	public boolean isHeartBeatStateEnabled()
	{
		Service engine = Cluster.getCluster().getLocalService();
		return engine.isMaster();
	}

}
