package com.cisco.wf.steps.ivr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A half-open time-of-day interval [start, end) in milliseconds since midnight, with 0 <= start <
 * end <= 86,400,000.
 */
public class TimeRange implements Serializable
{
   static final long serialVersionUID = 2044506568376119049L;
   private static final int CURRENT_VERSION = 3;

   private static int getVersionID()
   {
       return TimeRange.CURRENT_VERSION;
   }

   /**
    * Recall that a day starts a midnight and lasts for 24 hours!
    * Maximum value for a <code>long</code> type is a 9,223,372,036,854,775,807!
    */
   private static final long MS_IN_24_HRS = 24 * 60 * 60 * 1000;

   /**
    * Example: 13:45:30.250 gives ((13*60+45)*60+30)*1000+250 = 49,530,250. The 60L keeps the
    * arithmetic in long.
    */
   public static long getNumMS(Calendar c)
   {
      return ((c.get(Calendar.HOUR_OF_DAY)*60L + c.get(Calendar.MINUTE))*60 + c.get(Calendar.SECOND))*1000 + c.get(Calendar.MILLISECOND);
   }

   /**
    * Uses the JVM default time zone. Callers needing another zone pass a Calendar instead.
    */
   public static long getNumMS(Date d)
   {
      Calendar ctime = Calendar.getInstance();
      ctime.setTime(d);
      return getNumMS(ctime);
   }

   /**
    * Anchors a milliseconds-since-midnight value to a fixed day in the default zone. Only the
    * time-of-day part of the result is meaningful.
    */
   public static Date getDate(long ms)
   {
      // First calculate timestamp.
      // Use Jan/01/2000 as starting date (00:00:00.000) for timestamp.
      Calendar c = Calendar.getInstance();
      c.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
      // Set milliseconds to get timestamp
      c.set(Calendar.MILLISECOND, 0);
      long base = c.getTime().getTime();
      // Convert
      return new Date(base+ms);
   }

   private long start = 0;

   /**
    * Note: keep in mind that a day starts a midnight and
    * lasts for 24 hours! Because a value of 0 means 00:00:00.0,
    * use 24:00:00.0 (i.e. next day at midnight) as the end time
    * value for all the time ranges to be valid!
    */
   private long end = 0;

   public TimeRange(long start, long end)
   {
      // Validate passed in arguments
      if (start < 0 || start > MS_IN_24_HRS)
         throw new IllegalArgumentException("invalid start of range: " + start);
      if (end < 0 || end > MS_IN_24_HRS)
         throw new IllegalArgumentException("invalid end of range: " + end);
      // Equal values are rejected, so every range covers at least 1 ms.
      if (end <= start)
         throw new IllegalArgumentException("invalid range; end of range comes before start of range");
      // If we get here, everything is OK
      this.start = start;
      this.end = end;
   }

   /**
    * Validated against the current end. To move a range later, call set() for the end first, or
    * this check can reject the new start.
    */
   public void setStart(long start)
   {
      // Validate passed in arguments
      if (start < 0 || start > 24*60*60*1000)
         throw new IllegalArgumentException("invalid start of range: " + start);
      // both are valid, check second condition
      if (end <= start)
         throw new IllegalArgumentException("invalid range; start of range comes after end of range");
      // If we get here, everything is OK
      this.start = start;
   }

   /**
    * Validated against the current start. To move a range earlier, call setStart() first.
    */
   public void set(long end)
   {
      // Validate passed in arguments
      if (end < 0 || end > 24*60*60*1000)
         throw new IllegalArgumentException("invalid end of range: " + end);
      // both are valid, check second condition
      if (end <= start)
         throw new IllegalArgumentException("invalid range; end of range comes before start of range");
      // If we get here, everything is OK
      this.end = end;
   }

   /**
    * Get Starting Time (in ms from the start of the day)
    * @return Starting Time (in ms from the start of the day)
    */
   public long getStart() { return start; }

   public Date getStartTime() { return getDate(start); }

   /**
    * Get Ending Time (in ms from the start of the day)
    * @return Ending Time (in ms from the start of the day)
    */
   public long getEnd() { return end; }

   public Date getEndTime() { return getDate(end); }

   public boolean isOverlapped(TimeRange aRange)
   {
      // Because ranges are half-open, touching ranges do not overlap, e.g. [0, 3,600,000) and
      // [3,600,000, 7,200,000).
      return (this.end > aRange.start && this.start < aRange.end);
   }

   public boolean inRange(Date time)
   {
      long mtime = getNumMS(time);
      // end is exclusive. An end of 86,400,000 therefore covers every moment up to midnight.
      return (mtime >= start && mtime < end);
   }

   public boolean inRange(Calendar c)
   {
      long mtime = getNumMS(c);
      return (mtime >= start && mtime < end);
   }

   //
   // handle serialization
   // ---------------------
   //
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      int objectVersion = in.readInt();
      if(objectVersion == getVersionID())
         readObjectCurrentVersion(in);
      else
         readObjectIncompatibleVersion(objectVersion,in);
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeInt(getVersionID());
      writeObjectCurrentVersion(out);
   }

   private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      start = stream.readLong();
      end = stream.readLong();
   }
   private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      start = stream.readLong();
      end = stream.readLong();
      // If "end" is 0, fix it
      if (end == 0) end = MS_IN_24_HRS;
   }

   private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
   {
      stream.writeLong(start);
      stream.writeLong(end);
   }
   private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException,ClassNotFoundException
   {
      switch(versionID)
      {
      case 1 :
         // Version 1 stored Calendar objects, which are reduced here to milliseconds since
         // midnight.
         start = getNumMS((Calendar)stream.readObject());
         end = getNumMS((Calendar)stream.readObject());
         // If "end" is 0, fix it
         if (end == 0) end = MS_IN_24_HRS;
         break;
      case 2 :
         readObjectVersionTwo(stream);
         break;
      default :
         throw new IOException("unsupported version format: " + versionID);
      }
   }
} // end class TimeRange
