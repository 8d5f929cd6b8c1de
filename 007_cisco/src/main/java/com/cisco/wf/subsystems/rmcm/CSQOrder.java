/*
 * Holds a CSQ ID paired with its order value, both fixed at construction and readable only within
 * the package.
 */
package com.cisco.wf.subsystems.rmcm;

/**
 * CSQ dispatch order sorting entry.
 */
class CSQOrder
{
    private int csqID;
    private int order;
    CSQOrder(int csqID, int order)
    {
        this.csqID = csqID;
        this.order = order;
    }
    int getCSQID()
    {
        return csqID;
    }
    int getOrder()
    {
        return order;
    }
}
