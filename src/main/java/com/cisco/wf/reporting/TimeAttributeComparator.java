package com.cisco.wf.reporting;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This class is used to compare two TimeAttributes.
 */
public class TimeAttributeComparator<T> implements Comparator<TimeAttribute>, Serializable {
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -1475986460647716162L;

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(TimeAttribute o1, TimeAttribute o2) {
        // Orders by timeValue descending, then by id descending. It returns 0 only when both
        // match, consistent with equals, so sorted sets keep distinct ids that share a time.
        if (o1.getTimeValue() > o2.getTimeValue()) {
            return -1;
        } else if (o1.getTimeValue() < o2.getTimeValue()) {
            return 1;
        } else {
            return compareForId(o1, o2);
        }
    }

    /**
     * Compare for id.
     *
     * @param o1 the o1
     * @param o2 the o2
     * @return 0 if equal, if first element has greater id it will return -1 else if first element has smaller id it will return 1
     */
    private int compareForId(TimeAttribute o1, TimeAttribute o2) {
        // Explicit comparisons avoid the overflow that subtracting the values could cause.
        if (o1.getTimeAttributeId() > o2.getTimeAttributeId()) {
            return -1;
        } else if (o1.getTimeAttributeId() < o2.getTimeAttributeId()) {
            return 1;
        } else {
            return 0;
        }
    }
}
