/*
 * Carries a chat widget name and a map from form field names to field ids, together with the
 * inherited operation kind, when a widget is added, modified or deleted.
 */
package com.cisco.wf.admin.iaq.util.jms.event;

import java.util.HashMap;
import java.util.Map;

/**
 *  JMS notification for whenever a chat widget is Added or Modified or Deleted
 */
public class ChatUserFormNotification extends RoutingAndQueuingAdminBaseNotification
{
   private static final long serialVersionUID = 1L;

   /** Map of field name and field id*/
   private Map<String, Integer> fieldNameToIdMap = new HashMap<String, Integer>();

   private String widgetName;

   public ChatUserFormNotification(NotificationType notificationType, String widgetName,
            Map<String, Integer> fieldNameToIdMap)
   {
      super(notificationType);
      this.widgetName = widgetName;
      // Replaces the empty default map with the caller's reference, so a null argument leaves the
      // field null and later changes to the caller's map show through here.
      this.fieldNameToIdMap = fieldNameToIdMap;
   }

   public String getWidgetName()
   {
      return widgetName;
   }

   /**
    * Despite its name, this setter assigns widgetName; the class has no widget id field.
    */
   public void setWidgetId(String widgetName)
   {
      this.widgetName = widgetName;
   }

   public Map<String, Integer> getFieldNameToIdMap()
   {
      return fieldNameToIdMap;
   }

   public void setFieldNameToIdMap(Map<String, Integer> fieldNameToIdMap)
   {
      this.fieldNameToIdMap = fieldNameToIdMap;
   }

   /**
    * Static accessor that just returns the constant 1.
    */
   public static long getSerialversionuid()
   {
      return serialVersionUID;
   }

   @Override
   public String toString()
   {
      return "ChatUserFormNotification [fieldNameToIdMap=" + fieldNameToIdMap + ", widgetName=" + widgetName + "]";
   }

}
