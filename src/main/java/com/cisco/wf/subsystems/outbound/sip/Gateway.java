package com.cisco.wf.subsystems.outbound.sip;

import com.cisco.config.Config;
import com.cisco.wf.subsystems.outbound.sip.impl.config.Configuration;

/**
 * The <code>Gateway</code> is the entry point for
 * initiating <code>Call</code>s.
 * 
 */
public interface Gateway {
	/**
	 * Gateway needs to be initialized.
	 */
	public void init(Config config);
	
	/**
	 * Gateway needs to be modified.
	 */
	public void modify(Config config);

	/**
	 * Gateway needs to be shutdown.
	 */
	public void shutdown();
	
	/**
	 * The Gateway instance is the origin for <code>Call</code>
	 * instantiation.
	 * @return a new instance of <code>Call</code>.
	 */
	public Call createCall();
	
	/**
	 * Returns the Configuration Instance.
	 * 
	 * @return the instance of the Configuration.
	 */
    public Configuration getConfiguration();
}
