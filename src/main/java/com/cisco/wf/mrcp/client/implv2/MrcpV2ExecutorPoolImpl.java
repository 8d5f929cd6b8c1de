/*
 * Wraps one PooledExecutor of the requested size and forwards each named Runnable to it.
 * MrcpV2ChannelMgr builds one with 600 threads and shares it through getExecutor.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.executor.Executor;
import com.cisco.executor.PooledExecutor;
import com.cisco.wf.mrcp.MRCPExecutorPool;

/**
 * Provides a pool of executors for the MRCP Multiplex Channels.
 */
public class MrcpV2ExecutorPoolImpl implements MRCPExecutorPool {

    private Executor poolExecutor;

    public MrcpV2ExecutorPoolImpl(String id, String traceFacility,
            String traceSubFacility, int poolSize) {
        // The cast below holds because the field has just been assigned a PooledExecutor, and
        // waitWhenBlocked is set before any task can be submitted.
        this.poolExecutor = new PooledExecutor(id, traceFacility,
            traceSubFacility, poolSize);
        ((PooledExecutor)this.poolExecutor).waitWhenBlocked();
    }

    /* (non-Javadoc)
     * @see com.cisco.wf.mrcp.MRCPExecutorPool#execute(java.lang.String, java.lang.Runnable)
     */
    @Override
    public void execute(String mnemonic, Runnable command) throws InterruptedException {
        // An InterruptedException from the executor passes straight through to the caller.
        this.poolExecutor.execute(mnemonic, command);
    }
}
