/*
 * Carries the operation kind and the numeric id of a changed channel provider; the id has no
 * setter, so it is fixed once constructed.
 */
package com.cisco.wf.admin.iaq.util.jms.event;

/**
 *    JMS notification to notify changes to Channel Provider
 */

public class ChannelProviderNotification extends RoutingAndQueuingAdminBaseNotification
{
   private static final long serialVersionUID = 7415344697238499243L;

   /**
    * The -1 initializer is always overwritten, because the only constructor assigns id.
    */
   private int id = -1;

   public ChannelProviderNotification(NotificationType notifType, int id)
   {
      super(notifType);
      this.id = id;
   }

   public int getId()
   {
      return id;
   }

   @Override
   public String toString()
   {
      return "ChannelProviderNotification [id=" + id + ", operation=" + operation + "]";
   }
}
