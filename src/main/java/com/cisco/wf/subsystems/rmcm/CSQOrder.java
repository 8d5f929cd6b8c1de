/*
 * Immutable, package-private pair of a CSQ ID and its order value; toString prints both, e.g.
 * "csqID: 5 order: 2".
 */
package com.cisco.wf.subsystems.rmcm;

/**
*  Pairs a csq id with its order.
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

    public String toString()
    {
        StringBuffer str = new StringBuffer();
        str.append("csqID: ");
        str.append(csqID);
        str.append(" order: ");
        str.append(order);
        return str.toString();
    }

}
