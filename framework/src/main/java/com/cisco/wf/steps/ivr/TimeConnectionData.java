/*
 * Holds a connection's label and an ordered list of TimeRange entries that callers read and edit
 * by index.
 */
package com.cisco.wf.steps.ivr;

import java.io.Serializable;
import java.util.Vector;

/**
 * One output connection of the TimeStep: its label and the time ranges that select it.
 */
public class TimeConnectionData implements Serializable
{
   static final long serialVersionUID = 1L;

   private String label;
   /**
    * Starts empty, so a new connection has zero ranges rather than null; it holds only TimeRange
    * items because every add and set takes one.
    */
   private Vector timeRanges = new Vector();

   public TimeConnectionData(String label)
   {
      this.label = label;
   }

   public String getLabel() { return label; }

   public void setLabel(String label) { this.label = label; }

   public int numberOfTimeRanges() { return timeRanges.size(); }

   /**
    * An index outside 0 to numberOfTimeRanges()-1 throws ArrayIndexOutOfBoundsException.
    */
   public TimeRange getTimeRange(int index) { return (TimeRange) timeRanges.elementAt(index); }

   public void addTimeRange(TimeRange range) { timeRanges.addElement(range); }

   public void setTimeRange(int index, TimeRange range) { timeRanges.setElementAt(range, index); }

   public void removeTimeRange(int index) { timeRanges.removeElementAt(index); }
}
