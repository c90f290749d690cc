/*
 * Declares a public class that has no fields, constructors or methods of its own.
 */
package com.ibm.rcp.swt.internal.carbon;

public class OSEX
{	
}
