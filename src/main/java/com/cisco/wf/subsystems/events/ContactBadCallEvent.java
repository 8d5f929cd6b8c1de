/*
 * Contact event with identifier 26 that carries a tag character and a resource. The short
 * constructor stamps the current time.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

public class ContactBadCallEvent extends ContactEvent {
  private char tag = 'N';
  private Object rsrc = null;

  public ContactBadCallEvent(Contact source, Object rsrc, char newTag, int type)
  {
    this(source, rsrc, newTag, type, new Date());
  }

  public ContactBadCallEvent(Contact source, Object rsrc, 
    char newTag, int type, Date date)
  {
    super(source, 26, type, date);
    this.tag = newTag;
    this.rsrc = rsrc;
  }
  
  /**
   * The tag and resource can still be replaced after construction, unlike the fields of the other
   * contact events in this package.
   */
  public char getTag() { return tag;}
  public void setTag(char newTag) {tag = newTag;}

  public Object getRsrc() { return rsrc;}
  public void setRsrc(Object rsrc) { this.rsrc = rsrc;}
  
}
