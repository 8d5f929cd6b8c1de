package com.cisco.database;


// GENERATED
public class Database {

  // TODO getConnection(String) -> None
}
