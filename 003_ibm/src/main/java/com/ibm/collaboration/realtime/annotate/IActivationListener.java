package com.ibm.collaboration.realtime.annotate;

/** Told when the user opens the menu on an annotation. */
public interface IActivationListener {

	void activated(ActivationEvent event);
}
