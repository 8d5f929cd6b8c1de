/*
 * Records reskilling changes for one resource ID: added CSQs as CSQOrder entries that carry an
 * order, and removed CSQs as bare IDs.
 */
package com.cisco.wf.subsystems.rmcm;

import java.util.Vector;

public class ReskillData {
    @Override
    public String toString() {
        return "ReskillData [addedCSQs=" + addedCSQs + ", removedCSQs=" + removedCSQs + ", rsrcID="
                + rsrcID + "]";
    }
    private String rsrcID;
    private Vector addedCSQs;
    private Vector removedCSQs;
    
    ReskillData (String rsrcID) {
        addedCSQs = new Vector();
        removedCSQs = new Vector();
        this.rsrcID = rsrcID;
    }
    
    String getRsrcID() {
        return rsrcID;
    }
    
    /**
     * Both Vectors only grow, and the getters return the live Vectors, so callers see entries
     * appended later.
     */
    Vector getAddedCSQs() {
        return addedCSQs;
    }
    
    Vector getRemovedCSQs() {
        return removedCSQs;
    }
    
    void setAddedCSQ(int csqID, int order) {
        addedCSQs.add(new CSQOrder(csqID, order));
    }
    
    void setRemovedCSQ(Integer csqID) {
        removedCSQs.add(csqID);
    }
    
}
