package com.cisco.wf.reporting;

/**
 * The Class TimeAttribute.
 */
public class TimeAttribute {
    
    /** The time value. */
    private long timeValue;
    
    /** The id. */
    private int id;
    
    /**
     * Gets the time value.
     *
     * @return the time value
     */
    public long getTimeValue() {
        return timeValue;
    }

    /**
     * Gets the time attribute id.
     *
     * @return the time attribute id
     */
    public int getTimeAttributeId() {
        return id;
    }

    /**
     * Instantiates a new time attribute.
     *
     * @param id the id
     * @param timeValue the time value
     */
    public TimeAttribute(int id, long timeValue) {
        this.id = id;
        this.timeValue = timeValue;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
          }
          // The exact class check means a subclass instance never equals a TimeAttribute.
          if (other == null || other.getClass() != this.getClass()) {
            return false;
          }
          TimeAttribute otherInterval = (TimeAttribute) other;
          // Both id and timeValue must match, the same fields hashCode uses.
          return (this.id == otherInterval.id &&
                  this.timeValue == otherInterval.timeValue);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        int result = 17;
        result = 31 * result + id;
        // Folds the 64-bit value by XOR of its halves. For example, 4294967297 (2^32 + 1) gives 1
        // ^ 1 = 0, the same as timeValue 0.
        result = 31 * result + (int) (timeValue ^ (timeValue >>> 32));
        return result;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Neither field has a setter, so the hash stays fixed while an instance sits in a hashed
        // collection.
        return "TimeAttribute:[id="+this.id+",timeValue="+this.timeValue+"]";
    }
}
