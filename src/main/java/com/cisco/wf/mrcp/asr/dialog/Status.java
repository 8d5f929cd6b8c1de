package com.cisco.wf.mrcp.asr.dialog;

/**
 * Container for a primary status code. Additionally an optional secondary status
 * code is included.
 */
public class Status {

    /**
     * Creates a new Status class, containing the specified primary status code.
     *
     * @param code primary status code.
     */
    public Status(int code) {
        m_nPrimaryCode = code;
        // The secondary code defaults to 0 when only a primary code is given.
        m_nSecondaryCode = 0;
    }

    /**
     * Creates a new Status class, containing the specified primary and secondary status code.
     *
     * @param code          primary status code.
     * @param secondaryCode secondary status code.
     */
    public Status(int code, int secondaryCode) {
        m_nPrimaryCode = code;
        m_nSecondaryCode = secondaryCode;
    }

    /**
     * Compares the primary status code stored in this object with the parameter data.
     *
     * @param data status code to be compared against the primary status code.
     * @return <code>true</code>if the parameter data and the primary status code are the same; <code>false</code>
     *         otherwise.
     */
    public boolean equals(int data) {
        // An overload, not Object.equals; only the primary code is compared and the secondary code
        // is ignored.
        return (m_nPrimaryCode == data);
    }

    /**
     * Gets the primary status code.
     *
     * @return the primary status code as an int.
     */
    public int getStatusCode() {
        return m_nPrimaryCode;
    }

    /**
     * Gets the secondary status code.
     *
     * @return the secondary status code as an int.
     */
    public int getSecondaryCode() {
        return m_nSecondaryCode;
    }

    private int m_nPrimaryCode = 0;

    private int m_nSecondaryCode = 0;
}
