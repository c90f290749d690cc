package com.ibm.collaboration.realtime.multimedia.phonegrid.reflector;

/**
 * A media relay (reflector) implementation that ReflectorFactory hands out.
 */
public interface ReflectorInterface {
}
