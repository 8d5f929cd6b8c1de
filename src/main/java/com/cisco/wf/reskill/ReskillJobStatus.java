/*
 * Maps stored outcome codes 0 to 6 to constants, and each constant to a message key. For SUCCESS
 * and NO_OPERATION, the key also depends on whether the operation code is an add.
 */
package com.cisco.wf.reskill;

/**
 * Reskill job completion status
 */
public enum ReskillJobStatus {
    SUCCESS((short) 0), 
    NO_OPERATION((short) 1), 
    FAILED_NETWORK_ERROR((short) 2), 
    FAILED_AGENT_NOT_PRESENT((short) 3), 
    FAILED_CSQ_NOT_PRESENT((short) 4),
    FAILED_INTERNAL_SERVER_ERROR((short) 5),
    MAX_SKILL_ERROR((short)6);
    
    private static final String I18N_AGENT_RESKILL_SCHEDULE_CONNECT_ERROR = "adminapi.agent.reskill.schedule.connect.error";

    private static final String I18N_AGENT_RESKILL_SCHEDULE_INTERNAL_ERROR = "adminapi.internal.error";
    
    private static final String I18N_AGENT_RESKILL_SCHEDULE_AGENT_NOTPRESENT_ERROR = "adminapi.resource.notfound";

    private static final String I18N_AGENT_RESKILL_SCHEDULE_CSQ_NOTPRESENT_ERROR = "adminapi.csq.notfound";

    private static final String I18N_AGENT_RESKILL_SCHEDULE_ADD_SUCCESS = "adminapi.agent.reskill.schedule.add.success";

    private static final String I18N_AGENT_RESKILL_SCHEDULE_REMOVE_SUCCESS = "adminapi.agent.reskill.schedule.remove.success";

    private static final String I18N_AGENT_RESKILL_SCHEDULE_REMOVE_NO_OPERATION = "adminapi.agent.reskill.schedule.remove.no.operation";

    private static final String I18N_AGENT_RESKILL_SCHEDULE_ADD_NO_OPERATION = "adminapi.agent.reskill.schedule.add.no.operation";

    private final short status;

    ReskillJobStatus(short status) {
        this.status = status;
    }

    public short getStatus() {
        return status;
    }

    /**
     * Scans values() in declaration order. A code with no match, such as 9 or -1, returns SUCCESS
     * rather than an error.
     */
    public static ReskillJobStatus getJobStatus(short pStatus) {
        ReskillJobStatus jobStatus = ReskillJobStatus.SUCCESS;

        for (ReskillJobStatus status : ReskillJobStatus.values()) {
            if (status.getStatus() == pStatus) {
                jobStatus = status;
                break;
            }
        }
        return jobStatus;
    }

    /**
     * Only SUCCESS and NO_OPERATION read the operation code. ReskillOperationType.isAddOperation
     * is true only for code 1, so any other code, including 0 or 7, selects the remove key. For
     * example, SUCCESS with code 1 returns the add-success key, and SUCCESS with code 2 returns
     * the remove-success key.
     */
    public String getMessageKey(short operation) {
        String messageKey;
        switch (this) {
        case FAILED_AGENT_NOT_PRESENT:
            messageKey = I18N_AGENT_RESKILL_SCHEDULE_AGENT_NOTPRESENT_ERROR;
            break;
        case FAILED_CSQ_NOT_PRESENT:
            messageKey = I18N_AGENT_RESKILL_SCHEDULE_CSQ_NOTPRESENT_ERROR;
            break;
        case FAILED_NETWORK_ERROR:
            messageKey = I18N_AGENT_RESKILL_SCHEDULE_CONNECT_ERROR;
            break;
        case SUCCESS:
            messageKey = ReskillOperationType.isAddOperation(operation) ? I18N_AGENT_RESKILL_SCHEDULE_ADD_SUCCESS
                : I18N_AGENT_RESKILL_SCHEDULE_REMOVE_SUCCESS;
            break;
        case NO_OPERATION:
            messageKey = ReskillOperationType.isAddOperation(operation) ? I18N_AGENT_RESKILL_SCHEDULE_ADD_NO_OPERATION
                : I18N_AGENT_RESKILL_SCHEDULE_REMOVE_NO_OPERATION;
            break;
        case MAX_SKILL_ERROR:
        	// This case returns the constant's name as a literal string rather than one of the key
        	// constants declared above.
        	messageKey = "MAX_SKILL_ERROR";
        	break;
        // Only FAILED_INTERNAL_SERVER_ERROR reaches this branch, because every other constant has
        // its own case.
        default:
            messageKey = I18N_AGENT_RESKILL_SCHEDULE_INTERNAL_ERROR;
            break;
        }
        return messageKey;
    }
}
