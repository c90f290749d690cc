/*
 * Empty class; it declares no fields or methods of its own.
 */
package com.ibm.collaboration.realtime.storage.sametime;

public class SametimeStoragePlugin {
}
