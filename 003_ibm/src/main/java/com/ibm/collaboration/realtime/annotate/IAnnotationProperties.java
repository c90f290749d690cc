package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/**
 * One word of an annotated text as a provider sees it. The modified indexes are the word's
 * indexes narrowed by the offset modifier; the end index is exclusive.
 */
public interface IAnnotationProperties {

	Object getAnnotationOwner();

	StyledText getStyledText();

	String getAnnotatedText();

	int getBeginIndex();

	boolean isReadOnly();

	/** The style already on the word (not an annotation's invisible range), or null. */
	StyleRange getStyle();

	void setDisplayAfter(long time);

	void setOffsetModifier(int begin, int end);

	String getModifiedAnnotatedText();

	int getModifiedBeginIndex();

	int getModifiedEndIndex();

	void registerAnnotationProvider(AnnotationProvider provider, IAnnotationDrawer drawer, Object providerProperties);

	void registerAnnotationProvider(AnnotationProvider provider, IAnnotationDrawer drawer, Object providerProperties,
			String toolTip);

	AnnotationProvider getAnnotationProvider();

	IAnnotationDrawer getAnnotationDrawer();

	Object getAnnotationProviderProperties();
}
