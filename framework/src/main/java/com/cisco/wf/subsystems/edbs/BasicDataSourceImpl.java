package com.cisco.wf.subsystems.edbs;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * The connection pool of one DSN. No driver class is set on it: the pool gets its driver from
 * DriverManager by the URL, where JDBCJarLoader registered the driver loaded from its jar
 * (wrapped in a DriverShim).
 */
public class BasicDataSourceImpl extends BasicDataSource {
}
