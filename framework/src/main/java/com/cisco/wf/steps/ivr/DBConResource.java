package com.cisco.wf.steps.ivr;

import java.io.Serializable;

/**
 * A DB resource of a script: the name the DB steps know it by and the data source it queries.
 * Kept in the script's private context.
 */
public class DBConResource implements Serializable
{
   static final long serialVersionUID = 1L;

   private String dbResourceName;
   private String dbName;

   public DBConResource(String dbResourceName, String dbName)
   {
      this.dbResourceName = dbResourceName;
      this.dbName = dbName;
   }

   public String getDBResourceName() { return dbResourceName; }

   public String getDBName() { return dbName; }

   public void setDBName(String dbName) { this.dbName = dbName; }
}
