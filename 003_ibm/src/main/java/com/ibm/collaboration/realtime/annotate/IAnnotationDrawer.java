package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** Paints an annotation below its text; bounds is the strip under the annotated characters. */
public interface IAnnotationDrawer {

	void drawAnnotation(IAnnotationProperties annotationProperties, GC gc, Rectangle bounds);
}
