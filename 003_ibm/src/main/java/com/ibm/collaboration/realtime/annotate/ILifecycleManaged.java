package com.ibm.collaboration.realtime.annotate;

/** An object whose single instance a lifecycle manager makes and disposes. */
public interface ILifecycleManaged {

	void dispose();
}
