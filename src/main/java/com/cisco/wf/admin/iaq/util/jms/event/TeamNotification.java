/*
 * Reports a change to one team as a JMS payload. It holds the operation kind, the team id, five
 * independent flags marking which parts changed (name, primary supervisor, secondary supervisors,
 * agents, CSQs) and the team name before the change. The single constructor sets every value and
 * none has a setter, so only the inherited operation can change afterwards.
 */
package com.cisco.wf.admin.iaq.util.jms.event;

/**
 *     JMS notification to notify changes to Team
 */
public class TeamNotification extends RoutingAndQueuingAdminBaseNotification
{
   private static final long serialVersionUID = 1L;

   /**
    * The -1 initializer is never observed after construction, since the only constructor assigns
    * id.
    */
   private int id = -1;

   private boolean teamNameChanged;

   private boolean primarySupervisorChanged;

   private boolean secondarySupervisorsChanged;

   private boolean agentsChanged;

   private boolean cSQsChanged;

   /**
    * Lets a receiver refer to the team by its previous name; nothing here ties it to
    * teamNameChanged, so it may be null or unchanged when that flag is false.
    */
   private String oldTeamName;

   /**
    * @return the teamId
    */
   public int getId()
   {
      return id;
   }

   /**
    * @return the isTeamNameChanged
    */
   public boolean isTeamNameChanged()
   {
      return teamNameChanged;
   }

   /**
    * @return the isPrimarySupervisorChanged
    */
   public boolean isPrimarySupervisorChanged()
   {
      return primarySupervisorChanged;
   }

   /**
    * @return the isSecondarySupervisorsChanged
    */
   public boolean isSecondarySupervisorsChanged()
   {
      return secondarySupervisorsChanged;
   }

   /**
    * @return the isAgentsChanged
    */
   public boolean isAgentsChanged()
   {
      return agentsChanged;
   }

   /**
    * @return the isCSQsChanged
    */
   public boolean isCSQsChanged()
   {
      return cSQsChanged;
   }

   /**
    * @return the oldTeamName
    */
   public String getOldTeamName()
   {
      return oldTeamName;
   }

   /**
    * @param notificationType
    * @param id
    * @param teamNameChanged
    * @param primarySupervisorChanged
    * @param secondarySupervisorsChanged
    * @param agentsChanged
    * @param cSQsChanged
    * @param oldTeamName
    */
   public TeamNotification(NotificationType notificationType, int id, boolean teamNameChanged,
            boolean primarySupervisorChanged, boolean secondarySupervisorsChanged, boolean agentsChanged,
            boolean cSQsChanged, String oldTeamName)
   {
      // There is no no-arg constructor; the flags are not checked against each other, so any
      // combination, including all false, is accepted.
      super(notificationType);
      this.id = id;
      this.teamNameChanged = teamNameChanged;
      this.primarySupervisorChanged = primarySupervisorChanged;
      this.secondarySupervisorsChanged = secondarySupervisorsChanged;
      this.agentsChanged = agentsChanged;
      this.cSQsChanged = cSQsChanged;
      this.oldTeamName = oldTeamName;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      // Reads the inherited operation through getOperation and prints id under the label TeamID.
      return "TeamNotification [" + "operation=" + getOperation() + ", TeamID=" + id + ", teamNameChanged="
               + teamNameChanged + ", primarySupervisorChanged=" + primarySupervisorChanged
               + ", secondarySupervisorsChanged=" + secondarySupervisorsChanged + ", agentsChanged=" + agentsChanged
               + ", cSQsChanged=" + cSQsChanged + ", oldTeamName=" + oldTeamName + ']';
   }

}
