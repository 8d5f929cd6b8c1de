/*
 * Maps device model names reported for terminals to short display labels, comparing the names
 * case-insensitively.
 */
package com.cisco.wf.subsystems.rmcm;

public enum TerminalTypeName {
    
    JABBER_DESKTOP("Cisco Unified Client Services Framework", "Jabber Desktop"),
    JABBER_TABLET("Cisco Jabber for Tablet", "Jabber Tablet"),
    JABBER_IPHONE("Cisco Dual Mode for iPhone", "Jabber iPhone"), 
    JABBER_ANDROID("Cisco Dual Mode for Android", "Jabber Android"), 
    CIPC("Cisco IP Communicator", "IP Comm.");

    private String fullName;
    private String abbrName;
    
    private TerminalTypeName(String fullName, String abbrName) {
        this.fullName = fullName;
        this.abbrName = abbrName;
    }
    
    /**
     * Returns the input unchanged when no model matches, including null. For example, "cisco ip
     * communicator" becomes "IP Comm.", while "Desk Phone" stays as given.
     */
    public static String abbreviateTerminalTypeName(String fullName) {
        String abbrTypeName = fullName;
        
        for (TerminalTypeName terminalType : TerminalTypeName.values()) {
            if (terminalType.fullName.equalsIgnoreCase(fullName)) {
                abbrTypeName=  terminalType.abbrName;
                break;
            }
        }
        
        return abbrTypeName;
    }
    
}
