/*
 * Holds the short codes stored in reskill audit records: who made the change, which operation
 * caused it, the CSQ membership result and the kind of skill change. Each constant carries a fixed
 * short that its getter returns, and that code, not the enum name, is what the audit beans and
 * entities keep.
 */
package com.cisco.wf.audit;

public final class Enums
{
    /**
     * Private constructor so the enum holder is never instantiated.
     */
    private Enums()
    {
    }

    public enum AuditReSkillerType
    {
        SUPERVISOR((short) 1), ADMINISTRATOR((short) 2), SYSTEM((short) 3);
        private short resType;

        private AuditReSkillerType(short resType)
        {
            this.resType = resType;
        }

        public short getResourceType()
        {
            return resType;
        }

        /**
         * Maps a stored code back to a constant name by scanning values(). For example, 1 gives
         * "SUPERVISOR" and 3 gives "SYSTEM".
         */
        public static String getReSkillerTypeFromId(short id)
        {
            for (AuditReSkillerType resType : values()) {
            	if (resType.getResourceType() == id) {
            		return resType.toString();
            	}
            }
            // Any code that matches no constant, such as 0 or 7, falls back to "ADMINISTRATOR"
            // rather than returning null.
            return ADMINISTRATOR.toString();
        }
    }

    public enum AuditReSkillOperationType
    {
        RESOURCE_MODIFIED((short) 1), CSQ_MODIFIED((short) 2), CSQ_ADDED((short) 3), CSQ_DELETED((short) 4), SKILL_DELETED((short) 5);
        private short reSkillOperationType;

        private AuditReSkillOperationType(short type)
        {
            this.reSkillOperationType = type;
        }

        public short getReSkillOperation()
        {
            return reSkillOperationType;
        }
    }

    public enum AuditReSkillResultType
    {
        ADDED_TO_CSQ((short) 1), REMOVED_FROM_CSQ((short) 2), AUTO_REMOVED_FROM_CSQ((short) 3), AUTO_ADDED_TO_CSQ((short) 4);
        private short result;

        private AuditReSkillResultType(short type)
        {
            this.result = type;
        }

        public short getResultType()
        {
            return result;
        }
    }

    public enum AuditReSkillType
    {
        SKILL_ADD((short) 1), SKILL_REMOVE((short) 2), COMPETENCY_INCREASED((short) 3), COMPETENCY_DECREASED((short) 4);
        private short type;

        private AuditReSkillType(short type)
        {
            this.type = type;
        }

        public short getType()
        {
            return type;
        }
    }

}
