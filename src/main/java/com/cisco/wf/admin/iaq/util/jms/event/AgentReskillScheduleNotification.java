/*
 * Carries one change to an agent's reskilling schedule for a single CSQ as a serializable JMS
 * payload. It holds the operation kind, the agent id, the CSQ id and the reskill operation type.
 * It can also hold the schedule time, the invoking user and a schedule id. The class does not
 * extend the base notification, so it keeps its own operation field. Only the no-arg constructor
 * sets that field to UNKNOWN.
 */
package com.cisco.wf.admin.iaq.util.jms.event;

import com.cisco.wf.reskill.ReskillOperationType;

/**
 *Notification for the JMS Message For Agent Schedule Updations
 */
public class AgentReskillScheduleNotification implements JMSNotification
{
   /**
    * Fixed serialVersionUID; Java serialization rejects a stream whose class declares a different
    * value, so sender and receiver must be built with the same number.
    */
   private static final long serialVersionUID = 6992086313011330932L;

   private String agentId;

   private int csqId;

   private long scheduleTime;

   private String invokingUser;

   /**
    * Package-private rather than private, so other classes in this package can read or assign it
    * directly, bypassing setOperation.
    */
   NotificationType operation;

   private ReskillOperationType reskillOp;

   private int scheduleId;

   /**
    * Short form for messages without schedule details: scheduleTime and scheduleId stay 0 and
    * invokingUser stays null.
    */
   public AgentReskillScheduleNotification(NotificationType operation, String agentId, int csqId,
            ReskillOperationType reskillOp)
   {
      super();
      this.operation = operation;
      this.agentId = agentId;
      this.csqId = csqId;
      this.reskillOp = reskillOp;
   }

   /**
    * Full form; every argument is stored as given, so a null operation or reskillOp stays null
    * rather than falling back to UNKNOWN.
    */
   public AgentReskillScheduleNotification(NotificationType operation, String agentId, int csqId, long scheduleTime,
            String invokingUser, ReskillOperationType reskillOp, int scheduleId)
   {
      this.operation = operation;
      this.agentId = agentId;
      this.csqId = csqId;
      this.scheduleTime = scheduleTime;
      this.invokingUser = invokingUser;
      this.reskillOp = reskillOp;
      this.scheduleId = scheduleId;
   }

   /**
    * @return the scheduleId
    */
   public int getScheduleId()
   {
      return scheduleId;
   }

   /**
    * @param scheduleId the scheduleId to set
    */
   public void setScheduleId(int scheduleId)
   {
      this.scheduleId = scheduleId;
   }

   public String getAgentId()
   {
      return agentId;
   }

   public void setAgentId(String agentId)
   {
      this.agentId = agentId;
   }

   public int getCsqId()
   {
      return csqId;
   }

   public void setCsqId(int csqId)
   {
      this.csqId = csqId;
   }

   public long getScheduleTime()
   {
      return scheduleTime;
   }

   public void setScheduleTime(long scheduleTime)
   {
      this.scheduleTime = scheduleTime;
   }

   /**
    * No-arg form, giving a blank instance to fill through the setters; only operation gets a value
    * (UNKNOWN), while reskillOp, agentId and invokingUser remain null.
    */
   public AgentReskillScheduleNotification()
   {
      super();
      operation = NotificationType.UNKNOWN;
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

   public String getInvokingUser()
   {
      return invokingUser;
   }

   public void setInvokingUser(String invokingUser)
   {
      this.invokingUser = invokingUser;
   }

   public ReskillOperationType getReskillOp()
   {
      return reskillOp;
   }

   public void setReskillOp(ReskillOperationType reskillOp)
   {
      this.reskillOp = reskillOp;
   }

   @Override
   public String toString()
   {
      return "AgentScheduleNotification [agentId=" + agentId + ", csqId=" + csqId + ", scheduleTime=" + scheduleTime
               + ", invokingUser=" + invokingUser + ", operation=" + operation + ", reskillOp=" + reskillOp + "]";
   }

}
