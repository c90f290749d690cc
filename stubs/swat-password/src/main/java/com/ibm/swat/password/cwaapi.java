// Stand-in for the corporate directory and groups API (people and groups over LDAP): the members the
// client calls, doing their searches on the two directory contexts it is given.
package com.ibm.swat.password;

/** The outcomes of the directory calls. */
public class cwaapi {

	public static final ReturnCode SUCCESS = new ReturnCode(0);

	public static final ReturnCode NOT_FOUND = new ReturnCode(1);

	public static final ReturnCode FAILURE = new ReturnCode(2);
}
