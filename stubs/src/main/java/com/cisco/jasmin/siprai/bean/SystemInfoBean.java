/* Stand-in for the outside SIP UA library (com.cisco.jasmin): the system resources reported by SIP RAI. */
package com.cisco.jasmin.siprai.bean;

public class SystemInfoBean {
    private int cpuUsage, ramUsage, totalDso, availableDso;

    public void setCpuUsage(Integer v) { cpuUsage = v; }
    public void setRamUsage(int v) { ramUsage = v; }
    public void setTotalDso(int v) { totalDso = v; }
    public void setAvailableDso(int v) { availableDso = v; }
    /** The body of a RAI OPTIONS message. */
    public String toString() {
        return "cpu-usage=" + cpuUsage + "\r\nram-usage=" + ramUsage + "\r\ntotal-sessions=" + totalDso + "\r\navailable-sessions=" + availableDso + "\r\n";
    }
}
