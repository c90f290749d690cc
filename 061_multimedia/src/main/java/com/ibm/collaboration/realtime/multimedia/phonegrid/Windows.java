/*
 * Declares a public class with no fields, methods or constructors of its own.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

public class Windows {
	
}
