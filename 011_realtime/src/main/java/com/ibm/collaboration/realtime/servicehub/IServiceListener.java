package com.ibm.collaboration.realtime.servicehub;

/**
 * The name some parts use for a {@link ServiceListener}: the listeners registered on the
 * hub's serviceListeners extension point.
 */
public interface IServiceListener extends ServiceListener {
}
