package com.ibm.collaboration.realtime.annotate;

/**
 * Decides which words of a text it annotates. isAnnotatable registers the provider on the
 * properties of each word it takes.
 */
public abstract class AnnotationProvider implements ILifecycleManaged {

	private final IActivationListener activationListener;

	protected AnnotationProvider(IActivationListener activationListener) {
		this.activationListener = activationListener;
	}

	public IActivationListener getActivationListener() {
		return activationListener;
	}

	/** True when the provider took the word, having registered itself on the properties. */
	public abstract boolean isAnnotatable(IAnnotationProperties properties);

	/** The tool tip of an annotation, or null for the one given at registration. */
	public abstract String getToolTip(IAnnotationProperties properties);

	/** True when the provider looks at a word only once it is finished (followed by a space). */
	public abstract boolean isChangeOnToken();

	public abstract void dispose();
}
