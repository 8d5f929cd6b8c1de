/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.cisco.wf.cmt.dialogs;

public class test {

}
