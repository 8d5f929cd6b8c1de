/*
 * Gives the client an executor pool, a unique id, a provider, a service type and a thread-pool
 * flag.
 */
package com.cisco.wf.mrcp.client;

import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.wf.mrcp.MRCPExecutorPool;

public interface MrcpApplicationContext
{
  public boolean isAppThreadPoolEnabled();

  public MRCPExecutorPool getExecutor();

  public String getUniqueId();

  public ProviderImpl getJasminProvider();
                    
  public int getServiceType();  
}
