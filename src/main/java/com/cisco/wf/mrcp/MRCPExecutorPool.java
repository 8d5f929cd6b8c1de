package com.cisco.wf.mrcp;

/**
 * Tasks are grouped by channel ID. The call may block while queuing, which is why it can throw
 * InterruptedException.
 */
public interface MRCPExecutorPool
{
    /**
     * Queue a command for execution on an MRCP channel.
     * @param channelID the MRCP channel to execute on
     * @param task the command to execute
     * @throws InterruptedException if the thread is interrupted
     */
    public void execute(String channelID, Runnable task)
        throws InterruptedException;
}
