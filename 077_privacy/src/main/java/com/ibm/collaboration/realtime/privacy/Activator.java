/*
 * An empty class with no fields, methods or behaviour of its own.
 */
package com.ibm.collaboration.realtime.privacy;

public class Activator{
}
