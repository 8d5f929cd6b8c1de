package com.cisco.wf.admin.iaq.util.jms.event;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 *  This Class is to Create the Object which will be Sent through JmsMessage
 *  It Will Provide the resource id, its attributes and the queues it is mapped to
 */
public class RsrcNotification extends RoutingAndQueuingAdminBaseNotification
{

   private static final long serialVersionUID = 1L;

   private String id = null;

   //Will List The Queue List The Resource is mapped To
   private List<Integer> qList = null;

   // Will List All The attributes and attributevalues of the resource   
   private Hashtable<String, Long> keys = null;

   public void setId(String id)
   {
      this.id = id;
   }

   public String getId()
   {
      return id;
   }

   public RsrcNotification()
   {
      super();
   }

   /**
    * The table and list are kept by reference, not copied; either may be null.
    */
   public RsrcNotification(NotificationType Operation, String rsrcid, Hashtable<String, Long> atrrVlauesTbl,
            List<Integer> qList)
   {
      super(Operation);
      this.keys = atrrVlauesTbl;
      this.id = rsrcid;
      this.qList = qList;
   }

   /**
    * @return Returns the qList.
    */
   public List<Integer> getQList()
   {
      return qList;
   }

   /**
    * @param list The qList to set.
    */
   public void setQList(List<Integer> list)
   {
      qList = list;
   }

   /**
    * @return Returns the rsrcAtrributeVlues.
    */
   public Hashtable<String, Long> getKeys()
   {
      return keys;
   }

   /**
    * @param rsrcAtrributeVlues The rsrcAtrributeVlues to set.
    */
   public void setKeys(Hashtable<String, Long> rsrcAtrributeVlues)
   {
      this.keys = rsrcAtrributeVlues;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      return "RsrcNotification [keys=" + getKeys() + ", operation=" + getOperation() + ", Rsrcid=" + id + ']'
               + ", QList=" + getQListString();
   }

   public String getQListString()
   {
      // Capacity 10 is only an initial size; the buffer grows as needed.
      StringBuffer bf = new StringBuffer(10);

      bf.append('[');
      if (qList != null)
      {
         Iterator<Integer> ir = qList.iterator();

         while (ir.hasNext())
         {
            // Every element is followed by a comma, so a list 3,7 renders as "[3,7,]"; a null or
            // empty list gives "[]".
            bf.append(ir.next()).append(',');
         }
      }
      bf.append(']');
      return bf.toString();
   }
}
