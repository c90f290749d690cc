package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Annotation support of a text widget: one manager per widget, made on first request and kept
 * with the widget until it is disposed.
 */
public class AnnotationManager {

	private static final String KEY = AnnotationManager.class.getName();

	private AnnotationManager() {
	}

	/** The manager of the widget, made and attached to it on first request. */
	public static AnnotationManager getAnnotationManager(StyledText text) {
		AnnotationManager manager = (AnnotationManager) text.getData(KEY);
		if (manager == null) {
			manager = new AnnotationManager();
			text.setData(KEY, manager);
			text.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					((StyledText) e.widget).setData(KEY, null);
				}
			});
		}
		return manager;
	}
}
