package com.cisco.persistence;


// GENERATED
public class Provider {

  // TODO getDAO(String) -> None
}
