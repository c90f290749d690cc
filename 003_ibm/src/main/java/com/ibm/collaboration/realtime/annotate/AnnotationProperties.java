/*
 * Holds one word of a StyledText as an annotation candidate: its text and start offset, plus the
 * provider, drawer and provider data registered on it. It also keeps a display time and begin/end
 * trims that narrow the word. Providers see it through IAnnotationProperties and register
 * themselves on it. Tool tips come from the provider first and fall back to the one given at
 * registration.
 */
package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/** A word of the text of an AnnotationManager, and the provider that took it. */
class AnnotationProperties implements IAnnotationProperties {

	private final StyledText text;
	private final String word;
	private final int begin;
	/**
	 * Counts of characters trimmed from the word's start and end; both stay zero until
	 * setOffsetModifier, so the modified text and indexes equal the plain ones.
	 */
	private int beginModifier;
	private int endModifier;
	private long displayAfter;
	private AnnotationProvider provider;
	private IAnnotationDrawer drawer;
	private Object providerProperties;
	String toolTip;

	AnnotationProperties(StyledText text, String word, int begin) {
		this.text = text;
		this.word = word;
		this.begin = begin;
	}

	public Object getAnnotationOwner() {
		return text;
	}

	public StyledText getStyledText() {
		return text;
	}

	public String getAnnotatedText() {
		return word;
	}

	public int getBeginIndex() {
		return begin;
	}

	public boolean isReadOnly() {
		return !text.getEditable();
	}

	public StyleRange getStyle() {
		// Annotations mark words with InvisibleStyleRange entries, so those are skipped and the
		// first real style over the word is returned.
		StyleRange[] ranges = text.getStyleRanges(begin, word.length());
		for (int i = 0; i < ranges.length; i++) {
			if (!(ranges[i] instanceof InvisibleStyleRange)) {
				return ranges[i];
			}
		}
		return null;
	}

	public void setDisplayAfter(long time) {
		displayAfter = time;
	}

	boolean isDisplayed() {
		// displayAfter starts at zero, so a word counts as displayed at once unless
		// setDisplayAfter puts a later time in it.
		return System.currentTimeMillis() >= displayAfter;
	}

	public void setOffsetModifier(int begin, int end) {
		beginModifier = begin;
		endModifier = end;
	}

	public String getModifiedAnnotatedText() {
		// For the word "(hello)" with modifiers 1 and 1: substring(1, 7 - 1) gives "hello", the
		// modified begin is begin + 1 and the exclusive end is begin + 6.
		return word.substring(beginModifier, word.length() - endModifier);
	}

	public int getModifiedBeginIndex() {
		return begin + beginModifier;
	}

	public int getModifiedEndIndex() {
		return begin + word.length() - endModifier;
	}

	public void registerAnnotationProvider(AnnotationProvider provider, IAnnotationDrawer drawer,
			Object providerProperties) {
		registerAnnotationProvider(provider, drawer, providerProperties, null);
	}

	public void registerAnnotationProvider(AnnotationProvider provider, IAnnotationDrawer drawer,
			Object providerProperties, String toolTip) {
		// A provider is required because getToolTip calls it; drawer, provider data and tool tip
		// may be null.
		if (provider == null) {
			throw new IllegalArgumentException();
		}
		this.provider = provider;
		this.drawer = drawer;
		this.providerProperties = providerProperties;
		this.toolTip = toolTip;
	}

	public AnnotationProvider getAnnotationProvider() {
		return provider;
	}

	public IAnnotationDrawer getAnnotationDrawer() {
		return drawer;
	}

	public Object getAnnotationProviderProperties() {
		return providerProperties;
	}

	/** The provider's tool tip, else the one given at registration. */
	String getToolTip() {
		// This needs a registered provider, or calling through the null field throws a
		// NullPointerException.
		String tip = provider.getToolTip(this);
		return tip != null ? tip : toolTip;
	}
}
