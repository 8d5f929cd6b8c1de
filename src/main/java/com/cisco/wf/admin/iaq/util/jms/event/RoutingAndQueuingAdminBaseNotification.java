/*
 * Holds the operation kind shared by the routing and queuing notifications that extend it. The
 * no-arg constructor starts it as UNKNOWN, while the other stores any value, null included.
 */
package com.cisco.wf.admin.iaq.util.jms.event;

/**
 *     Base Class for The JMS notifications
 */
public class RoutingAndQueuingAdminBaseNotification implements JMSNotification
{
   private static final long serialVersionUID = 1L;

   /**
    * Package-private so subclasses in this package, such as ChannelProviderNotification in its
    * toString, can read it directly.
    */
   NotificationType operation;

   public RoutingAndQueuingAdminBaseNotification()
   {
      operation = NotificationType.UNKNOWN;
   }

   public RoutingAndQueuingAdminBaseNotification(NotificationType operation)
   {
      this.operation = operation;
   }

   /**
    * @return the operation
    */
   public NotificationType getOperation()
   {
      return operation;
   }

   /**
    * @param operation the operation to set
    */
   public void setOperation(NotificationType operation)
   {
      this.operation = operation;
   }

   @Override
   public String toString()
   {
      return "RoutingAndQueuingAdminBaseNotification" + " [ " + "operation=" + operation + ']';
   }

}
