/*
 * Declares an empty public class Mac with no members.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

public class Mac 
{

}
