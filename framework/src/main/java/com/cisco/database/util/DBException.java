package com.cisco.database.util;

public class DBException extends Exception {
}
