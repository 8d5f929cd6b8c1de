/*
 * Bundles several per-resource notifications into one message that has its own operation kind,
 * separate from the operation of each element. toString builds its text from each element's own
 * toString.
 */
package com.cisco.wf.admin.iaq.util.jms.event;

import java.util.Iterator;
import java.util.List;

/**
 * This List Contains The list Of Resource  Notification Objects
 */

public class RsrcsNotification extends RoutingAndQueuingAdminBaseNotification
{

   private static final long serialVersionUID = 1L;

   private List<RsrcNotification> rsrcNfnList = null;

   public RsrcsNotification()
   {
      // Same outcome as the base no-arg constructor; the list stays null until setRsrcNfnList is
      // called.
      super(NotificationType.UNKNOWN);
   }

   public RsrcsNotification(NotificationType notificationType, List<RsrcNotification> list)
   {
      super(notificationType);
      // Stores the caller's list reference as given, with no copy and no null check.
      this.rsrcNfnList = list;
   }

   /**
    * @return Returns the rsrcNfnList.
    */
   public List<RsrcNotification> getRsrcNfnList()
   {
      return rsrcNfnList;
   }

   /**
    * @param rsrcNfnList The rsrcNfnList to set.
    */
   public void setRsrcNfnList(List<RsrcNotification> rsrcNfnList)
   {
      this.rsrcNfnList = rsrcNfnList;
   }

   @Override
   public String toString()
   {
      StringBuffer listString = new StringBuffer(10);

      if (rsrcNfnList != null)
      {
         listString.append(" [ ");

         Iterator<RsrcNotification> listItr = rsrcNfnList.iterator();
         while (listItr.hasNext())
         {
            // Every element, the last included, is followed by the comma separator and a newline;
            // a null element would throw NullPointerException here.
            listString.append(listItr.next().toString()).append("   ,  ").append(" \n  ");
         }
         listString.append(" ] ");
      }
      else
      {
         // A null list yields an empty string, while an empty list yields just the opening and
         // closing brackets.
         listString.append("");
      }

      return listString.toString();
   }
}
