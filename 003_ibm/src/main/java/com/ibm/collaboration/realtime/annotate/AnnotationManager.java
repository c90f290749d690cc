package com.ibm.collaboration.realtime.annotate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Annotation support of a text widget: one manager per widget, made on first request and kept
 * with the widget until it is disposed. Each change of the text is split into words and each
 * word offered to the providers that are on; the first that takes a word annotates it: its
 * drawer paints under the word, its tool tip shows on hover, and its activation listener gets
 * the context menu on it.
 */
public class AnnotationManager {

	private static final String KEY = AnnotationManager.class.getName();

	private static final List<AnnotationManager> managers = new ArrayList<AnnotationManager>();

	private final StyledText text;

	private final List<AnnotationProperties> annotations = new ArrayList<AnnotationProperties>();

	private boolean modifyEnabled = true;

	private AnnotationManager(StyledText text) {
		this.text = text;
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (modifyEnabled) {
					annotate();
				}
			}
		});
		text.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});
		text.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				AnnotationProperties a = annotationAt(new Point(e.x, e.y));
				AnnotationManager.this.text.setToolTipText(a == null ? null : a.getToolTip());
			}
		});
		text.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				AnnotationProperties a = annotationAt(AnnotationManager.this.text.toControl(e.x, e.y));
				if (a != null && a.getAnnotationProvider().getActivationListener() != null) {
					e.doit = false;
					a.getAnnotationProvider().getActivationListener().activated(new ActivationEvent(a, new Point(e.x, e.y)));
				}
			}
		});
	}

	/** The manager of the widget, made and attached to it on first request. */
	public static AnnotationManager getAnnotationManager(StyledText text) {
		AnnotationManager manager = (AnnotationManager) text.getData(KEY);
		if (manager == null) {
			manager = new AnnotationManager(text);
			final AnnotationManager made = manager;
			text.setData(KEY, manager);
			synchronized (managers) {
				managers.add(manager);
			}
			text.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					((StyledText) e.widget).setData(KEY, null);
					synchronized (managers) {
						managers.remove(made);
					}
				}
			});
			manager.annotate();
		}
		return manager;
	}

	/** Stops looking at changes, while a provider changes the text itself. */
	public void disableModify() {
		modifyEnabled = false;
	}

	public void enableModify() {
		modifyEnabled = true;
	}

	/** The annotations the text holds now. */
	public List<IAnnotationProperties> getAnnotations() {
		return new ArrayList<IAnnotationProperties>(annotations);
	}

	/** Takes away, in every text, the annotations of the same provider over the same word. */
	public static void removeAllAnnotationsLike(IAnnotationProperties annotation) {
		for (AnnotationManager manager : copyManagers()) {
			boolean removed = false;
			for (AnnotationProperties a : new ArrayList<AnnotationProperties>(manager.annotations)) {
				if (a.getAnnotationProvider() == annotation.getAnnotationProvider()
						&& a.getModifiedAnnotatedText().equals(annotation.getModifiedAnnotatedText())) {
					manager.clearRange(a);
					manager.annotations.remove(a);
					removed = true;
				}
			}
			if (removed) {
				manager.text.redraw();
			}
		}
	}

	/** Looks at every annotated text again. */
	static void refreshAll() {
		for (final AnnotationManager manager : copyManagers()) {
			if (!manager.text.isDisposed()) {
				manager.text.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!manager.text.isDisposed()) {
							manager.annotate();
						}
					}
				});
			}
		}
	}

	private static List<AnnotationManager> copyManagers() {
		synchronized (managers) {
			return new ArrayList<AnnotationManager>(managers);
		}
	}

	/**
	 * Drops the old annotations and offers every word to the providers again. A provider that
	 * changes the text (an image put in place of its word) starts the pass over.
	 */
	void annotate() {
		for (AnnotationProperties a : annotations) {
			clearRange(a);
		}
		annotations.clear();
		List<AnnotationProvider> providers = AnnotationProviderManager.getInstance().getAnnotationProviders();
		String content = text.getText();
		int i = 0;
		while (i < content.length() && !providers.isEmpty()) {
			if (Character.isWhitespace(content.charAt(i))) {
				i++;
				continue;
			}
			int begin = i;
			while (i < content.length() && !Character.isWhitespace(content.charAt(i))) {
				i++;
			}
			boolean finished = i < content.length();
			String word = content.substring(begin, i);
			for (AnnotationProvider provider : providers) {
				if (provider.isChangeOnToken() && !finished) {
					continue;
				}
				AnnotationProperties a = new AnnotationProperties(text, word, begin);
				boolean taken = provider.isAnnotatable(a);
				if (!content.equals(text.getText())) {
					// the provider changed the text: look at it anew
					annotations.clear();
					content = text.getText();
					i = 0;
					break;
				}
				if (taken && a.getAnnotationProvider() != null) {
					annotations.add(a);
					markRange(a);
					break;
				}
			}
		}
		text.redraw();
	}

	private void markRange(AnnotationProperties a) {
		int length = a.getModifiedEndIndex() - a.getModifiedBeginIndex();
		if (length <= 0) {
			return;
		}
		StyleRange range = a.getAnnotationDrawer() != null ? new InvisibleStyleRange(a.getModifiedBeginIndex(), length)
				: new AnnotatedRange(a.getModifiedBeginIndex(), length);
		text.setStyleRange(range);
	}

	private void clearRange(AnnotationProperties a) {
		int begin = a.getModifiedBeginIndex();
		int length = a.getModifiedEndIndex() - begin;
		if (length > 0 && begin + length <= text.getCharCount()) {
			text.setStyleRange(new StyleRange(begin, length, null, null));
		}
	}

	private AnnotationProperties annotationAt(Point point) {
		int offset;
		try {
			offset = text.getOffsetAtLocation(point);
		} catch (IllegalArgumentException e) {
			return null;
		}
		for (AnnotationProperties a : annotations) {
			if (offset >= a.getModifiedBeginIndex() && offset < a.getModifiedEndIndex()) {
				return a;
			}
		}
		return null;
	}

	private void paint(PaintEvent e) {
		for (AnnotationProperties a : annotations) {
			if (a.getAnnotationDrawer() == null || !a.isDisplayed()
					|| a.getModifiedEndIndex() > text.getCharCount() || a.getModifiedEndIndex() <= a.getModifiedBeginIndex()) {
				continue;
			}
			Rectangle r = text.getTextBounds(a.getModifiedBeginIndex(), a.getModifiedEndIndex() - 1);
			a.getAnnotationDrawer().drawAnnotation(a, e.gc, new Rectangle(r.x, r.y + r.height - 2, r.width, 2));
		}
	}
}
