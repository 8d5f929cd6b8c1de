package com.cisco.wf.admin.iaq.util.jms.event;

import java.io.Serializable;

/**
 * 
 * This is a marker interface. It also allow the class to be 
 * serialized
 */

public interface JMSNotification extends Serializable {

}
