package com.cisco.wf.reporting;

import java.io.Serializable;

/**
 * Mutable holder of talk and hold totals and handled counts, with inbound and outbound kept in
 * separate fields. Its fields are written by plain setters with no synchronization.
 */
public class ResourceSlidingWindowNode implements Serializable{

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 4625625866557938502L;

    /** The total talk time. */
    private long totalTalkTime;
    
    /** The total hold time. */
    private long totalHoldTime;
    
    /** The handled contacts. */
    private long nHandledContacts;
    
    /** The total outbound talk time. */
    private long totalOBTalkTime;
    
    /** The total outbound hold time. */
    private long totalOBHoldTime;
    
    /** The outbound handled contacts. */
    private long nHandledOBContacts;

    /**
     * Instantiates a new resource sliding window node.
     */
    public ResourceSlidingWindowNode(){
        // Explicit zeros; Java would default these long fields to 0 anyway.
        totalHoldTime = 0l;
        totalTalkTime = 0l;
        nHandledContacts = 0l;
        totalOBHoldTime = 0l;
        totalOBTalkTime = 0l;
        nHandledOBContacts = 0l;
    }
    
    /**
     * Instantiates a new resource sliding window node.
     *
     * @param node the node
     */
    public ResourceSlidingWindowNode(ResourceSlidingWindowNode node){
        // Copies all six values. node must not be null, and any field added later must also be
        // copied here or copies will lose it.
        this.totalTalkTime = node.getTotalTalkTime();
        this.totalHoldTime = node.getTotalHoldTime();
        this.nHandledContacts = node.getnHandledContacts();
        
        this.totalOBTalkTime = node.getTotalOBTalkTime();
        this.totalOBHoldTime = node.getTotalOBHoldTime();
        this.nHandledOBContacts = node.getnHandledOBContacts();
    }
    
    /**
     * Gets the total talk time.
     *
     * @return the total talk time
     */
    public long getTotalTalkTime() {
        return totalTalkTime;
    }
    
    /**
     * Sets the total talk time.
     *
     * @param totalTalkTime the new total talk time
     */
    public void setTotalTalkTime(long totalTalkTime) {
        this.totalTalkTime = totalTalkTime;
    }
    
    /**
     * Gets the total hold time.
     *
     * @return the total hold time
     */
    public long getTotalHoldTime() {
        return totalHoldTime;
    }
    
    /**
     * Sets the total hold time.
     *
     * @param totalHoldTime the new total hold time
     */
    public void setTotalHoldTime(long totalHoldTime) {
        this.totalHoldTime = totalHoldTime;
    }
    
    /**
     * Gets the n handled contacts.
     *
     * @return the n handled contacts
     */
    public long getnHandledContacts() {
        return nHandledContacts;
    }
    
    /**
     * Sets the n handled contacts.
     *
     * @param nHandledContacts the new n handled contacts
     */
    public void setnHandledContacts(long nHandledContacts) {
        this.nHandledContacts = nHandledContacts;
    }

    /**
     * Gets the total outbound talk time.
     *
     * @return the total outbound talk time
     */
    public long getTotalOBTalkTime() {
        return totalOBTalkTime;
    }
    
    /**
     * Sets the total outbound talk time.
     *
     * @param totalOBTalkTime the new total outbound talk time
     */
    public void setTotalOBTalkTime(long totalOBTalkTime) {
        this.totalOBTalkTime = totalOBTalkTime;
    }
    
    /**
     * Gets the total outbound hold time.
     *
     * @return the total outbound hold time
     */
    public long getTotalOBHoldTime() {
        return totalOBHoldTime;
    }
    
    /**
     * Sets the total outbound hold time.
     *
     * @param totalOBHoldTime the new total outbound hold time
     */
    public void setTotalOBHoldTime(long totalOBHoldTime) {
        this.totalOBHoldTime = totalOBHoldTime;
    }
    
    /**
     * Gets the n handled outbound contacts.
     *
     * @return the n handled outbound contacts
     */
    public long getnHandledOBContacts() {
        return nHandledOBContacts;
    }
    
    /**
     * Sets the n handled outbound contacts.
     *
     * @param nHandledOBContacts the new n handled outbound contacts
     */
    public void setnHandledOBContacts(long nHandledOBContacts) {
        this.nHandledOBContacts = nHandledOBContacts;
    }
}
