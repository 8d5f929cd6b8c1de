/*
 * Implements the interface with no members of its own, so it inherits only SUCCESS.
 */
package com.cisco.wf.subsystems.rmcm.cucmBwdComp;

public class RmCmCUCMVersionNminusOne implements RmCmCUCMBwdCompInterface
{
}
