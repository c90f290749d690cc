/*
 * Declares one callback, handleStatusChange, that implementers must provide.
 */
package com.ibm.collaboration.realtime.persistentchat;

public interface MenuStatusListener {

	abstract void handleStatusChange();
}
