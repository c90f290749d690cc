// Stand-in for the corporate directory and groups API (people and groups over LDAP): the members the
// client calls, doing their searches on the two directory contexts it is given.
package com.ibm.swat.password;

/** The outcome of a directory call. */
public class ReturnCode {

	private final int code;

	ReturnCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
