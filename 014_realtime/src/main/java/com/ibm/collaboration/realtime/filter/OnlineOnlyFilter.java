/*
 * Declares an empty class with no fields or methods.
 */
package com.ibm.collaboration.realtime.filter;

public class OnlineOnlyFilter
{
}
