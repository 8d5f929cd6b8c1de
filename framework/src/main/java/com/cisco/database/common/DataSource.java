package com.cisco.database.common;


// GENERATED
public class DataSource {

  // TODO destroy(long) -> None
}
