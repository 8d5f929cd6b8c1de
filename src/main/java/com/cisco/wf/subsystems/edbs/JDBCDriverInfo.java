package com.cisco.wf.subsystems.edbs;

import com.cisco.crs.edbs.JdbcDriverConfig;

/** This class encapsulates the JDBC driver information.
 */
public class JDBCDriverInfo {

	/**
	 * A private no-arg constructor forces callers to supply a driver id. There is no setter for
	 * the id, so it cannot change after construction.
	 */
	private JDBCDriverInfo() {}
	
    private String jdbcDrvClass = null;
    private String jdbcJarName = null;
    private String driverid = null;
    
    /**
     * The driver class and jar name stay null until their setters are called.
     */
    public JDBCDriverInfo(String driverid){
        this.driverid = driverid;
    }
    
    public JDBCDriverInfo(String driverid, String jdbcDrvClass, String jdbcJarName) {
        this.driverid = driverid;
        this.jdbcJarName = jdbcJarName;
        this.jdbcDrvClass = jdbcDrvClass;
    }
    
    /** Gets the name of the JDBC Driver jar file.
    *
    * @return String Name of the JDBC Driver jar file.
    */
   public String getJdbcJarName() {
       return jdbcJarName;
   }

    /** Sets the name of the JDBC Driver jar file.
    *
    * @param jdbcJarName The name of the JDBC Driver jar file.
    */
   public void setJdbcJarName(String jdbcJarName) {
       this.jdbcJarName = jdbcJarName;
   }
   
    /** Gets the name of the JDBC Driver class.
    *
    * @return String Name of the JDBC Driver class.
    */
   public String getJdbcDrvClass() {
       return jdbcDrvClass;
   }

    /** Sets the name of the JDBC Driver class.
    *
    * @param jdbcDrvClass The name of the JDBC Driver class.
    */
   public void setJdbcDrvClass(String jdbcDrvClass) {
       this.jdbcDrvClass = jdbcDrvClass;
   }
   
   public String getDriverid() {
       return this.driverid;
   }
   
   @Override
   public String toString() {
      String s = "Driver id:" + driverid +
         ", JDBC Driver:" + jdbcDrvClass +
         ", JDBC Jar:" + jdbcJarName;
      return s;
   }
   
    /**
     * Convert a JdbcDriverConfig object to JDBCDriverInfo
     */
    static JDBCDriverInfo convert(JdbcDriverConfig dsc) {
        // A null config is rejected here with IllegalArgumentException instead of failing later on
        // a getter call.
        if (dsc == null) {
            throw new IllegalArgumentException("invalid null JdbcDriverConfig");
        }

        // The constructor order is id, class, jar, which differs from the getter order on the
        // config.
        return new JDBCDriverInfo(dsc.getDriverid(), dsc.getDriverclass(), dsc.getDriverjar());
    }

}
