/*
 * A serializable holder of a cookie's eight attributes, with max age, secure flag and version
 * included. Every attribute is kept as a String that starts null and is reached through
 * package-private accessors.
 */
package com.cisco.wf.steps.http;

import java.io.Serializable;

class MyCookie implements Cloneable, Serializable
{
	private static final long serialVersionUID = -1806420819177703232L;
	
	private String comment = null;
	private String domain = null;
	private String maxAge = null;
	private String name = null;
	private String path = null;
	private String secure = null;
	private String value = null;
	private String version = null;
	
	void setComment(String comment) {this.comment = comment;}
	String getComment() { return comment; }
	void setDomain(String domain) {this.domain = domain;}
	String getDomain() { return domain; }
	void setMaxAge(String maxAge) {this.maxAge = maxAge;}
	String getMaxAge() { return maxAge; }
	void setName(String name) {this.name = name;}
	String getName() { return name; }
	void setPath(String path) {this.path = path;}
	String getPath() { return path; }
	void setSecure(String secure) {this.secure = secure;}
	String getSecure() { return secure; }
	void setValue(String value) {this.value = value;}
	String getValue() { return value; }
	void setVersion(String version) {this.version = version;}
	String getVersion() { return version; }
	
	/**
	 * Builds a new MyCookie and copies each field through its setter instead of calling
	 * super.clone. The Strings are shared rather than copied, which needs no copy because Strings
	 * are immutable. The method holds this object's monitor while copying.
	 */
	public synchronized Object clone()
	{
		MyCookie cookie= new MyCookie();

		cookie.setComment(comment);
		cookie.setDomain(domain);
		cookie.setMaxAge(maxAge);
		cookie.setName(name);
		cookie.setPath(path);
		cookie.setSecure(secure);
		cookie.setValue(value);
		cookie.setVersion(version);
	
		return cookie;
	}
}
