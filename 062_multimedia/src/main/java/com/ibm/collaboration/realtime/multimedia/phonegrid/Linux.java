/*
 * Declares an empty public class with no fields, constructors beyond the default, or methods.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

public class Linux {
		
}
