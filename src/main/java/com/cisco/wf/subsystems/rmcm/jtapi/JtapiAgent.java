/*
 * Checks, for the JTAPI flavour of agent, that the extension named in a state-change or login
 * request matches the extension this agent holds. Both checks compare the request's agent DN
 * against values this class does not declare: newIaqExtn and iaqExtn in the state check, and the
 * extension read from the inherited user object in the logon check. When a check fails, the method
 * logs the reason, posts a CTIControlFailureMsg carrying the request ID and socket, and returns
 * false. Returning true lets the generic Agent processing go on.
 */
package com.cisco.wf.subsystems.rmcm.jtapi;

import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;

public class JtapiAgent extends Agent {

    /**
     * Passes every argument unchanged to Agent; this class adds no state of its own.
     */
    public JtapiAgent(String agentName, String agentID, String extn, boolean autoAvail,
            int numericID, int rsrcGroupID, boolean bSupervisor, String firstName,
            String lastName) {
        super(agentName, agentID, extn, autoAvail, numericID, rsrcGroupID, bSupervisor,
                firstName, lastName);
    }

    /*
     * Check if the extension in the msg matches to the extn on CCM. If not
     * match, then throw error. This might be an unnecessary double check. This
     * should be prevented in Acd or Notification presence which tell UCCX what
     * agent has logged in what extension.
     * 
     * @see
     * com.cisco.wf.subsystems.rmcm.Agent#processSASReqProtocolDependent(com
     * .cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg)
     */
    @Override
    public boolean processSASReqProtocolDependent(CTISetAgentStateReqMsg msg) {
        // A null DN skips both comparisons and the method returns true, so only requests that
        // carry an extension are checked.
        String msgExtn = msg.getAgentDN();

        if (msgExtn != null) {
            // state 0 is a login request, checked against the new extension
            if (msg.getState() == 0) {
                // Comparison is exact and case-sensitive, e.g. "1001" against "01001" fails.
                if (!newIaqExtn.equals(msgExtn)) {
                    getLogger().log(
                            "LOGIN_FAILED",
                            new Object[]{RsrcMgr.getModuleInfo(),
                            msg.getDescription(),
                            "Extn in msg:" + msgExtn
                                    + " does not match agent's newIaqExtn:"
                                    + newIaqExtn});
                    // A login mismatch puts 260 in the first numeric slot and 0 in the second; the
                    // reply reuses the request ID and socket so it reaches the client that asked.
                    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(
                            msg.getReqID(),
                            260, 0,
                            "The agent instrument is invalid: " + msgExtn,
                            msg.getSocket());
                    RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
                    return false;
                }

            } else {
                // Any state other than 0 is checked against the current extension iaqExtn, not the
                // new one used at login.
                if (!iaqExtn.equals(msgExtn)) {
                    getLogger()
                            .log("RESOURCE_STATE_CHANGE_FAILED",
                                    new Object[]{RsrcMgr.getModuleInfo(),
                                    msg.getDescription(),
                                    "Extn in msg:" + msgExtn
                                            + " does not match agent's extn:"
                                            + iaqExtn});
                    // A state-change mismatch reports 1010 instead of the login code 260.
                    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(
                            msg.getReqID(),
                            1010,
                            0, "The agent instrument is invalid: " + msgExtn,
                            msg.getSocket());
                    RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Logon is refused first when newIaqExtn is null, empty or the word "none" in any case, and
     * only then is the request's DN checked against the extension from the user object.
     */
    @Override
    public boolean processCTILogonMsgProtocolDependent(
            CTISetAgentStateReqMsg msg) {
        String err;
        String agentDN;

        if ((newIaqExtn == null) || (newIaqExtn.length() == 0)
                || newIaqExtn.equalsIgnoreCase("none")) {
            err = "Login failed because resource does not have an ICD extn.";
            getLogger().log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(),
                    msg.getDescription(), "resource does not have an ICD extn."});
            // Here the code goes in the second numeric slot (88003) with 0 in the first, the
            // reverse of the other failure messages.
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(
                    msg.getReqID(), 0,
                    88003,
                    err, msg.getSocket());
            postCTIMessage(cfMsg);

            return false;
        }

        agentDN = msg.getAgentDN();

        // A null or empty DN skips the user-object comparison and the logon is accepted.
        if ((agentDN != null) && (agentDN.length() != 0)) {
            String extnFromUserObj = Agent.getExtnFromUserObj(user);

            // A missing extension fails the logon with code 256 rather than being treated as a
            // match.
            if (extnFromUserObj == null) {
                StringBuffer traceStr = new StringBuffer(
                        "Error: Can not retrieve extension from UserObj");
                getLogger().log(
                        "LOGIN_FAILED",
                        new Object[]{RsrcMgr.getModuleInfo(),
                        msg.getDescription(),
                        traceStr.toString()});

                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(
                        msg.getReqID(), 256, 0,
                        traceStr.toString(), msg.getSocket());
                postCTIMessage(cfMsg);

                return false;
            }

            // Strips one leading backslash before comparing, e.g. "\1001" becomes "1001" and then
            // matches a DN of "1001"; only the first character is removed.
            if (extnFromUserObj.startsWith("\\")) {
                String newStr = extnFromUserObj.substring(1);
                extnFromUserObj = newStr;
            }

            if (!extnFromUserObj.equals(agentDN)) {
                StringBuffer traceStr = new StringBuffer(
                        "Error: The AgentDN sent by the Login Request is ");
                traceStr.append(agentDN).append(" and the ICD extension from CCM is ").append(extnFromUserObj);
                getLogger().log(
                        "LOGIN_FAILED",
                        new Object[]{RsrcMgr.getModuleInfo(),
                        msg.getDescription(),
                        traceStr.toString()});

                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(
                        msg.getReqID(),
                        260, 0,
                        traceStr.toString(), msg.getSocket());
                postCTIMessage(cfMsg);

                return false;
            }
        }

        return true;
    }
}
