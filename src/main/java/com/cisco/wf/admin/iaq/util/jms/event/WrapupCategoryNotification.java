package com.cisco.wf.admin.iaq.util.jms.event;

import java.util.Set;

/**
 *Class represents WrapupCategoryNotification that need to be deliver in JMS Message
 * when Wrapup Category Global is Updated or Associated CSQ list is Updated
 */
public class WrapupCategoryNotification extends RoutingAndQueuingAdminBaseNotification
{

   private static final long serialVersionUID = -4359741358987871190L;

   /**
    * May be null, since the default constructor never sets it; unboxing the getter result to int
    * would then throw NullPointerException.
    */
   private Integer categoryId;

   private boolean globalImpacted = false;

   private Set<Integer> impactedCsqIdList = null;

   /**
    * Implicit super() sets operation to UNKNOWN; categoryId and impactedCsqIdList stay null and
    * globalImpacted stays false.
    */
   public WrapupCategoryNotification()
   {
      //default constructor
   }

   /**
    * @return the categoryId
    */
   public Integer getCategoryId()
   {
      return categoryId;
   }

   /**
    * @param categoryId the categoryId to set
    */
   public void setCategoryId(Integer categoryId)
   {
      this.categoryId = categoryId;
   }

   /**
    * @param notificationType
    * @param categoryId
    * @param isGlobalChanged
    * @param csqIdList
    */
   public WrapupCategoryNotification(NotificationType notificationType, Integer categoryId,
            boolean isGlobalChanged, Set<Integer> csqIdList)
   {
      super(notificationType);
      this.categoryId = categoryId;
      this.globalImpacted = isGlobalChanged;
      // The set is kept by reference, not copied; null is accepted and prints as "null" in
      // toString.
      this.impactedCsqIdList = csqIdList;
   }

   /**
    * @return the isGlobalChanged
    */
   public boolean isGlobalImpacted()
   {
      return globalImpacted;
   }

   /**
    * @param isGlobalChanged the isGlobalChanged to set
    */
   public void setGlobalImpacted(boolean isGlobalChanged)
   {
      this.globalImpacted = isGlobalChanged;
   }

   /**
    * @return the csqIdList
    */
   public Set<Integer> getImpactedCsqIdList()
   {
      return impactedCsqIdList;
   }

   /**
    * @param csqIdList the csqIdList to set
    */
   public void setImpactedCsqIdList(Set<Integer> csqIdList)
   {
      this.impactedCsqIdList = csqIdList;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      return "WrapupCategoryNotification [operation=" + getOperation() +
            ", categoryId=" + categoryId + ", globalImpacted=" + globalImpacted + ", impactedCsqIdList="
               + impactedCsqIdList + ']';
   }

}
