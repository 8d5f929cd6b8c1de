package com.cisco.persistence.entities;


// GENERATED
public class ChatBubbleEntityPK {

  // TODO ctor(int,int) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/ChatHome.java:229
}
