/*
 * Holds a prompt folder's backslash-separated path, a level and a status flag, with getters and
 * setters. It also derives names from the path: getDisplayName takes the last segment, and
 * isLocaleFolder checks whether the parent is the fixed user prompts directory. The constructor
 * and both name methods print to standard output.
 */
package com.cisco.wf.admin;

public class PromptFolderInfo {

	String foldername;
	int level;
	boolean status=false;
	
	public PromptFolderInfo(String name, int l, boolean st) {
		foldername = name;
		level = l;
		status = st;
		System.out.println("foldername:"+name+", level:"+level+",status:" +st);
	}
	
	/* Returns the locale folder name if this folder sits directly under the user prompts directory, otherwise "NULL" */
	public String isLocaleFolder() {
		// Compared ignoring case, so "C:\Program Files\wfAvvid\Prompts\User\en_US" yields "en_US",
		// while a deeper folder yields "NULL". The path must contain a backslash, because
		// lastIndexOf returning -1 makes substring(0, -1) throw.
		String baseDir = "c:\\program files\\wfavvid\\prompts\\user";
		String folderBase = foldername.substring(0, foldername.lastIndexOf("\\"));
		String folder = foldername.substring(foldername.lastIndexOf("\\")+1,foldername.length());
		System.out.println("baseDir:"+baseDir+"  folderBase:"+folderBase);
		if (folderBase.toUpperCase().compareTo(baseDir.toUpperCase()) == 0) {
			return folder;
		}
		return "NULL";
	}
	
	public void setFolderName(String nm) {
		foldername = nm;
	}
	
	/**
	 * With no backslash, lastIndexOf gives -1 and the whole name is returned.
	 */
	public String getDisplayName() {
		/* str is of type c:\\program files\\wfAvvid\\Prompts\\User\\<LocaleName> */
		String name = foldername.substring(foldername.lastIndexOf("\\")+1);
		System.out.println("Display Name is :" +name);
		return name;
	}
	
	public String getFolderName() {
		return foldername;
	}
	
	public void setFolderStatus(boolean nm) {
		status = nm;
	}
	
	public boolean getFolderStatus() {
		return status;
	}
	
	public void setFolderLevel(int nm) {
		level = nm;
	}
	
	public int getFolderLevel() {
		return level;
	}
}
