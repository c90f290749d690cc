/*
 * Declares two string fields and no methods or behaviour.
 */
package com.ibm.esupport.axis;

public class BlankClass {
	
	public String blank="This is created because a file must exist for the build to complete successfully...";
	
	String x = "use-servlet-security";
}
