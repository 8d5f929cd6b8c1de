/*
 * Declares only the SUCCESS constant, zero, which its implementing classes share.
 */
package com.cisco.wf.subsystems.rmcm.cucmBwdComp;

public interface RmCmCUCMBwdCompInterface
{
	static final int SUCCESS = 0;
}
